package oracle.adfmf.bindings.dbf;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericTypeIteratorAdapter;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A tree element: the rows of the iterator its IterBinding names, shown through the attributes its
 * node definition lists (nodeDefinition/AttrNames/Item Value), as a collection model.
 */
public class AmxTreeBinding extends AmxControlBinding
{
  private final String m_name;
  private final String m_iterBinding;
  final AmxTreeNodeDefinitionAccessor m_rootAccessor = new AmxTreeNodeDefinitionAccessor();

  public AmxTreeBinding(XmlAnyDefinition xmlDef, AmxBindingContainer bindingContainer)
  {
    super(bindingContainer);
    m_name = xmlDef.getAttributeValue("id");
    m_iterBinding = xmlDef.getAttributeValue("IterBinding");
    for (XmlAnyDefinition item : xmlDef.getDescendants("Item"))
    {
      m_rootAccessor.put(item.getAttributeValue("Value"), new AmxTreeAttributeBinding());
    }
  }

  public String getName()
  {
    return m_name;
  }

  public AmxIteratorBinding getIteratorBinding()
  {
    return (AmxIteratorBinding) getExecutable(m_iterBinding);
  }

  public BasicIterator getIterator()
  {
    return getIteratorBinding().getIterator();
  }

  /**
   * A new model of the iterator's rows as they are now: the keys in row order and each row's map of
   * the node definition's attributes.
   */
  public AmxCollectionModel getCollectionModel()
  {
    GenericTypeIteratorAdapter iterator = (GenericTypeIteratorAdapter) getIterator();
    Object[] rows = new Object[iterator.getRowCount()];
    Object[] keys = new Object[rows.length];
    for (int i = 0; i < rows.length; i++)
    {
      rows[i] = iterator.getChildProvider(i);
      keys[i] = iterator.getProviderKey(rows[i], i);
    }
    AmxCollectionModel model = new AmxCollectionModel();
    model.setId(m_name);
    model.setAmxTreeBinding(this);
    model.setColumnAttributes(m_rootAccessor);
    model.setKeys(keys);
    model.setRangeSize(rows.length);
    model.setTotalSize(rows.length);
    model.setHasMoreKeys(false);
    model.setProviderMap(AmxCollectionModel.getFilteredKeyedProviders(iterator, this, rows, m_rootAccessor, 0));
    return model;
  }

  /**
   * A node's attribute definitions by name: AmxTreeAttributeBindings, TreeLinkedAttributeBindings
   * or nested accessors.
   */
  public static class AmxTreeNodeDefinitionAccessor extends LinkedHashMap<String, Object>
  {
    /**
     * Each attribute's name under its name; a nested accessor gives its own JSON.
     */
    public Object toJSON()
    {
      JSONObject json = new JSONObject();
      for (Map.Entry<String, Object> entry : entrySet())
      {
        Object definition = entry.getValue();
        json.put(entry.getKey(), definition instanceof AmxTreeNodeDefinitionAccessor ? ((AmxTreeNodeDefinitionAccessor) definition).toJSON() : entry.getKey());
      }
      return json;
    }
  }

  /**
   * An attribute with no state of its own: its value is read from the row when the row's map is
   * built.
   */
  public static class TreeLinkedAttributeBinding
  {
    private final String m_attributeId;

    public TreeLinkedAttributeBinding(String attributeId)
    {
      m_attributeId = attributeId;
    }

    public String getAttributeId()
    {
      return m_attributeId;
    }

    public Object getValue(GenericType provider)
    {
      return provider.getAttribute(m_attributeId);
    }
  }
}
