package oracle.adfmf.metadata.page;

import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A methodAction element: the method to call, on which instance, its parameters (NamedData children)
 * and where its result goes.
 */
public class MethodActionDefinition extends XmlAnyDefinition
{
  public MethodActionDefinition(XmlAnyDefinition definition)
  {
    super(definition);
  }

  public String getId()
  {
    return getAttributeValue("id");
  }

  public String getInstanceName()
  {
    return getAttributeValue("InstanceName");
  }

  public String getDataControl()
  {
    return getAttributeValue("DataControl");
  }

  public String getMethodName()
  {
    return getAttributeValue("MethodName");
  }

  public String getReturnName()
  {
    return getAttributeValue("ReturnName");
  }

  /**
   * True when the method runs on a local instance (the iterator's or the InstanceName EL's) rather
   * than on the data control's bean.
   */
  public boolean isLocalObjectReference()
  {
    return "true".equalsIgnoreCase(getAttributeValue("IsLocalObjectReference"));
  }

  public String getIterBinding()
  {
    return getAttributeValue("IterBinding");
  }

  public List<XmlAnyDefinition> getNamedDataDefinitions()
  {
    return getChildDefinitions("NamedData");
  }
}
