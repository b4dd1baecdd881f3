package oracle.maf.impl.connection;

import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The connections of the application descriptor, by name. They are read again whenever
 * ContainerMetaDataManager hands out another descriptor (e.g. for another class loader).
 */
public final class ConnectionCache
{
    private ConnectionCache()
    {
    }

    /** @return the connection named id, or null when the descriptor has none (or there is no descriptor) */
    public static synchronized Connection get(String id)
    {
        XmlAnyDefinition app = ContainerMetaDataManager.getApplicationDefinition();
        if (app != s_application)
        {
            s_connections.clear();
            if (app != null)
            {
                for (XmlAnyDefinition def : app.getChildDefinitions("connection"))
                {
                    s_connections.put(def.getAttributeValue("name"), new Connection(def.getAttributes()));
                }
            }
            s_application = app;
        }
        return s_connections.get(id);
    }

    private static XmlAnyDefinition s_application;
    private static final Map<String, Connection> s_connections = new HashMap<String, Connection>();
}
