/*
 * Each request becomes a call to the handler class's static method of the same name; the argument
 * array's length must match that method's parameter count.
 */
package oracle.adfmf.request;

import oracle.adfmf.framework.internal.AdfmfContainerUtilitiesInternal;

/**
 * Navigation requests from the Java side to the app's native container.
 */
public class EmbeddedToNativeRequest
{
  public static void gotoFeature(String featureId)
  {
    send("gotoFeature", new Object[] { featureId });
  }

  public static void gotoSpringboard()
  {
    // A null argument array counts as zero arguments, so the matched handler method takes no
    // parameters.
    send("gotoSpringboard", null);
  }

  public static void showSpringboard()
  {
    send("showSpringboard", null);
  }

  public static void hideSpringboard()
  {
    send("hideSpringboard", null);
  }

  public static void showNavigationBar()
  {
    send("showNavigationBar", null);
  }

  public static void hideNavigationBar()
  {
    send("hideNavigationBar", null);
  }

  public static void resetFeature(String featureId, boolean launchInForeground)
  {
    // The flag is boxed because reflection takes Object[] arguments; invoke unboxes it for a
    // boolean parameter.
    send("resetFeature", new Object[] { featureId, Boolean.valueOf(launchInForeground) });
  }

  public static void showPreferences()
  {
    send("showPreferences", null);
  }

  private static void send(String request, Object[] args)
  {
    AdfmfContainerUtilitiesInternal.invokeContainerUtilitiesMethod(AdfmfContainerUtilitiesInternal.HANDLER_CLASS, request, args);
  }
}
