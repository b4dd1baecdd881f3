/*
 * Deprecated MafElContext subclass that keeps a named-variable API: it stores and reads
 * ValueExpressions through the inherited variable mapper while holding the global EL-evaluation
 * and data-change lock, and falls back to MAF top-level objects when a variable yields null.
 * Because getParent returns null, getDepth returns zero.
 */
package oracle.adfmf.framework.model;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;

import oracle.adfmf.locks.GlobalLocks;

@Deprecated
public class AdfELContext extends MafElContext {

    public AdfELContext(AdfELContext ctx)
    {
    }

    public AdfELContext()
    {
    }

    @Deprecated
    public void release()
    {
    }

    public AdfELContext getParent()
    {
        return null;
    }

    @Deprecated
    public int getDepth()
    {
        AdfELContext p = getParent();
        int d = 0;

        for(; p != null; p = p.getParent())
        {
            d++;
        }

        return d;
    }

    @Deprecated
    public ValueExpression setVariable(String name, ValueExpression value)
    {
        GlobalLocks.getLock(GlobalLocks.EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK);
        try
        {
            // When no feature context is active, the inherited mapper is a no-op, so nothing is
            // stored and null is returned.
            return getVariableMapper().setVariable(name, value);
        }
        finally
        {
            GlobalLocks.releaseLock(GlobalLocks.EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK);
        }
    }

    @Deprecated
    public void setVariable( String name, Object value, Class valueType )
    {
        ExpressionFactory ef =
            getExpressionFactory();
        ValueExpression ve =
            ef.createValueExpression(value, valueType);
        // Wraps the value in an expression and delegates to the overload above, which takes the
        // lock.
        setVariable(name, ve);
    }

    @Deprecated
    public Object evaluateVariable(String name)
    {
        GlobalLocks.getLock(GlobalLocks.EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK);
        Object value = null;
        try
        {
            ValueExpression ve = getVariableMapper().resolveVariable(name);
            if( ve != null )
            {
                value = ve.getValue(this);
            }

            // An unmapped name and a variable that evaluates to null both reach the fallback, so
            // 'applicationScope' with no mapped variable returns the application scope.
            if( value == null )
            {
                // fall back to the MAF top level objects
                value = MafElResolver.legacyEvaluateVariable(name);
            }
        }
        finally
        {
            GlobalLocks.releaseLock(GlobalLocks.EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK);
        }

        return value;
    }
}
