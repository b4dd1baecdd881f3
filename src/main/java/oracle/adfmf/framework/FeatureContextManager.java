package oracle.adfmf.framework;

/**
 * Gives the application's feature contexts and information.
 */
public interface FeatureContextManager
{
    String getDefaultFeatureContextId();

    ApplicationInformation getApplicationInformation();

    FeatureContext getFeatureContext(String id);
}
