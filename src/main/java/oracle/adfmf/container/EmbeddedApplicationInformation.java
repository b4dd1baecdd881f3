/*
 * Reads the springboard and default feature ids and the feature list from the application
 * descriptor. Along the way it collects each feature's enabled EL constraint. getVisibleFeatures
 * filters the features by those constraints, computing the filter once on first use and again on
 * each call to updateFeatureEnablementInformation. Both methods lock the instance, so a read never
 * sees a half-built array.
 */
package oracle.adfmf.container;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.framework.ApplicationInformation;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * The application information read from the descriptor. A feature with an `enabled` EL
 * constraint is visible only while the constraint evaluates to true.
 */
public class EmbeddedApplicationInformation extends ApplicationInformation
{
    /**
     * Maps feature id to its enabled expression; it is filled by readFeatures during the super
     * call and never changed afterwards.
     */
    private final Map<String, String> _constraints;
    /**
     * Null means the visible features have not been computed yet.
     */
    private FeatureInformation[] _visibleFeatures = null;

    public EmbeddedApplicationInformation(XmlAnyDefinition application)
    {
        // A fresh map goes through the private constructor because readFeatures must fill it
        // inside the super(...) call, before a field can be assigned. The same map is then kept.
        this(application, new HashMap<String, String>());
    }

    private EmbeddedApplicationInformation(XmlAnyDefinition application, Map<String, String> constraints)
    {
        // A null descriptor gives null springboard and default ids and no features.
        super(application == null ? null : application.getAttributeValue("springboardFeature"),
              application == null ? null : application.getAttributeValue("defaultFeature"),
              readFeatures(application, constraints));
        _constraints = constraints;
    }

    private static FeatureInformation[] readFeatures(XmlAnyDefinition application, Map<String, String> constraints)
    {
        List<FeatureInformation> features = new ArrayList<FeatureInformation>();
        if (application != null)
        {
            for (XmlAnyDefinition feature : application.getChildDefinitions("feature"))
            {
                String id = feature.getAttributeValue("id");
                features.add(new FeatureInformation(id, feature.getAttributeValue("name")));
                // An absent or empty enabled attribute adds no constraint, so the feature is
                // always visible. A repeated id keeps the later constraint while both features
                // stay listed.
                if (Utility.isNotEmpty(feature.getAttributeValue("enabled")))
                {
                    constraints.put(id, feature.getAttributeValue("enabled"));
                }
            }
        }
        return features.toArray(new FeatureInformation[features.size()]);
    }

    /**
     * Re-evaluates each feature's constraint. A constraint that fails to evaluate hides the feature.
     */
    public synchronized void updateFeatureEnablementInformation()
    {
        List<FeatureInformation> visible = new ArrayList<FeatureInformation>();
        for (FeatureInformation feature : getFeatures())
        {
            String constraint = _constraints.get(feature.getId());
            // For example, a feature whose constraint reads an application-scope flag stays
            // visible only while that flag evaluates to Boolean.TRUE.
            if (constraint == null || isConstraintMet(feature.getId(), constraint))
            {
                visible.add(feature);
            }
        }
        // The array is replaced as a whole and keeps the inherited feature order.
        _visibleFeatures = visible.toArray(new FeatureInformation[visible.size()]);
    }

    /**
     * @return the features whose constraint held at the last update (the first call updates)
     */
    public synchronized FeatureInformation[] getVisibleFeatures()
    {
        if (_visibleFeatures == null)
        {
            updateFeatureEnablementInformation();
        }
        // The clone stops callers from altering the stored array, though the FeatureInformation
        // objects in it are shared.
        return _visibleFeatures.clone();
    }

    private static boolean isConstraintMet(String featureId, String constraint)
    {
        try
        {
            // Only Boolean.TRUE counts as met; false or null hides the feature.
            return Boolean.TRUE.equals(AdfmfJavaUtilities.getValueExpression(constraint, Boolean.class)
                                                         .getValue(AdfmfJavaUtilities.getELContext()));
        }
        catch (RuntimeException e)
        {
            // The level check avoids building the argument array when warnings are not logged.
            // Only RuntimeExceptions are caught here.
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
            {
                Trace.log(Utility.FrameworkLogger, Level.WARNING, EmbeddedApplicationInformation.class,
                          "isConstraintMet", "Feature {0} hidden: its constraint {1} failed: {2}",
                          new Object[] { featureId, constraint, e.toString() });
            }
            return false;
        }
    }
}
