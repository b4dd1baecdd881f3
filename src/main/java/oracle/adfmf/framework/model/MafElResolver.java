/*
 * Last resolver in the MAF chain. It turns a bare top-level name such as applicationScope or
 * bindings into the matching framework object, and otherwise looks the name up as a managed bean
 * in view, page-flow and then application scope. Each bean found this way queues a data-change
 * event naming its scope-qualified path. The two static name sets drive writability: top-level
 * names cannot be assigned, and bases whose string form is in the read-only set reject writes.
 * getValue also restarts the per-thread resolution path at each top-level name.
 */
package oracle.adfmf.framework.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.PropertyNotFoundException;
import javax.el.PropertyNotWritableException;

import oracle.adf.model.datacontrols.device.PreferenceScope;
import oracle.adfmf.framework.EMMAppConfigScope;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.Scope;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.util.Utility;

class MafElResolver extends ELResolver
{

    /**
     * Must match the cases of resolveTopLevelMafObject; both currently list the same fourteen
     * names, so a new top-level object needs an entry in each.
     */
    private static final Set<String> TOP_LEVEL_OBJECTS;
    /**
     * Matched against base.toString() rather than the property, so any base whose string form
     * equals one of these eight names is treated as read-only.
     */
    private static final Set<String> READ_ONLY_SCOPES;

    static
    {
        TOP_LEVEL_OBJECTS = new HashSet<String>();
        TOP_LEVEL_OBJECTS.add("applicationScope");
        TOP_LEVEL_OBJECTS.add("shareScope");
        TOP_LEVEL_OBJECTS.add("validationScope");
        TOP_LEVEL_OBJECTS.add("environmentScope");
        TOP_LEVEL_OBJECTS.add("deviceScope");
        TOP_LEVEL_OBJECTS.add("preferenceScope");
        TOP_LEVEL_OBJECTS.add("feature");
        TOP_LEVEL_OBJECTS.add("viewScope");
        TOP_LEVEL_OBJECTS.add("pageFlowScope");
        TOP_LEVEL_OBJECTS.add("securityContext");
        TOP_LEVEL_OBJECTS.add("emmAppConfig");
        TOP_LEVEL_OBJECTS.add("bindings");
        TOP_LEVEL_OBJECTS.add("data");
        TOP_LEVEL_OBJECTS.add("adfBundle");
    }

    static
    {
        READ_ONLY_SCOPES = new HashSet<String>();
        READ_ONLY_SCOPES.add("environmentScope");
        READ_ONLY_SCOPES.add("deviceScope");
        READ_ONLY_SCOPES.add("preferenceScope"); 
        READ_ONLY_SCOPES.add("feature");
        READ_ONLY_SCOPES.add("securityContext");
        READ_ONLY_SCOPES.add("emmAppConfig");
        READ_ONLY_SCOPES.add("data");
        READ_ONLY_SCOPES.add("adfBundle");
    }

    public MafElResolver()
    {
    }

    @Override
    public Class getCommonPropertyType(ELContext context, Object base)
    {
        // Top-level properties are names, so String is reported as the common property type.
        return String.class;
    }

    @Override
    public java.util.Iterator getFeatureDescriptors(ELContext context, Object base)
    {
        return null; // javax.el 2.2 declares it abstract; no design-time descriptors
    }

    @Override
    public Class getType(ELContext context, Object base, Object property)
    {
        if (context == null)
            throw new NullPointerException();

        if (property == null)
            throw new PropertyNotFoundException();

        // Every non-null property is claimed with type Object, whatever the base. Because this
        // resolver is last, it runs only when no earlier resolver resolved the property.
        context.setPropertyResolved(true);
        // we don't know the type
        return Object.class;
    }

    @Override
    public Object getValue(ELContext context, Object base, Object property)
    {
        Object value = null;
        // Only bare top-level names are handled; with a non-null base the property stays
        // unresolved and null is returned.
        if (base == null && property != null)
        {
            String propertyStr = property.toString();

            // first look for MAF processed scopes:
            value = resolveTopLevelMafObject(propertyStr);

            // then check the implicit scopes for a managed bean
            if (value == null)
            {
                // A top-level name takes precedence, so a bean stored under 'bindings' is reached
                // only when the binding container is null.
                value = resolveImplicitScopeManagedBean(propertyStr);
            }

            // NOTE: the exception is *not* thrown here; just mark the property as resolved or not
            context.setPropertyResolved(value != null);

            if (context instanceof MafElContext)
            {
                final MafElContext mafElCtx = (MafElContext)context;
                if (value != null)
                {
                    // Replacing turns the '.name' that DiagnosticCompositeELResolver just appended
                    // into 'name', and drops any trail left by an earlier expression.
                    mafElCtx.updateCurrentELResolutionPath(propertyStr, true);
                }
                else
                {
                    // An unresolved top-level name clears the path, so no stale trail is left
                    // behind.
                    mafElCtx.clearCurrentELResolutionPath();
                }
            }
        }

        return value;
    }

    /**
     * For legacy-only path.
     */
    static Object legacyEvaluateVariable(String name)
    {
        // Skips the managed-bean lookup, so this path queues no data-change event.
        return resolveTopLevelMafObject(name);
    }

