/*
 * An immutable pair of the method an operation binding runs and the name its result is stored
 * under, reported through OperationInfo.
 */
package oracle.adfmf.bindings.dbf;

import oracle.adfmf.bindings.OperationInfo;

/**
 * Which method an operation runs, and its return name.
 */
public class AmxOperationInfo implements OperationInfo
{
  private final String m_methodName;
  private final String m_returnName;

  public AmxOperationInfo(String dataControlName, String methodName, String returnName)
  {
    m_methodName = methodName;
    m_returnName = returnName;
  }

  public String getMethodName()
  {
    return m_methodName;
  }

  public String getReturnName()
  {
    return m_returnName;
  }
}
