package oracle.adfmf.bindings;

import java.util.Map;

/**
 * A binding that runs an operation: what to run and its evaluated parameters by name.
 */
public interface OperationBinding
{
  OperationInfo getOperationInfo();

  Map getParamsMap();
}