    private static Object resolveTopLevelMafObject(final String propertyStr)
    {
        Object value = null;
        // Unknown names fall to the default and yield null. A matched case whose getter returns
        // null also yields null, which getValue treats as a miss.
        switch (propertyStr)
        {
            case "applicationScope":
                value = getApplicationScope();
                break;
            case "shareScope":
                value = getSharedScope();
                break;
            case "validationScope":
                value = getValidationScope();
                break;
            case "environmentScope":
                value = getEnvironmentScope();
                break;
            case "deviceScope":
                value = getDeviceScope();
                break;
            case "preferenceScope":
                value = getPreferenceScope();
                break;
            case "feature":
                value = getFeatureElInterface();
                break;
            case "viewScope":
                value = getViewScope();
                break;
            case "pageFlowScope":
                value = getPageFlowScope();
                break;
            case "securityContext":
                value = getSecurityScope();
                break;
            case "bindings":
                value = getBindingContainer();
                break;
            case "data":
                value = getBindingContext();
                break;
            case "adfBundle":
                value = getAdfBundle();
                break;
            case "emmAppConfig":
                value = getEMMAppConfigScope();
                break;
            default:
                break;
        }

        return value;
    }

    @Override
    public boolean isReadOnly(ELContext context, Object base, Object property)
    {
        if (context == null)
            throw new NullPointerException();

        boolean readOnly = false;
        if (property != null)
        {
            // A bare top-level name is read-only even for scopes whose contents are writable, such
            // as applicationScope; the name itself cannot be reassigned.
            if (base == null && TOP_LEVEL_OBJECTS.contains(property.toString()))
            {
                readOnly = true;
                context.setPropertyResolved(true);
            }
            else if (base != null && READ_ONLY_SCOPES.contains(base.toString()))
            {
                // Any property of a base whose string form is, for example, 'deviceScope' is
                // reported read-only; other properties are left writable and unresolved.
                readOnly = true;
                context.setPropertyResolved(true);
            }
        }
        return readOnly;
    }

    @Override
    public void setValue(ELContext context, Object base, Object property, Object value)
    {
        // setValue never marks the property resolved and stores nothing; it only throws for
        // disallowed writes and leaves every other case to the rest of the chain.
        if (base != null && property == null)
        {
            throw new PropertyNotFoundException();
        }

        if (base == null && property != null && TOP_LEVEL_OBJECTS.contains(property.toString()))
        {
            throw new PropertyNotWritableException();
        }

        if (base != null && READ_ONLY_SCOPES.contains(base.toString()))
        {
            throw new PropertyNotWritableException();
        }
    }

    /**
     * Application, shared, environment and device objects come from the feature-context manager;
     * preference and EMM scopes come from their own singletons; the rest come from the current
     * feature context.
     */
    private static Scope getApplicationScope()
    {
        return EmbeddedFeatureContextManager.getInstance().getApplicationScope();
    }

    private static Object getSharedScope()
    {
        return EmbeddedFeatureContextManager.getInstance().getSharedScope();
    }

    private static Object getValidationScope()
    {
        return (EmbeddedFeatureContext.getInstance().getValidationScope());
    }

    private static Object getEnvironmentScope()
    {
        return (EmbeddedFeatureContextManager.getInstance().getEnvironment());
    }

    private static Object getDeviceScope()
    {
        return (EmbeddedFeatureContextManager.getInstance().getDeviceProperties());
    }

    private static Object getPreferenceScope()
    {
        return (PreferenceScope.getInstance());
    }

    private static Object getEMMAppConfigScope()
    {
        return EMMAppConfigScope.getInstance();
    }

    private static Object getFeatureElInterface()
    {
        return (EmbeddedFeatureContext.getInstance().getElInterface());
    }

    private static Scope getViewScope()
    {
        return EmbeddedFeatureContext.getInstance().getViewScope();
    }

    private static Scope getPageFlowScope()
    {
        return EmbeddedFeatureContext.getInstance().peekPageFlowScope();
    }

    private static Object getSecurityScope()
    {
        return EmbeddedFeatureContext.getInstance().getSecurityContext();
    }

    private static Object getBindingContainer()
    {
        return ((EmbeddedFeatureContext.getInstance().getBindingContext()).getCurrentBindingContainer());
    }

    private static Object getBindingContext()
    {
        return (EmbeddedFeatureContext.getInstance().getBindingContext());
    }

    private static Object getAdfBundle()
    {
        return EmbeddedFeatureContext.getInstance().getAdfBundle();
    }

    private Object resolveImplicitScopeManagedBean(String propertyName)
    {
        Object implicitResult = null;
        Scope scope = null;

        // The search order is view, then page flow, then application, and the first non-null hit
        // wins. For example, 'cart' present in both page-flow and application scope resolves to
        // the page-flow one.
        if (Utility.isNotEmpty(propertyName))
        {
            scope = getViewScope();

            implicitResult = scope.get(propertyName);
            if (implicitResult == null)
            {
                scope = getPageFlowScope();

                implicitResult = scope.get(propertyName);
                if (implicitResult == null)
                {
                    scope = getApplicationScope();
                    implicitResult = scope.get(propertyName);
                }
            }
        }

        if (implicitResult != null )
        {
            // scope holds the scope that produced the hit, so the path is, for example,
            // 'viewScope.cart' when getScopeName returns 'viewScope'. The event is built from that
            // scope, the bean name, null, and a map holding the path under '.weakref', and it is
            // enqueued for the active context id each time a bean is found.
            String weakRef = scope.getScopeName() + "." + propertyName;
            Map<String, String> mapForFqPath = new HashMap<String, String>();
            mapForFqPath.put(".weakref", weakRef);
            PropertyChangeEvent dataChangeEvent = new PropertyChangeEvent(scope, propertyName, null, mapForFqPath);
            EmbeddedFeatureContext.getInstance().getDataChangeManager().enqueue(
                    AdfmfJavaUtilities.getActiveContextId(), dataChangeEvent);
        }

        return implicitResult;
    }

}
