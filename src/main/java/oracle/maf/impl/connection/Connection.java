package oracle.maf.impl.connection;

import java.util.HashMap;
import java.util.Map;

/**
 * One connection of the application descriptor: the attributes of its {@code connection}
 * element, {@code name} included.
 */
public class Connection
{
    public Connection(Map<String, String> properties)
    {
        _properties = new HashMap<String, String>(properties);
    }

    /** @return the property's value, or null when the connection has no such property */
    public String getProperty(String name)
    {
        return _properties.get(name);
    }

    /** @return a copy of all properties */
    public Map<String, String> getConnectionProperties()
    {
        return new HashMap<String, String>(_properties);
    }

    private final HashMap<String, String> _properties;
}
