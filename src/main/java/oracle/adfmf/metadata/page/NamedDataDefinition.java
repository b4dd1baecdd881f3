package oracle.adfmf.metadata.page;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A NamedData element: one method parameter's name, type and value (EL or literal).
 */
public class NamedDataDefinition extends XmlAnyDefinition
{
  public NamedDataDefinition(XmlAnyDefinition definition)
  {
    super(definition);
  }

  public String getNDName()
  {
    return getAttributeValue("NDName");
  }

  public String getNDType()
  {
    return getAttributeValue("NDType");
  }

  public String getNDValue()
  {
    return getAttributeValue("NDValue");
  }
}
