/*
 * Reads the application's feature lists from the application information held by the embedded
 * feature context manager; getSpringboardFeatures filters the list that getVisibleFeatures
 * returns.
 */
package oracle.adfmf.framework.internal;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.framework.ApplicationInformation;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureInformation;

public class InternalUtility
{
    public static ApplicationInformation getApplicationInformation()
    {
        return EmbeddedFeatureContextManager.getInstance().getApplicationInformation();
    }

    /**
     * @return the features whose constraint holds
     */
    public static FeatureInformation[] getVisibleFeatures()
    {
        return EmbeddedFeatureContextManager.getInstance().getApplicationInformation().getVisibleFeatures();
    }

    /**
     * @return the visible features the springboard lists: all but the springboard itself
     */
    public static FeatureInformation[] getSpringboardFeatures()
    {
        // When no springboard feature is set (null), equals never matches, so every visible
        // feature is kept.
        String springboard = getApplicationInformation().getSpringboardFeature();
        List<FeatureInformation> features = new ArrayList<FeatureInformation>();
        for (FeatureInformation feature : getVisibleFeatures())
        {
            if (!feature.getId().equals(springboard))
            {
                features.add(feature);
            }
        }
        // Visible order is kept: visible features [a, sb, b] with springboard sb give [a, b].
        return features.toArray(new FeatureInformation[features.size()]);
    }
}
