/*
 * Takes a picture through the container's camera JavaScript API and returns the result as a
 * string. getPicture first checks that the camera plugin is enabled in the container metadata. It
 * then packs the caller's options into a JSON object and invokes the JavaScript function
 * asynchronously in a hidden background feature, with a five-minute timeout. The public constants
 * are the integer codes callers pass for the destination, source and encoding types.
 */
package oracle.adf.model.datacontrols.device;

import java.util.logging.Level;

import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.PluginsDefinition;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfContainerUtilitiesInternal;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

public class CameraProxy extends BaseProxy {

  /**
   * Destination codes for cameraOptionDestinationType, placed unchanged into the options object.
   */
  public static final int DESTINATIONTYPE_DATA_URL = 0;
  public static final int DESTINATIONTYPE_FILE_URI = 1;
  /**
   * Source codes for cameraOptionSourceType, sent as given.
   */
  public static final int SOURCETYPE_PHOTOLIBRARY = 0;
  public static final int SOURCETYPE_CAMERA = 1;
  public static final int SOURCETYPE_SAVEDPHOTOALBUM = 2;
  /**
   * Encoding codes for cameraOptionEncodingType, sent as given.
   */
  public static final int ENCODINGTYPE_JPEG = 0;
  public static final int ENCODINGTYPE_PNG = 1;
  
  /**
   * Name of the container-side JavaScript function that is invoked.
   */
  private static final String GET_PICTURE_METHOD = "adf.mf.internal.api.getPicture";
  
  private static final String SOURCE_TYPE_KEY = "sourceType";
  private static final String DESTINATION_TYPE_KEY = "destinationType";
  private static final String ALLOW_EDIT_KEY = "allowEdit";
  private static final String QUALITY_KEY = "quality";
  private static final String ENCODING_TYPE_KEY = "encodingType";
  private static final String TARGET_WIDTH_KEY = "targetWidth";
  private static final String TARGET_HEIGHT_KEY = "targetHeight";
  private static final String CORRECT_ORIENTATION_KEY = "correctOrientation";
  private static final long CAMERA_ASYNC_JS_TIMEOUT = 300000L; // five minutes (in milliseconds)
  
  public CameraProxy() {
    super();
  }
  
  public String getPicture(int cameraOptionQuality, int cameraOptionDestinationType, int cameraOptionSourceType, boolean cameraOptionAllowEdit, int cameraOptionEncodingType, int cameraOptionTargetWidth, int cameraOptionTargetHeight) {
    if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
        Trace.logInfo(Utility.FrameworkLogger, CameraProxy.class, "getPicture", 
                      "oracle.adfmf.resource.CDCInfoBundle", 
                      "ADF-MF-40014", new Object[] {new Integer(cameraOptionQuality), new Integer(cameraOptionDestinationType), new Integer(cameraOptionSourceType), Boolean.valueOf(cameraOptionAllowEdit), new Integer(cameraOptionEncodingType), new Integer(cameraOptionTargetWidth), new Integer(cameraOptionTargetHeight)});
    }
    
    PluginsDefinition pluginsDefinition = ContainerMetaDataManager.getPluginsDefinition();
    // If plugin metadata is missing or the plugin is disabled, an AdfException naming Camera is
    // thrown and nothing is invoked.
    if (pluginsDefinition != null && pluginsDefinition.isPluginEnabled("cordova-plugin-camera")) {
      try {

        JSONObject options = new JSONObject();
        options.put(QUALITY_KEY, cameraOptionQuality);
        options.put(DESTINATION_TYPE_KEY, cameraOptionDestinationType);
        options.put(SOURCE_TYPE_KEY, cameraOptionSourceType);
        options.put(ALLOW_EDIT_KEY, cameraOptionAllowEdit);
        options.put(ENCODING_TYPE_KEY, cameraOptionEncodingType);
        options.put(TARGET_WIDTH_KEY, cameraOptionTargetWidth);
        options.put(TARGET_HEIGHT_KEY, cameraOptionTargetHeight);
        // Orientation correction is always requested; callers have no parameter to turn it off.
        options.put(CORRECT_ORIENTATION_KEY, true);
        // The options object is the only argument passed to the JavaScript function.
        Object args[] = { options };

        // Runs in the hidden background feature on behalf of the current feature id, expects a
        // String result, and uses CAMERA_ASYNC_JS_TIMEOUT as its timeout.
        Object result = AdfmfContainerUtilitiesInternal.invokeAsyncContainerJavaScriptFunction("_HIDDEN_BACKGROUND_FEATURE_", 
                                                                                               AdfmfJavaUtilities.getFeatureId(),
                                                                                               GET_PICTURE_METHOD,
                                                                                               args,
                                                                                               String.class,
                                                                                               CAMERA_ASYNC_JS_TIMEOUT);

        if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
          Trace.log(Utility.FrameworkLogger, Level.FINEST, CameraProxy.class, "getPicture", "After invokeAsyncContainerJavaScriptFunction. JSON result = {0}", new Object[] { result });
        }
          
        // The string is returned as received, with no quote removal or parsing.
        return (String)result;
 
      } catch (Exception ex) {
        // Any exception from building the options, the invocation or the cast is replaced by a
        // generic AdfException that does not carry the original cause.
        throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11033", null);
      }
    } else 
        throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11164", new Object[] { "Camera" });
  }
}
