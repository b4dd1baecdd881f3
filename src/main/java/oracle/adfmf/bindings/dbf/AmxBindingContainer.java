package oracle.adfmf.bindings.dbf;

import java.util.HashMap;

import javax.el.PropertyNotFoundException;

/**
 * A page's bindings by id, the "bindings" object of EL.
 */
public class AmxBindingContainer extends HashMap<String, Object>
{
  private final String m_name;
  private final AmxBindingContext m_bindingContext;

  public AmxBindingContainer(String name, AmxBindingContext bindingContext)
  {
    m_name = name;
    m_bindingContext = bindingContext;
  }

  public String getName()
  {
    return m_name;
  }

  public AmxBindingContext getBindingContext()
  {
    return m_bindingContext;
  }

  /**
   * An unknown name throws PropertyNotFoundException.
   */
  @Override
  public Object get(Object name)
  {
    if (!containsKey(name))
    {
      throw new PropertyNotFoundException("No binding " + name + " in " + m_name);
    }
    return super.get(name);
  }
}
