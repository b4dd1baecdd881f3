/*
 * Composite EL resolver that keeps a dotted trail of the properties being resolved on the current
 * thread and logs that trail as a warning when a property cannot be found. Each of getType,
 * getValue, isReadOnly, setValue and invoke first appends its property to the path held by a
 * MafElContext, then delegates to the inherited resolver chain. On PropertyNotFoundException the
 * path is logged and cleared before the exception is rethrown. Only getValue may swallow the
 * exception, and only for map-like bases.
 */
package oracle.adfmf.framework.model;

import java.util.Map;
import java.util.logging.Level;

import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.PropertyNotFoundException;

import oracle.adfmf.framework.Scope;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Special base class for MAF's CompositeELResolver
 * that just extends CompositeELResolver and adds additional logic.
 */
public class DiagnosticCompositeELResolver extends CompositeELResolver {

    /**
     * Logging needs both a MafElContext and WARNING enabled, but the path is cleared for any
     * MafElContext whatever the log level, so the next expression starts fresh.
     */
    private void handleUnresolvedProperty(final ELContext elCtx) {
        if (elCtx instanceof MafElContext) {
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                Trace.logWarning(Utility.FrameworkLogger,
                                 DiagnosticCompositeELResolver.class,
                                 "handleUnresolvedProperty", "oracle.adfmf.resource.CDCInfoBundle",
                                 "ADF-MF-40060",
                                 new Object[] { ((MafElContext)elCtx).getCurrentELResolutionPath() });
            }

            ((MafElContext)elCtx).clearCurrentELResolutionPath();
        }
    }

    /**
     * Appending builds paths step by step: the composite first appends '.applicationScope',
     * MafElResolver replaces that with 'applicationScope', and the next lookup appends '.user',
     * giving 'applicationScope.user'.
     */
    private void updateCurrentELResolutionPath(final ELContext elCtx, final Object property) {
        if (elCtx instanceof MafElContext) {
            // A non-String property, such as a list index, appends its text. A null property
            // appends ".null".
            final String elResExt = "." + property;
            final boolean replace = false;
            ((MafElContext)elCtx).updateCurrentELResolutionPath(elResExt, replace);
        }
    }

    // getType(ELContext context, Object base, Object property)
    @Override
    public Class getType(final ELContext elCtx, final Object base, final Object property) {
        // The path is extended before delegating, so it already names the failing property when
        // the exception is handled.
        this.updateCurrentELResolutionPath(elCtx, property);
        try {
            return super.getType(elCtx, base, property);
        }
        catch (PropertyNotFoundException pnfe) {
            this.handleUnresolvedProperty(elCtx);
            throw pnfe;  // throw it
        }
    }

    // getValue(ELContext context, Object base, Object property)
    @Override
    public Object getValue(final ELContext elCtx, final Object base, final Object property) {
        this.updateCurrentELResolutionPath(elCtx, property);
        try {
            return super.getValue(elCtx, base, property);
        } catch (PropertyNotFoundException pnfe) {
            
            // A missing key is tolerated for a Scope that reports missing keys as resolvable, and
            // for any Map. Such lookups return null instead of failing, and the path is neither
            // logged nor cleared.
            boolean isResolvable = false;
            
            if( base instanceof Scope )
            {
                Scope scope = (Scope) base;
                if( scope.isMissingKeyResolvable() )
                {
                    isResolvable = true;
                }
            }
            else if( base instanceof Map )
            {
                isResolvable = true;
            }

            if( isResolvable )
            {
                // Marking the property resolved makes the null an answer rather than an unresolved
                // property, so evaluation does not fail.
                elCtx.setPropertyResolved(true);
                return null;
            }
            

            this.handleUnresolvedProperty(elCtx);
            throw pnfe;
        }
    }

    /**
     * Evaluates the expression relative to the provided context, and returns
     * {@code true} if a call to <code>setValue</code> will always fail.
     */
    @Override
    public boolean isReadOnly(final ELContext elCtx, final Object base, final Object property) {
        this.updateCurrentELResolutionPath(elCtx, property);

        try {
            return super.isReadOnly(elCtx, base, property);
        }
        catch(PropertyNotFoundException pnfe) {
            this.handleUnresolvedProperty(elCtx);
            throw pnfe;
        }
    }


    @Override
    public void setValue(final ELContext elCtx, final Object base, final Object property,
                         final Object value) {
        this.updateCurrentELResolutionPath(elCtx, property);

        try {
            super.setValue(elCtx, base, property, value);
        }
        catch (PropertyNotFoundException pnfe) {
            this.handleUnresolvedProperty(elCtx);
            throw pnfe;
        }
    }


    @Override
    public Object invoke(final ELContext elCtx, 
                         final Object base, 
                         final Object method,
                         final Class[] paramTypes, 
                         final Object[] params) {
        // The method name is appended to the path the same way a property is.
        this.updateCurrentELResolutionPath(elCtx, method);

        try {
            return super.invoke(elCtx, base, method, paramTypes, params);
        }
        catch (PropertyNotFoundException pnfe) {
            this.handleUnresolvedProperty(elCtx);
            throw pnfe;
        }
    }

}
