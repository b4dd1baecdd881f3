/*
 * Obtains device positions through the container's geolocation JavaScript API and keeps the latest
 * one in the value cache under LOCATION_KEY. getCurrentPosition returns a cached Location when
 * present, otherwise requests a fresh one and caches it. watchPosition starts a container watch,
 * retrying up to five times while nothing is cached. It records the callback and the container's
 * watch id in two static maps keyed by the caller's watch id. clearWatch removes those entries and
 * stops the container watch, and the static maps and last maximum age are shared by every
 * instance.
 */
package oracle.adf.model.datacontrols.device;

import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.PluginsDefinition;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfContainerUtilitiesInternal;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.misc.ISO8601DateTimeUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/* ------------------------------------------------------------------------------------------
* Position updates from watches arrive through invokeEmbeddedCallback, which caches the
* location and calls the GeolocationCallback registered for the watch.
* ------------------------------------------------------------------------------------------
*/
public class GeolocationProxy extends BaseProxy {

  // The maximumAge from the latest (watch/current) position request.
  private static long lastSpecifiedMaxAge = 60000L;

  /**
   * Names of the container-side JavaScript functions for a single fix, starting a watch and
   * clearing one.
   */
  private static final String GET_CURRENT_POSITION_METHOD = "adf.mf.internal.api.getCurrentPosition";
  private static final String WATCH_POSITION_METHOD = "adf.mf.internal.api.watchPosition";
  private static final String CLEAR_WATCH_METHOD = "adf.mf.internal.api.clearWatch";
  private static final String LOCATION_KEY = "Location";
  private static final String ENABLE_HIGH_ACCURACY_KEY = "enableHighAccuracy";
  private static final String TIMEOUT_KEY = "timeout";
  private static final String MAXIMUM_AGE_KEY = "maximumAge";
  private static final long GEO_LOCATION_ASYNC_JS_TIMEOUT = 300000L; // five minutes (in milliseconds)
  /**
   * Per-attempt timeout cap in milliseconds used while watchPosition has no cached position; for
   * example, a requested 10000 becomes 3000.
   */
  private static final int FIRST_TIMEOUT = 3000; // three seconds
  /**
   * Lower bound in milliseconds for getCurrentPosition's maximumAge.
   */
  private static final int MINIMUM_GCP_MAXIMUM_AGE = 1000; // one second

  /**
   * Holds the caller's watch id mapped to its GeolocationCallback; invokeEmbeddedCallback looks it
   * up using the id the container delivers.
   */
  private static HashMap callbackDictionary = new HashMap();  // <id, GeolocationCallback>
  /**
   * Holds the caller's watch id mapped to the container's watch id; its keys block duplicate
   * watchPosition calls, and clearWatch uses it to find the container id.
   */
  private static HashMap userToCordovaWatchIdMap = new HashMap();  // <id, String>

  public Location getCurrentPosition(int maximumAge, int timeout, boolean enableHighAccuracy) {

  	if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
        Trace.logInfo(Utility.FrameworkLogger, GeolocationProxy.class, "getCurrentPosition",
                                        "oracle.adfmf.resource.CDCInfoBundle",
                                        "ADF-MF-40021");
		Trace.log(Utility.FrameworkLogger, Level.FINE, GeolocationProxy.class, "getCurrentPosition", "maximumAge={0}, timeout={1}, enableHighAccuracy={2}",
		          new Object[] { new Integer(maximumAge), new Integer(timeout), Boolean.valueOf(enableHighAccuracy) });
    }

    // Values below one second are raised to one second.
    if (maximumAge < MINIMUM_GCP_MAXIMUM_AGE) {
      maximumAge = MINIMUM_GCP_MAXIMUM_AGE;
    }
    // Recorded before the cache lookup and later used as the age passed to putCachedValue; for
    // example, a requested 200 is stored as 1000.
    lastSpecifiedMaxAge = maximumAge;
    
    // First try to return the cached location, if any, whose age is less than or equal to maximumAge.
    Location l = getCachedPosition();
    // A cache hit skips the container call entirely, whatever timeout or accuracy was requested.
    if (l != null) {
      return (l);
    }

