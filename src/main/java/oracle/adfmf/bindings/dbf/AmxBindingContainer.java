package oracle.adfmf.bindings.dbf;

import java.util.HashMap;

import javax.el.PropertyNotFoundException;

import oracle.adfmf.util.XmlAnyDefinition;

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

  /**
   * Loads a page definition: each methodAction, methodIterator, variableIterator and tree element
   * (at any depth) becomes its binding, entered under its id; the container becomes the binding
   * context's current one.
   */
  public AmxBindingContainer(String name, AmxBindingContext bindingContext, XmlAnyDefinition pageDefinition)
  {
    this(name, bindingContext);
    load(pageDefinition);
    bindingContext.setCurrentBindingContainer(this);
  }

  private void load(XmlAnyDefinition definition)
  {
    for (XmlAnyDefinition child : definition.getChildDefinitions())
    {
      String element = child.getElementName();
      Object binding = "methodAction".equals(element) ? new AmxMethodActionBinding(child, this)
                       : "methodIterator".equals(element) ? new AmxMethodIteratorBinding(child, this)
                       : "variableIterator".equals(element) ? new AmxVariableIteratorBinding(child, this)
                       : "tree".equals(element) ? new AmxTreeBinding(child, this) : null;
      if (binding != null)
      {
        put(child.getAttributeValue("id"), binding);
      }
      else
      {
        load(child);
      }
    }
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
