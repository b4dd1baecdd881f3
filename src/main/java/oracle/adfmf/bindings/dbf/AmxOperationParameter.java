/*
 * An immutable holder of one declared parameter's name, type name and value. The value is kept
 * exactly as given, so an EL string stays unevaluated here.
 */
package oracle.adfmf.bindings.dbf;

import oracle.adfmf.bindings.OperationParameter;

/**
 * A declared method parameter (a NamedData element).
 */
public class AmxOperationParameter implements OperationParameter
{
  private final String m_name;
  private final String m_typeName;
  private final Object m_value;

  public AmxOperationParameter(String name, String typeName, Object value)
  {
    m_name = name;
    m_typeName = typeName;
    m_value = value;
  }

  public String getName()
  {
    return m_name;
  }

  public String getTypeName()
  {
    return m_typeName;
  }

  public Object getValue()
  {
    return m_value;
  }
}