    try {

      // A zero timeout skips the request, so the method returns null when nothing is cached.
      if (timeout != 0) {

        JSONObject options = new JSONObject();
        options.put(TIMEOUT_KEY, timeout);
        options.put(MAXIMUM_AGE_KEY, maximumAge);
        options.put(ENABLE_HIGH_ACCURACY_KEY, enableHighAccuracy);
        Object args[] = { options };

        // Unlike watchPosition, no explicit timeout is passed here; the result is expected as a
        // JSONObject.
        Object result = AdfmfContainerUtilitiesInternal.invokeAsyncContainerJavaScriptFunction("_HIDDEN_BACKGROUND_FEATURE_",
                                                                                               AdfmfJavaUtilities.getFeatureId(),
                                                                                               GET_CURRENT_POSITION_METHOD,
                                                                                               args,
                                                                                               JSONObject.class);
        // convert to Location
        l = convertPositiontoLocation ((JSONObject) result, null);

        if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
          Trace.log(Utility.FrameworkLogger, Level.FINEST, GeolocationProxy.class, "getCurrentPosition", "Location JSON = {0}", new Object[] { result });
        }

        // store l in the cache
        updateCachedPosition(l);
      }
    } catch (Exception ex) {
      // Any failure, including one during conversion, becomes a generic AdfException without the
      // cause.
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11034", null);
    }
    return l;
  }

  private void updateCachedPosition(Location l) {
    // Uses the maximum age from the latest getCurrentPosition or watchPosition call, which need
    // not be the call that produced l.
    putCachedValue(LOCATION_KEY, l, lastSpecifiedMaxAge);
  }

  public Location getCachedPosition() {
    return (Location) getCachedValue(LOCATION_KEY);
  }

  public String watchPosition(int maximumAge, int timeout, boolean enableHighAccuracy, String watchID, GeolocationCallback callback) {

    if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
        Trace.logInfo(Utility.FrameworkLogger, GeolocationProxy.class, "watchPosition",
                                        "oracle.adfmf.resource.CDCInfoBundle",
                                        "ADF-MF-40022");
		Trace.log(Utility.FrameworkLogger, Level.FINE, GeolocationProxy.class, "watchPosition", "maximumAge={0}, timeout={1}, enableHighAccuracy={2}, watchID={3}, callback={4}",
		          new Object[] { new Integer(maximumAge), new Integer(timeout), Boolean.valueOf(enableHighAccuracy), watchID, callback });
    }

    PluginsDefinition pluginsDefinition = ContainerMetaDataManager.getPluginsDefinition();
    // Without the geolocation plugin enabled, an AdfException naming Geolocation is thrown before
    // any state changes.
    if (pluginsDefinition != null && pluginsDefinition.isPluginEnabled("cordova-plugin-geolocation")) {

      // A watch id that is still mapped is rejected; clearWatch frees it for reuse.
      if (userToCordovaWatchIdMap.containsKey(watchID)) {
        throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11156", new Object[] { watchID });
      }
      
      // Save the maximumAge.
      lastSpecifiedMaxAge = maximumAge;

      // If there's no value cached yet then try a few times:
      int count = 1;
      // With an empty cache there are up to five attempts, each with its timeout capped at
      // FIRST_TIMEOUT. With a cached position there is a single attempt using the caller's
      // timeout.
      if (getCachedPosition() == null) {
        count = 5;

        // Limit the timeout.
        if (timeout > FIRST_TIMEOUT) {
          timeout = FIRST_TIMEOUT;
        }
      }
      
      while (count > 0) {
        try {
          JSONObject options = new JSONObject();
          options.put(TIMEOUT_KEY, timeout);
          options.put(MAXIMUM_AGE_KEY, maximumAge);
          options.put(ENABLE_HIGH_ACCURACY_KEY, enableHighAccuracy);
          Object args[] = { watchID, options };

          Object result = AdfmfContainerUtilitiesInternal.invokeAsyncContainerJavaScriptFunction("_HIDDEN_BACKGROUND_FEATURE_",
                                                                                                 AdfmfJavaUtilities.getFeatureId(),
                                                                                                 WATCH_POSITION_METHOD,
                                                                                                 args,
                                                                                                 String.class,
                                                                                                 GEO_LOCATION_ASYNC_JS_TIMEOUT);

          // Quotes are stripped from the string result before it is stored and returned.
          String cordovaWatchID = Utility.removeQuotes((String)result);
          // Both maps are updated only after a successful call, each keyed by the caller's watch
          // id.
          callbackDictionary.put(watchID, callback);
          userToCordovaWatchIdMap.put(watchID, cordovaWatchID);
          return cordovaWatchID;
        } catch (Exception ex) {
          // Each failure uses up one attempt, and the last failure raises AdfException; with an
          // empty cache that happens after the fifth failed call.
          count--;
          if (count == 0) {
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11035", null);
          }
        }
      }
    } else {
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11164", new Object[] { "Geolocation" });
    }

    return null;
  }

  public void invokeEmbeddedCallback(String cordovaWatchID, JSONObject position) {
    Location l = null;
    try {
      // convert to Location
      l = convertPositiontoLocation(position, cordovaWatchID);

      if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
        Trace.logInfo(Utility.FrameworkLogger, GeolocationProxy.class, "invokeEmbeddedCallback",
                                        "oracle.adfmf.resource.CDCInfoBundle",
                                        "ADF-MF-40023");
		Trace.log(Utility.FrameworkLogger, Level.FINE, GeolocationProxy.class, "invokeEmbeddedCallback", "watchID: {0}", 
		          new Object[] { cordovaWatchID });
      }

      // store l in the cache
      updateCachedPosition(l);
    } catch (Exception ex) {
      Trace.logSevere(Utility.FrameworkLogger, GeolocationProxy.class, "invokeEmbeddedCallback", 
                                   "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11060", new Object[]{ex.getClass().getName()});
      Trace.log(Utility.FrameworkLogger, Level.FINE, GeolocationProxy.class, "invokeEmbeddedCallback", 
                ex.getLocalizedMessage());
      // Conversion or caching errors are logged and rethrown, so no callback runs.
      throw new AdfException(ex);
    }

    // Without a watch id, only the cache is updated.
    if (Utility.isEmpty(cordovaWatchID)) {
      return;
    }

    // Looked up with the id exactly as the container delivered it.
    GeolocationCallback callback = (GeolocationCallback) callbackDictionary.get(cordovaWatchID);
    if (callback != null) {
      if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
        Trace.log(Utility.FrameworkLogger, Level.FINEST, GeolocationProxy.class, "invokeEmbeddedCallback", "Callback {0} found, invoking it", new Object[] { cordovaWatchID });
      }
      callback.locationUpdated(l);
    } else {
      // An id with no registered callback is only logged as a warning.
      if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
        Trace.logWarning(Utility.FrameworkLogger, GeolocationProxy.class, "invokeEmbeddedCallback", 
                                                               "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11032", new Object[]{ cordovaWatchID });
      }
    }
  }

  public void clearWatch(String ourWatchID) {
    // The mapping is removed first; an unknown ourWatchID yields null, which is still sent to the
    // clear function.
    String cordovaWatchID = (String) userToCordovaWatchIdMap.remove(ourWatchID);
    Object args[] = { cordovaWatchID };
    // Issued through the public container utilities for the current feature, not in the hidden
    // background feature that started the watch.
    AdfmfContainerUtilities.invokeContainerJavaScriptFunction(AdfmfJavaUtilities.getFeatureId(), CLEAR_WATCH_METHOD, args);
    callbackDictionary.remove(ourWatchID);
  }

  public static Location convertPositiontoLocation(JSONObject position, String watchIdentifier) throws Exception {

    if (position == null) {
      return null;
    }

    JSONObject coords = (JSONObject) position.get("coords");
    Object tsobj = position.get("timestamp");
    // The timestamp may be a Long of epoch milliseconds or an ISO 8601 string; any other
    // non-String type fails the cast.
    Date timestamp = (tsobj instanceof Long) ? new Date(((Long)tsobj).longValue()) : ISO8601DateTimeUtil.coerceToDate(Date.class, (String) tsobj);

    // Missing coordinate fields default to 0.0, but coords itself must be present; the watch id is
    // stored in the Location.
    return new Location(coords.optDouble("latitude", 0.0), coords.optDouble("longitude", 0.0), coords.optDouble("altitude", 0.0), coords.optDouble("accuracy", 0.0), coords.optDouble("altitudeAccuracy", 0.0), coords.optDouble("heading", 0.0), coords.optDouble("speed", 0.0), timestamp.getTime(), watchIdentifier);

  }

}
