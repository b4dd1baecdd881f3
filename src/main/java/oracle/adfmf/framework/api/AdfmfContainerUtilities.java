package oracle.adfmf.framework.api;

import oracle.adfmf.framework.internal.AdfmfContainerUtilitiesInternal;

/**
 * Public calls into the app's native container.
 */
public class AdfmfContainerUtilities
{
  /**
   * Runs a JavaScript function in the container for the given feature and returns its JSON text.
   */
  public static Object invokeContainerJavaScriptFunction(String featureId, String methodName, Object[] args)
  {
    return AdfmfContainerUtilitiesInternal.invokeContainerUtilitiesMethod(AdfmfContainerUtilitiesInternal.HANDLER_CLASS,
                                                                          AdfmfContainerUtilitiesInternal.JAVASCRIPT_METHOD,
                                                                          new Object[] { featureId, methodName, args });
  }
}
