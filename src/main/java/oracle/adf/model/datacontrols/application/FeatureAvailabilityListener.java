/*
 * Watches one bean property that decides whether a feature is available and republishes its
 * Boolean changes as feature-list updates. On a matching change it refreshes the application's
 * feature enablement data. It then queues, on the embedded feature context manager, a provider
 * create or remove event for the feature and a property change carrying the current list of
 * feature ids. Finally it fires the same availability change through the shared
 * ApplicationFeatures instance. equals and hashCode use only the feature id and the watched
 * property name, so two registrations for the same pair compare equal.
 */
package oracle.adf.model.datacontrols.application;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.el.PropertyNotFoundException;

import oracle.adfmf.container.EmbeddedApplicationInformation;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

public final class FeatureAvailabilityListener implements PropertyChangeListener {
    private final FeatureInformation _featureInfo;
    /**
     * Name of the bean property this listener reacts to; it must be non-null, because
     * propertyChange calls equals on it.
     */
    private final String _constraintBeanProperty;
    private static final String _FEATURES_BINDING = "bindings.features";
    /**
     * Property name of the queued key-change event; its new value is the array from
     * _getFeatureKeys.
     */
    private static final String _FEATURES_BINDING_KEY_PROPERTY_NAME = "bindings.features.collectionModel.treeNodeBindings.keys";
    
    public FeatureAvailabilityListener(FeatureInformation featureInfo, String constraintBeanProperty) {
        _featureInfo = featureInfo;
        _constraintBeanProperty = constraintBeanProperty;
    }
    
    public void propertyChange(PropertyChangeEvent event) {
        String propertyName = event.getPropertyName();
        // Changes to any other property of the same bean are ignored.
        if (!_constraintBeanProperty.equals(propertyName)) {
            return;
        }
        
        Object newValue = event.getNewValue();
        // Non-Boolean new values, including null, are ignored entirely: nothing is refreshed or
        // published.
        if (newValue instanceof Boolean) {
            // Refresh the feature enablement information before publishing the change.
            EmbeddedApplicationInformation info = 
                (EmbeddedApplicationInformation)EmbeddedFeatureContextManager.getInstance().getApplicationInformation();
            info.updateFeatureEnablementInformation();
            
            boolean featureVisible = ((Boolean)newValue).booleanValue();
            // True maps to a "create" event, false to "remove".
            String op = featureVisible ? "create" : "remove";
            try {
                // Both events are queued on the embedded feature context manager, with the current
                // wall-clock time as the provider event timestamp.
                EmbeddedFeatureContextManager.getInstance().addApplicationProviderChangeEvent(new ProviderChangeEvent(op, _FEATURES_BINDING, _featureInfo.getId(), 
                        _featureInfo, System.currentTimeMillis()));
                // The old value is null, so receivers get the full new key list rather than a
                // difference.
                EmbeddedFeatureContextManager.getInstance().addApplicationPropertyChangeEvent(new PropertyChangeEvent(_FEATURES_BINDING, 
					_FEATURES_BINDING_KEY_PROPERTY_NAME, null, _getFeatureKeys()));
            }
            catch (PropertyNotFoundException ex) {
                // An unresolved property only logs a warning; the ApplicationFeatures notification
                // below still runs.
                if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                    Trace.log(Utility.FrameworkLogger, Level.WARNING, FeatureAvailabilityListener.class, "_addApplicationEvent", 
                              "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40184", 
                                                               new Object[] { _featureInfo.getId(), ex.getMessage() });
                }
            }

            // Runs whether or not queuing the two events above succeeded.
            ApplicationFeatures.getInstance().fireFeatureAvailabilityChangeProviderEvents(_featureInfo, featureVisible);
        }
    }

    public boolean equals(Object o) {    
        if (this == o) return true;
        
        if (!(o instanceof FeatureAvailabilityListener))
            return false;

        FeatureAvailabilityListener that = (FeatureAvailabilityListener)o;
        // Two listeners with null feature info are equal whatever their property names; one null
        // and one non-null are not equal.
        if (null == this._featureInfo || null == that._featureInfo) {
            return (null == this._featureInfo && null == that._featureInfo);
        }

        // When both feature infos exist their ids are assumed non-null; the property names are
        // then compared null-safely.
        if (!this._featureInfo.getId().equals(that._featureInfo.getId())) {
            return false;
        }
        
        if (this._constraintBeanProperty == null ? that._constraintBeanProperty != null : 
            !this._constraintBeanProperty.equals(that._constraintBeanProperty)) {
                    return false;
        }

        return true;
    }

    public int hashCode() {
        int result = 1;
        // Mirrors equals by combining the feature id and the property name with multiplier 37,
        // where null parts count as 0. For example, with both null: 37*1+0 = 37, then 37*37+0 =
        // 1369.
        result = 37 * result + (null == this._featureInfo ? 0: (null == _featureInfo.getId() ? 0 : _featureInfo.getId().hashCode()));
        result = 37 * result + ((null == this._constraintBeanProperty) ? 0: _constraintBeanProperty.hashCode());
        
        return result;
    }
    
    private Object[] _getFeatureKeys() {
        // Ids come from the springboard feature list, in its order; the array and every entry must
        // be non-null here.
        FeatureInformation[] features = ApplicationFeatures.getInstance().getFeatures();
        List<String> featureIDList = new ArrayList<String>(features.length);
        for (FeatureInformation info:features) {
            featureIDList.add(info.getId());        
        }
        
        // Returned as an Object[] of id strings to serve as the property change's new value.
        return featureIDList.toArray();
    }
}
