/*
 * Holds one feature's runtime state: its binding context, EL variable mapper, volatile-expression
 * set, state id and several scopes. The feature scope is filled with the id and name at
 * construction. A thread selects the feature by calling threadAttach, after which the static
 * getInstance returns this context on that thread; this class offers no detach, so it stays
 * attached until another threadAttach on that thread. isAvailable looks the id up among the
 * visible features of the manager for the current class loader.
 */
package oracle.adfmf.framework;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import javax.el.ValueExpression;
import javax.el.VariableMapper;

import oracle.adfmf.bindings.dbf.AmxBindingContext;
import oracle.adfmf.util.BundleFactory;

/**
 * The context of one feature of the descriptor; getInstance() is the one attached to the current thread.
 */
public class EmbeddedFeatureContext implements FeatureContext
{
    /**
     * Each thread sees only its own attachment; a thread that never called threadAttach gets null.
     */
    private static final ThreadLocal<EmbeddedFeatureContext> _attached = new ThreadLocal<EmbeddedFeatureContext>();

    private final FeatureInformation _info;
    private final AmxBindingContext _bindingContext = new AmxBindingContext();
    /**
     * Single operations are locked, but iterating the set needs the caller to hold the set's own
     * lock.
     */
    private final Set<String> _volatileExpressions = Collections.synchronizedSet(new HashSet<String>());
    /**
     * These first four scopes are created with true, letting EL read a missing key as null;
     * feature and adfBundle are created with false.
     */
    private final Scope _validationScope = new Scope("validationScope", true);
    private final Scope _viewScope = new Scope("viewScope", true);
    private final Scope _pageFlowScope = new Scope("pageFlowScope", true);
    private final Scope _securityContext = new Scope("securityContext", true);
    private final Scope _feature = new Scope("feature", false);
    private final Scope _adfBundle = new BundleScope();
    private final DataChangeManager _dataChangeManager = new DataChangeManager();
    private final VariableMapper _variableMapper = new MapVariableMapper();
    /**
     * Volatile, so a state id written on one thread is seen by readers on other threads without
     * locking.
     */
    private volatile int _currentStateId = 0;

    EmbeddedFeatureContext(FeatureInformation info)
    {
        _info = info;
        // Stored under the keys id and name, which is what the getElInterface object exposes.
        _feature.put("id", info.getId());
        _feature.put("name", info.getName());
    }

    /**
     * @return the context attached to this thread, or null
     */
    public static EmbeddedFeatureContext getInstance()
    {
        return _attached.get();
    }

    public void threadAttach()
    {
        _attached.set(this);
    }

    public String getName()
    {
        // Returns the feature id, not the name held in the feature scope; isAvailable and
        // AdfmfJavaUtilities.getFeatureId both rely on this.
        return _info.getId();
    }

    /**
     * @return whether the feature is among the visible features (its constraint holds)
     */
    public boolean isAvailable()
    {
        EmbeddedFeatureContextManager manager = EmbeddedFeatureContextManager.getInstance();
        // A linear scan matching by id; the context is available only if its id is among the
        // visible features.
        for (FeatureInformation info : manager.getApplicationInformation().getVisibleFeatures())
        {
            if (info.getId().equals(getName()))
            {
                return true;
            }
        }
        return false;
    }

    public int getCurrentStateId()
    {
        return _currentStateId;
    }

    public void setCurrentStateId(int currentStateId)
    {
        _currentStateId = currentStateId;
    }

    public AmxBindingContext getBindingContext()
    {
        return _bindingContext;
    }

    public VariableMapper getVariableMapper()
    {
        return _variableMapper;
    }

    public Set<String> getVolatileExpressions()
    {
        return _volatileExpressions;
    }

    public Scope getValidationScope()
    {
        return _validationScope;
    }

    public Scope getViewScope()
    {
        return _viewScope;
    }

    public Scope peekPageFlowScope()
    {
        return _pageFlowScope;
    }

    /**
     * @return the `feature` EL object: the feature's id and name
     */
    public Object getElInterface()
    {
        return _feature;
    }

    /**
     * No one signs in here, so the security context holds nothing.
     */
    public Object getSecurityContext()
    {
        return _securityContext;
    }

    public Map getAdfBundle()
    {
        return _adfBundle;
    }

    public DataChangeManager getDataChangeManager()
    {
        return _dataChangeManager;
    }

    /**
     * adfBundle: a bundle is loaded through BundleFactory by its base name on first use.
     */
    private static final class BundleScope extends Scope
    {
        BundleScope()
        {
            super("adfBundle", false);
        }

        /**
         * Synchronized, so two threads asking for the same base name load it once.
         */
        @Override
        public synchronized Object get(Object baseName)
        {
            // Checks the cache first. Only a non-null bundle is cached, so a missing bundle is
            // retried on every later get. A non-String key just returns whatever the map holds.
            Object bundle = super.get(baseName);
            if (bundle == null && baseName instanceof String)
            {
                try
                {
                    bundle = BundleFactory.getBundle((String)baseName);
                }
                catch (MissingResourceException mre)
                {
                    // A missing bundle becomes null, so EL sees null rather than an exception.
                    bundle = null;
                }
                if (bundle != null)
                {
                    put((String)baseName, bundle);
                }
            }
            return bundle;
        }
    }

    private static final class MapVariableMapper extends VariableMapper
    {
        private final Map<String, ValueExpression> _variables = new HashMap<String, ValueExpression>();

        @Override
        public synchronized ValueExpression resolveVariable(String name)
        {
            return _variables.get(name);
        }

        @Override
        public synchronized ValueExpression setVariable(String name, ValueExpression expression)
        {
            // A null expression removes the variable. Either branch returns the value the name
            // held before.
            return expression == null ? _variables.remove(name) : _variables.put(name, expression);
        }
    }
}
