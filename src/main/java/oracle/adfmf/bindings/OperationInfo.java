package oracle.adfmf.bindings;

/**
 * Which operation a binding runs and where its result goes.
 */
public interface OperationInfo
{
  String getMethodName();

  String getReturnName();
}
