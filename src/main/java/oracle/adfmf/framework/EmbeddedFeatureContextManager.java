/*
 * Builds one manager whose constructor reads the application descriptor through
 * ContainerMetaDataManager and creates one EmbeddedFeatureContext per feature, keyed by id in the
 * order getFeatures returns them. Contexts are made only at construction, so getFeatureContext
 * afterwards only reads the map. The manager also owns the EL context, the application-level
 * scopes and an application-level change queue fed by the two add…ChangeEvent methods.
 */
package oracle.adfmf.framework;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.adfmf.container.EmbeddedApplicationInformation;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeEvent;

/**
 * Creates one feature context per feature of the application descriptor and holds the one EL
 * context and the application-wide scopes. One instance per application class loader (the
 * thread's context class loader), as the descriptor is read per loader.
 */
public class EmbeddedFeatureContextManager implements FeatureContextManager
{
    /**
     * Keys are held weakly, so this map does not by itself keep a class loader reachable.
     */
    private static final Map<ClassLoader, EmbeddedFeatureContextManager> _instances =
        new WeakHashMap<ClassLoader, EmbeddedFeatureContextManager>();

    private final EmbeddedApplicationInformation _applicationInformation;
    private final Map<String, EmbeddedFeatureContext> _featureContexts = new LinkedHashMap<String, EmbeddedFeatureContext>();
    private final MafElContext _mafElContext = new MafElContext();
    /**
     * applicationScope and shareScope read a missing key as null; environmentScope and deviceScope
     * are created with false.
     */
    private final Scope _applicationScope = new Scope("applicationScope", true);
    private final Scope _sharedScope = new Scope("shareScope", true);
    private final Scope _environment = new Scope("environmentScope", false);
    private final Scope _deviceProperties = new Scope("deviceScope", false);
    private final DataChangeManager _dataChangeManager = new DataChangeManager();

    private EmbeddedFeatureContextManager()
    {
        // When the class path has no descriptor, the definition passed here is null.
        _applicationInformation = new EmbeddedApplicationInformation(ContainerMetaDataManager.getApplicationDefinition());
        // If two features share an id, the later context replaces the earlier one while keeping
        // the first one's position in the map.
        for (FeatureInformation info : _applicationInformation.getFeatures())
        {
            _featureContexts.put(info.getId(), new EmbeddedFeatureContext(info));
        }
    }

    public static EmbeddedFeatureContextManager getInstance()
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Locking on the map makes lookup and creation atomic, so threads with the same loader
        // always get the same manager; construction runs inside the lock.
        synchronized (_instances)
        {
            EmbeddedFeatureContextManager manager = _instances.get(loader);
            if (manager == null)
            {
                manager = new EmbeddedFeatureContextManager();
                _instances.put(loader, manager);
            }
            return manager;
        }
    }

    public String getDefaultFeatureContextId()
    {
        return _applicationInformation.getDefaultFeature();
    }

    public EmbeddedApplicationInformation getApplicationInformation()
    {
        return _applicationInformation;
    }

    /**
     * @return the feature's context, or null for an unknown id
     */
    public EmbeddedFeatureContext getFeatureContext(String id)
    {
        return _featureContexts.get(id);
    }

    public MafElContext getMafELContext()
    {
        return _mafElContext;
    }

    public Scope getApplicationScope()
    {
        return _applicationScope;
    }

    public Scope getSharedScope()
    {
        return _sharedScope;
    }

    public Scope getEnvironment()
    {
        return _environment;
    }

    public Scope getDeviceProperties()
    {
        return _deviceProperties;
    }

    public void addApplicationProviderChangeEvent(ProviderChangeEvent event)
    {
        // Both event kinds go into the one queue with a null context id and drain in arrival
        // order.
        _dataChangeManager.enqueue(null, event);
    }

    public void addApplicationPropertyChangeEvent(PropertyChangeEvent event)
    {
        _dataChangeManager.enqueue(null, event);
    }

    /**
     * @return the application-level queue of change events for the host
     */
    public DataChangeManager getDataChangeManager()
    {
        return _dataChangeManager;
    }
}
