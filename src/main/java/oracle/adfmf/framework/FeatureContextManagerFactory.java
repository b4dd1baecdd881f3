/*
 * Returns the current class loader's EmbeddedFeatureContextManager, typed as the interface.
 */
package oracle.adfmf.framework;

public class FeatureContextManagerFactory
{
    public static FeatureContextManager getInstance()
    {
        return EmbeddedFeatureContextManager.getInstance();
    }
}
