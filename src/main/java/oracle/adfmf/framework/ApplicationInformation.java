/*
 * Holds the springboard and default feature ids and the feature array exactly as given to the
 * constructor.
 */
package oracle.adfmf.framework;

/**
 * The application's features, springboard and default feature.
 */
public class ApplicationInformation
{
    private final String _springboardFeature;
    private final String _defaultFeature;
    private final FeatureInformation[] _features;

    public ApplicationInformation(String springboardFeature, String defaultFeature, FeatureInformation[] features)
    {
        _springboardFeature = springboardFeature;
        _defaultFeature = defaultFeature;
        _features = features;
    }

    public String getSpringboardFeature()
    {
        return _springboardFeature;
    }

    public String getDefaultFeature()
    {
        return _defaultFeature;
    }

    public FeatureInformation[] getFeatures()
    {
        // Returns a copy of the array, so callers can reorder or replace entries without changing
        // this object; the FeatureInformation elements themselves are shared.
        return _features.clone();
    }
}
