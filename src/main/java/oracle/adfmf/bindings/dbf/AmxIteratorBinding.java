package oracle.adfmf.bindings.dbf;

import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.util.GenericTypeIteratorAdapter;

/**
 * An executable holding an iterator, loaded when first asked for.
 */
public class AmxIteratorBinding extends AmxExecutableBinding
{
  private BasicIterator m_iterator;

  public AmxIteratorBinding(AmxBindingContainer container)
  {
    super(container);
  }

  public BasicIterator getIterator()
  {
    if (m_iterator == null)
    {
      m_iterator = loadBasicIterator();
    }
    return m_iterator;
  }

  /**
   * An empty iterator with this executable's id, over the data control its DataControl attribute
   * names (none: no data control).
   */
  protected BasicIterator loadBasicIterator()
  {
    return new GenericTypeIteratorAdapter(metadata.getId(), getDataControl(metadata.getAttributeValue("DataControl")));
  }
}
