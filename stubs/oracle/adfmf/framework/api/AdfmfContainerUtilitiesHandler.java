/*
 * Stands in for the app's native container (the iOS/Android shell): its navigation, app icon badge
 * and the JavaScript functions of its camera and geolocation plug-ins. A device's work: a plain
 * stand-in, no more.
 * Settings (system properties): adfmf.geolocation.<latitude|longitude|altitude|accuracy|
 * altitudeAccuracy|heading|speed> for the position, adfmf.geolocation.watchInterval (ms) for watches.
 */
package oracle.adfmf.framework.api;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;

import javax.imageio.ImageIO;

import oracle.adf.model.datacontrols.device.CameraProxy;
import oracle.adf.model.datacontrols.device.GeolocationProxy;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.json.JSONObject;

public class AdfmfContainerUtilitiesHandler
{
  public static final int SPRINGBOARD_SHOWN = 2;
  public static final int SPRINGBOARD_HIDDEN = 1;
  private static final String[] COORDS = { "latitude", "longitude", "altitude", "accuracy", "altitudeAccuracy", "heading", "speed" };
  private static final String[] COORD_DEFAULTS = { "37.53", "-122.26", "10", "5", "0", "0", "0" };

  private static String _currentFeature;
  private static boolean _preferencesShown;
  private static boolean _navigationBarShown = true;
  private static Integer _badgeNumber = Integer.valueOf(0);
  private static final HashMap<String, Thread> _watches = new HashMap<String, Thread>();
  private static int _lastWatchId;

  public static void gotoFeature(String featureId)
  {
    _currentFeature = featureId;
    _preferencesShown = false;
  }

  public static void gotoSpringboard()
  {
    showSpringboard();
  }

  public static void showSpringboard()
  {
    setSpringboardState(SPRINGBOARD_SHOWN);
  }

  public static void hideSpringboard()
  {
    setSpringboardState(SPRINGBOARD_HIDDEN);
  }

  private static void setSpringboardState(int stateId)
  {
    EmbeddedFeatureContextManager manager = EmbeddedFeatureContextManager.getInstance();
    EmbeddedFeatureContext springboard = manager.getFeatureContext(manager.getApplicationInformation().getSpringboardFeature());
    if (springboard != null)
    {
      springboard.setCurrentStateId(stateId);
    }
  }

  public static void showNavigationBar()
  {
    _navigationBarShown = true;
  }

  public static void hideNavigationBar()
  {
    _navigationBarShown = false;
  }

  /**
   * The feature starts over: its context is attached to the calling thread; in the foreground it
   * becomes the current feature.
   */
  public static void resetFeature(String featureId, boolean launchInForeground)
  {
    EmbeddedFeatureContext context = EmbeddedFeatureContextManager.getInstance().getFeatureContext(featureId);
    if (context != null)
    {
      context.threadAttach();
    }
    if (launchInForeground)
    {
      gotoFeature(featureId);
    }
  }

  public static void showPreferences()
  {
    _preferencesShown = true;
  }

  public static String getCurrentFeature()
  {
    return _currentFeature;
  }

  public static boolean isPreferencesShown()
  {
    return _preferencesShown;
  }

  public static boolean isNavigationBarShown()
  {
    return _navigationBarShown;
  }

  public static Integer getApplicationIconBadgeNumber()
  {
    return _badgeNumber;
  }

  public static void setApplicationIconBadgeNumber(Integer badgeNumber)
  {
    _badgeNumber = badgeNumber;
  }

  /**
   * The container's JavaScript functions; each answers with JSON text (getPicture: the bare URI or
   * base64 data).
   */
  public static String invokeContainerJavaScriptFunction(String featureId, String methodName, Object[] args)
    throws IOException, InterruptedException
  {
    if ("adf.mf.internal.api.getPicture".equals(methodName))
    {
      return getPicture((JSONObject) args[0]);
    }
    if ("adf.mf.internal.api.getCurrentPosition".equals(methodName))
    {
      return position().toString();
    }
    if ("adf.mf.internal.api.watchPosition".equals(methodName))
    {
      return watchPosition((String) args[0]);
    }
    if ("adf.mf.internal.api.clearWatch".equals(methodName))
    {
      clearWatch((String) args[0]);
      return null;
    }
    throw new IllegalArgumentException("No JavaScript function " + methodName);
  }

  /**
   * A blank image of the asked size and encoding (1 = PNG, else JPEG), as a file URI
   * (destinationType 1) or as base64 data.
   */
  private static String getPicture(JSONObject options) throws IOException
  {
    String format = (options.optInt("encodingType") == CameraProxy.ENCODINGTYPE_PNG) ? "png" : "jpg";
    BufferedImage image = new BufferedImage(Math.max(1, options.optInt("targetWidth")), Math.max(1, options.optInt("targetHeight")),
                                            BufferedImage.TYPE_INT_RGB);
    if (options.optInt("destinationType") == CameraProxy.DESTINATIONTYPE_FILE_URI)
    {
      File file = File.createTempFile("picture", "." + format);
      ImageIO.write(image, format, file);
      return file.toURI().toString();
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, format, out);
    return Base64.getEncoder().encodeToString(out.toByteArray());
  }

  private static JSONObject position()
  {
    JSONObject coords = new JSONObject();
    for (int i = 0; i < COORDS.length; i++)
    {
      coords.put(COORDS[i], Double.parseDouble(System.getProperty("adfmf.geolocation." + COORDS[i], COORD_DEFAULTS[i])));
    }
    JSONObject position = new JSONObject();
    position.put("coords", coords);
    position.put("timestamp", System.currentTimeMillis());
    return position;
  }

  /**
   * Delivers a position every interval to the caller's watch id until the watch is cleared; answers
   * with its own id as JSON text.
   */
  private static synchronized String watchPosition(final String callerWatchId)
  {
    String id = String.valueOf(++_lastWatchId);
    Thread watch = new Thread(() -> {
      try
      {
        while (true)
        {
          Thread.sleep(Long.getLong("adfmf.geolocation.watchInterval", 200L).longValue());
          new GeolocationProxy().invokeEmbeddedCallback(callerWatchId, position());
        }
      }
      catch (InterruptedException ex)
      {
        // cleared
      }
    }, "GeolocationWatch-" + id);
    watch.setDaemon(true);
    _watches.put(id, watch);
    watch.start();
    return JSONObject.quote(id);
  }

  private static void clearWatch(String id) throws InterruptedException
  {
    Thread watch;
    synchronized (AdfmfContainerUtilitiesHandler.class)
    {
      watch = _watches.remove(id);
    }
    if (watch != null)
    {
      watch.interrupt();
      if (watch != Thread.currentThread())
      {
        watch.join();
      }
    }
  }
}
