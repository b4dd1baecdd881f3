/*
 * Pairs a feature's id, the key for context lookups and availability checks, with its name; both
 * are fixed at construction.
 */
package oracle.adfmf.framework;

/**
 * A feature of the application descriptor.
 */
public class FeatureInformation
{
    private final String _id;
    private final String _name;

    public FeatureInformation(String id, String name)
    {
        _id = id;
        _name = name;
    }

    public String getId()
    {
        return _id;
    }

    public String getName()
    {
        return _name;
    }
}
