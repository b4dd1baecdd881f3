package oracle.adfmf.framework.internal;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Calls into the app's native container: a container-side class is loaded by name and its static
 * method is called by reflection. JavaScript functions go to the container's utilities handler and
 * answer with JSON text.
 */
public class AdfmfContainerUtilitiesInternal
{
  public static final String HANDLER_CLASS = "oracle.adfmf.framework.api.AdfmfContainerUtilitiesHandler";
  public static final String JAVASCRIPT_METHOD = "invokeContainerJavaScriptFunction";
  private static final long DEFAULT_ASYNC_TIMEOUT = 300000L;

  private static final ExecutorService _asyncExecutor = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "AdfmfAsyncJavaScript");
    t.setDaemon(true);
    return t;
  });

  /**
   * Calls the static method of the container-side class whose name and argument count match.
   */
  public static Object invokeContainerUtilitiesMethod(String className, String methodName, Object[] args)
  {
    int count = (args == null) ? 0 : args.length;
    try
    {
      for (Method m : Class.forName(className).getMethods())
      {
        if (m.getName().equals(methodName) && m.getParameterTypes().length == count && Modifier.isStatic(m.getModifiers()))
        {
          return m.invoke(null, args);
        }
      }
      throw new NoSuchMethodException(className + "." + methodName + "/" + count);
    }
    catch (InvocationTargetException ex)
    {
      Throwable cause = ex.getCause();
      throw (cause instanceof AdfException) ? (AdfException) cause : new AdfException(cause, "ERROR");
    }
    catch (Exception ex)
    {
      throw new AdfException(ex);
    }
  }

  public static Object invokeAsyncContainerJavaScriptFunction(String backgroundFeatureId, String featureId, String methodName,
                                                              Object[] args, Class type)
  {
    return invokeAsyncContainerJavaScriptFunction(backgroundFeatureId, featureId, methodName, args, type, DEFAULT_ASYNC_TIMEOUT);
  }

  /**
   * Runs the JavaScript function on behalf of featureId and waits at most timeout ms for its JSON text,
   * which comes back as the text itself (String) or parsed (JSONObject).
   */
  public static Object invokeAsyncContainerJavaScriptFunction(String backgroundFeatureId, String featureId,
                                                              String methodName, Object[] args, Class type,
                                                              long timeout)
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, Level.FINE, AdfmfContainerUtilitiesInternal.class, "invokeAsyncContainerJavaScriptFunction",
                "{0} for feature {1} in {2}", new Object[] { methodName, featureId, backgroundFeatureId });
    }
    Future<Object> future = _asyncExecutor.submit(
      () -> AdfmfContainerUtilities.invokeContainerJavaScriptFunction(featureId, methodName, args));
    String json;
    try
    {
      json = (String) future.get(timeout, TimeUnit.MILLISECONDS);
    }
    catch (Exception ex)
    {
      future.cancel(true);
      throw new AdfException(ex);
    }
    return (json == null || type != JSONObject.class) ? json : new JSONObject(json);
  }
}
