/*
 * Exposes application-level navigation and metadata operations through one shared object. Most
 * methods forward directly to native-container requests, internal utilities, or a container
 * utilities handler invoked by class and method name. The lazily created instance also owns a
 * ProviderChangeSupport: listeners register on it, and
 * fireFeatureAvailabilityChangeProviderEvents, called from within the package, publishes feature
 * create or delete events to them. toggleSpringboard reads the springboard feature's context to
 * decide whether to show or hide it.
 */
package oracle.adf.model.datacontrols.application;

import java.util.logging.Level;

import oracle.adfmf.framework.ApplicationInformation;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.internal.AdfmfContainerUtilitiesInternal;
import oracle.adfmf.framework.internal.AnalyticsUtilitiesInternal;
import oracle.adfmf.framework.internal.InternalUtility;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.java.beans.ProviderChangeSupport;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.Utility;

/**
 * ADFmf application level class.
 */
public class ApplicationFeatures {
    /**
     * Created on the first getInstance call; every caller afterwards shares it, including its
     * registered provider change listeners.
     */
    private static ApplicationFeatures instance = null;
  
    /**
     * Source of the "features" provider events; being transient, it is excluded from default Java
     * serialization.
     */
    private transient ProviderChangeSupport _providerChangeSupport = 
        new ProviderChangeSupport(this);
  
    /**
     * Application features singleton
     */
    public static ApplicationFeatures getInstance() {
        // The first call builds the instance, and later calls return that same object.
        if (instance == null) {
            instance = new ApplicationFeatures();
        }
        return instance;
    }
    
    /**
     * Fires analytics events per the parameters provided
     */
    public void fireAnalyticsEvents(String action, String label) {
        AnalyticsUtilitiesInternal.fireAnalytics(Level.FINE, action, label);
    }

    public ApplicationInformation getApplicationInformation() {
        return InternalUtility.getApplicationInformation();
    }

    public Object getApplicationIconBadgeNumber() {
        // The handler class and method are named as strings and called with an empty argument
        // array; the result comes back as a plain Object, so callers must cast it.
        return AdfmfContainerUtilitiesInternal.invokeContainerUtilitiesMethod("oracle.adfmf.framework.api.AdfmfContainerUtilitiesHandler", 
                                        "getApplicationIconBadgeNumber", 
                                        new Object[0]);
        
    }


    public FeatureInformation[] getFeatures() {
        // Returns the springboard feature list, not the visible-feature list that isValidFeatureId
        // checks against.
        return InternalUtility.getSpringboardFeatures();
    }

    public void gotoDefaultFeature() {
        FeatureContextManager featureContextManager = 
            FeatureContextManagerFactory.getInstance();
        // Resolves the default feature id from the feature context manager and delegates to
        // gotoFeature, so both take the same native navigation path.
        gotoFeature(featureContextManager.getDefaultFeatureContextId());
    } 
    
    public void gotoFeature(String featureId) {
        EmbeddedToNativeRequest.gotoFeature(featureId);
    }

    public void gotoSpringboard() {
        EmbeddedToNativeRequest.gotoSpringboard();
    }

    public void toggleSpringboard() {
        FeatureContextManager featureContextManager = 
            FeatureContextManagerFactory.getInstance();
        ApplicationInformation appInfo = 
            featureContextManager.getApplicationInformation();
        String springboardFeatureId = appInfo.getSpringboardFeature();
        // With no springboard feature configured there is nothing to toggle, and the method
        // returns without any request.
        if (Utility.isNotEmpty(springboardFeatureId)) {
            FeatureContext springboardFC = 
                featureContextManager.getFeatureContext(springboardFeatureId);
            // An unknown or unavailable springboard context also leaves things untouched;
            // otherwise any state id other than 2 leads to a show request.
            if (springboardFC != null && springboardFC.isAvailable()) {
                // state 2: springboard is currently shown
                if (2 == springboardFC.getCurrentStateId())
                    EmbeddedToNativeRequest.hideSpringboard();
                else
                    EmbeddedToNativeRequest.showSpringboard();
            }
        }
    }
    
    public void hideNavigationbar() {
        EmbeddedToNativeRequest.hideNavigationBar();
    }

    public void resetFeature(String featureId) {
        // A null launch flag is turned into true by the two-argument overload, so this form always
        // resets with launchInForeground true.
        resetFeature(featureId, null);
    }

    public void resetFeature(String featureId, Boolean launchInForeground) {
        // The current embedded context is captured before the reset request so it can be
        // re-attached to the calling thread afterward.
        FeatureContext fc = EmbeddedFeatureContext.getInstance();
        // Null defaults to true; an explicit false is passed through unchanged.
        EmbeddedToNativeRequest.resetFeature(featureId, (null != launchInForeground)? launchInForeground: true);
        // Re-attaches the context captured at the start to the current thread once the native
        // reset request has been issued.
        fc.threadAttach();
    }
    
    /**
     * Set the application icon badge number to the given value
     */
    public void setApplicationIconBadgeNumber(Integer badgeNumber) {
        // The badge number is the single argument; a null Integer is forwarded as it is.
        AdfmfContainerUtilitiesInternal.invokeContainerUtilitiesMethod("oracle.adfmf.framework.api.AdfmfContainerUtilitiesHandler", 
                                        "setApplicationIconBadgeNumber", 
                                        new Object[] { badgeNumber });

    }

    public void showNavigationbar() {
        EmbeddedToNativeRequest.showNavigationBar();
    }
    
    public void gotoPreferences() {
        EmbeddedToNativeRequest.showPreferences();
    }

    /**
     * Tells whether the featureId parameter's value is a valid application
     * feature ID.
     * @param featureId
     * @return true if |featureId| is a valid app feature ID. 
     */
    public boolean isValidFeatureId(String featureId) {
        // Null or empty ids are rejected before any lookup.
        if (Utility.isEmpty(featureId)) {
            return false;
        }

        // Only visible features are searched; a null array or null entries are skipped, so an id
        // missing from this list yields false.
        FeatureInformation[] features = InternalUtility.getVisibleFeatures();
        if (features != null) {
            for (int ii = 0; ii < features.length; ii++) {
                FeatureInformation feature = features[ii];
                if (feature == null) {
                    continue;
                }

                if (featureId.equals(feature.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Called by FeatureAvailabilityListener. True publishes a create under "features", keyed by
     * the feature id with the feature as the provider; false publishes a delete for that id.
     * feature must be non-null.
     */
    void fireFeatureAvailabilityChangeProviderEvents(FeatureInformation feature, boolean isAvailable) {
      if (isAvailable) {
        _providerChangeSupport.fireProviderCreate("features", feature.getId(), feature);
      } else
        _providerChangeSupport.fireProviderDelete("features", feature.getId());
    }

    
    public void addProviderChangeListener(ProviderChangeListener l) {
      // Registers on the singleton's support rather than this object's own, so listeners added
      // through any ApplicationFeatures object receive the events fired by the shared instance.
      getInstance()._providerChangeSupport.addProviderChangeListener(l);
    }
    
    public void removeProviderChangeListener(ProviderChangeListener l) {
      getInstance()._providerChangeSupport.removeProviderChangeListener(l);
    }
}
