package oracle.adfmf.framework;

/**
 * A feature's runtime context.
 */
public interface FeatureContext
{
    void threadAttach();

    boolean isAvailable();

    int getCurrentStateId();
}
