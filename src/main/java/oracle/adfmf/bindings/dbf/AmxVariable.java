/*
 * Holds a named, typed value as an EL value expression: the constructor compiles a String as an
 * expression, wraps any other non-null value as a literal expression, and keeps no expression for
 * null. Reading evaluates that expression under the global EL lock, reads through a nested
 * AmxVariable, and coerces the result to the declared type, which is loaded once and cached.
 */
package oracle.adfmf.bindings.dbf;

import java.util.logging.Level;

import javax.el.ValueExpression;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.api.Model;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Named, typed value backed by an EL value expression.
 */
public class AmxVariable {
    private final String name;
    private final String type;
    private Class        clazz     = null;
    private ValueExpression      valueEx   = null;


    public AmxVariable(String name, String type, Object value) {
        this.name = name;
        // A null type falls back to java.lang.Object, so class loading always has a name to
        // resolve.
        this.type = type == null ? "java.lang.Object" : type;
        // A string value is treated as an expression, anything else as an immediate value
        MafElContext elContext = this.getELContext();

        if (value instanceof String){
            String expression = (String)value;
            valueEx =
                    elContext.getExpressionFactory().createValueExpression(elContext, expression, Object.class);
        }else {
            setValue(value);
        }
    }

    private Class getClassObjForDeclaredType() {
        // After a failed load clazz holds Object.class, so the lookup and the severe log happen at
        // most once per variable.
        if (this.clazz == null) {
            try {
                clazz = Model.loadClassObj(type);
            } catch (ClassNotFoundException e) {
                // Best effort: fall back to Object
                this.clazz = Object.class;
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                     Trace.logSevere(Utility.FrameworkLogger, AmxVariable.class, "getClassObjForDeclaredType", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11077", new Object[]{type, valueEx != null ? valueEx.getExpressionString() : null});
                }
            }
        }
        return clazz;
    }

    public String getName() {
        return name;
    }

    public Class getType() {
        return getClassObjForDeclaredType();
    }

    public Object getValue() {
        if (this.valueEx != null) {

            // The lock is taken before the try, and the finally releases it even when evaluation
            // throws.
            GlobalLocks.getLock(GlobalLocks.EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK);
            Object evaluatedValue = null;
            try {
                evaluatedValue = this.valueEx.getValue(this.getELContext());
            } finally {
                GlobalLocks.releaseLock(GlobalLocks.EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK);
            }
           
            // A nested AmxVariable is read through its own getValue, so its declared type applies,
            // not this one's.
            if (evaluatedValue instanceof AmxVariable){
                return ((AmxVariable)evaluatedValue).getValue();
            }

            return EmbeddedUtility.coerce(this.getClassObjForDeclaredType(), evaluatedValue);
        }
        // Reached when there is no expression: a null value yields null without coercion.
        return null;
    }

    public void setValue(Object value) {

        // Unlike the constructor, a String passed here becomes a literal, not an expression.
        if (value != null) {
            this.valueEx =
                    getELContext().getExpressionFactory().createValueExpression(value, Object.class);
        } else {
            this.valueEx = null;
        }
        
    }

    private final MafElContext getELContext(){
      return EmbeddedFeatureContextManager.getInstance().getMafELContext();
    }
}
