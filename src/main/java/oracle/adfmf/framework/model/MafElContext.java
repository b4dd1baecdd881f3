/*
 * EL context for MAF expression evaluation: each instance builds a fixed resolver chain, exposes a
 * function mapper that resolves nothing, and hands out the feature context's variable mapper when
 * one exists. Per-thread evaluation state lives in a static ThreadLocal shared by all instances:
 * whether a set is being resolved, the current expression text, and the diagnostic resolution
 * path. Two contexts on the same thread therefore see the same state, while different threads stay
 * separate. The volatile-expression methods record or test the thread's current expression in the
 * feature context's set.
 */
package oracle.adfmf.framework.model;

import de.odysseus.el.ExpressionFactoryImpl;

import java.lang.reflect.Method;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.FunctionMapper;
import javax.el.ListELResolver;
import javax.el.ResourceBundleELResolver;
import javax.el.ValueExpression;
import javax.el.VariableMapper;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.util.Utility;

public class MafElContext extends ELContext
{
    /**
     * Each thread gets its own state on first access, starting with no set in progress, a null
     * expression and an empty path.
     */
    private static final ThreadLocal<MafElContextState> _mafElContextState = new ThreadLocal<MafElContextState>()
    {
        @Override
        protected MafElContextState initialValue()
        {
            return new MafElContextState();
        }
    };

    private ELResolver _elResolver = null;
    /**
     * Fallback mapper used when no feature context is active.
     */
    private VariableMapper _noOpVariables = new NoOpVariableMapper();
    private FunctionMapper _functions = new MafFunctions();
    /**
     * Each context creates its own factory instance.
     */
    private ExpressionFactory _expressionFactory = new ExpressionFactoryImpl();


    public MafElContext()
    {
        createElResolver();
    }

    public ELResolver getELResolver()
    {
        return _elResolver;
    }

    public FunctionMapper getFunctionMapper()
    {
        return _functions;
    }

    public VariableMapper getVariableMapper()
    {
        // use the feature context's mapper when one is available
        VariableMapper variableMapper= _noOpVariables;

        // Looked up on every call rather than cached, so the mapper follows whatever
        // EmbeddedFeatureContext.getInstance returns at that moment.
        EmbeddedFeatureContext efc = EmbeddedFeatureContext.getInstance();
        if( efc != null )
        {
            variableMapper = efc.getVariableMapper();
        }

        return variableMapper;
    }

    public ExpressionFactory getExpressionFactory()
    {
        return _expressionFactory;
    }

    /**
     * @return whether a set is currently being resolved on this thread
     */
    public boolean isResolvingSetValue()
    {
        return _mafElContextState.get().isResolvingSetValue();
    }

    public void setResolvingSetValue(boolean resolvingSetValue)
    {
        _mafElContextState.get().setResolvingSetValue(resolvingSetValue);
    }

    public String getCurrentExpression()
    {
        return _mafElContextState.get().getCurrentExpressionString();
    }

    public void setCurrentExpression(String currentExpression)
    {
        _mafElContextState.get().setCurrentExpressionString(currentExpression);
    }

    /**
     * Mark the current EL expression as being volatile.  The current expression is kept per thread.
     */
    public void registerCurrentExpressionAsVolatile()
    {
        final String expression = _mafElContextState.get().getCurrentExpressionString();
        // A null or empty expression is skipped, so no blank entry enters the volatile set.
        if (Utility.isNotEmpty(expression))
        {
            EmbeddedFeatureContext.getInstance().getVolatileExpressions().add(expression);
        }
    }

    public boolean isCurrentExpressionVolatile()
    {
        String expression = _mafElContextState.get().getCurrentExpressionString();
        // Without a current expression the answer is false, and the feature context is not
        // consulted.
        if (Utility.isEmpty(expression))
        {
            return false;
        }
        else
        {
            return EmbeddedFeatureContext.getInstance().getVolatileExpressions().contains(expression);
        }
    }

    /**
     * @return the current EL resolution path
     */
    public String getCurrentELResolutionPath()
    {
        return _mafElContextState.get().getElResolutionPath();
    }

    /**
     * Cleans the current EL resolution path
     */
    public void clearCurrentELResolutionPath()
    {
        // Resets to the empty string of the initial state, so later appends start a new path.
        _mafElContextState.get().setElResolutionPath("");
    }

    /**
     * Updates the current EL resolution path
     *
     * @param elResExt the EL resolution extension to add
     * @param replace true to replace the path with the extension
     * @return the current EL resolution path
     */
    public String updateCurrentELResolutionPath(final String elResExt, final boolean replace)
    {
        return(_mafElContextState.get().updateELResolutionPath(elResExt, replace));
    }

    private void createElResolver()
    {
        // The composite tries resolvers in the order added and stops at the first that marks the
        // property resolved. The standard array, list, resource-bundle and bean resolvers ignore a
        // null base, so bare top-level names fall through to MafElResolver, which is added last.
        // The array, list and bean resolvers are created with read-only false, so they allow
        // writes.
        DiagnosticCompositeELResolver compositeELResolver = new DiagnosticCompositeELResolver();
        compositeELResolver.add(new ArrayELResolver(false));
        compositeELResolver.add(new ListELResolver(false));
        compositeELResolver.add(new AdfMapELResolver(false));
        compositeELResolver.add(new ResourceBundleELResolver());
        compositeELResolver.add(new BeanELResolver(false));
        compositeELResolver.add(new MafElResolver());

        _elResolver = compositeELResolver;
    }
    
    /**
     * Mutable holder for one thread's evaluation state. It is created only by the ThreadLocal's
     * initialValue and reached only through it.
     */
    private static final class MafElContextState
    {
        private boolean _resolvingSetValue = false;
        private String _currentExpressionString = null;
        private String _elResolutionPath = "";

        public MafElContextState()
        {
        }

        public void setResolvingSetValue(boolean resolvingSetValue)
        {
            _resolvingSetValue = resolvingSetValue;
        }

        public boolean isResolvingSetValue()
        {
            return _resolvingSetValue;
        }

        public void setCurrentExpressionString(String currentExpressionString)
        {
            _currentExpressionString = currentExpressionString;
        }

        public String getCurrentExpressionString()
        {
            return _currentExpressionString;
        }

        public void setElResolutionPath(String _elResolutionPath)
        {
            this._elResolutionPath = _elResolutionPath;
        }

        public String getElResolutionPath()
        {
            return _elResolutionPath;
        }

        /**
         * Updates the current EL resolution path
         *
         * @param elResExt the EL resolution extension to add
         * @param replace true to replace the path with the extension
         * @return the current EL resolution path
         */
        public String updateELResolutionPath(final String elResExt, final boolean replace)
        {
            // Example: with path 'applicationScope' and extension '.user', appending gives
            // 'applicationScope.user'; with replace true and 'viewScope', the path becomes
            // 'viewScope'.
            if (replace)
            {
                _elResolutionPath = elResExt;
            }
            else
            {
                _elResolutionPath = _elResolutionPath + elResExt;
            }

            return _elResolutionPath;
        }
    }

    private static class MafFunctions extends FunctionMapper
    {
        public Method resolveFunction(String prefix, String localName)
        {
            return null;  // no support for functions
        }
    }

    private static class NoOpVariableMapper extends VariableMapper
    {
        @Override
        public ValueExpression resolveVariable(String name)
        {
            return null;  // no support for variables
        }

        @Override
        public ValueExpression setVariable(String name, ValueExpression expression)
        {
            return null; // no support for variables
        }
    }
}
