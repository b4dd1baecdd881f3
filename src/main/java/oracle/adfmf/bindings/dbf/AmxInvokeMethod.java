/*
 * Holds a method operation's parameters, target instance and last result, and, when a return name
 * is given, writes each result through an EL expression built from that name. The expression is
 * keyed by data control, method and return name and cached in the binding context, so instances
 * sharing that key reuse one expression, which getReturnExpression reads back. Any failure while
 * mapping the result is logged at INFO and not rethrown.
 */
package oracle.adfmf.bindings.dbf;

import java.util.logging.Level;

import javax.el.ValueExpression;

import oracle.adfmf.bindings.OperationParameter;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

public class AmxInvokeMethod extends AmxOperationInfo {
    private final OperationParameter[] parameters;
    private Object invokeInstance = null;
    private Object result = null;
    private String returnExpressionKey = null;
    
    public AmxInvokeMethod(String dcName, String methodName, String returnName, OperationParameter[] params) {
        super(dcName, methodName, returnName);
        this.parameters = params;
        // With an empty or null return name, returnExpressionKey stays null, so setResult only
        // stores the field and getReturnExpression passes a null key to the binding context.
        if (Utility.isNotEmpty(returnName)) {
            //
            // Key for the cached expression of the return name
            //
            returnExpressionKey = dcName + "." + methodName + "." + returnName;
        }
    }
    
    public OperationParameter[] getParameters() {
        return parameters;
    }
    
    public Object getInvokeInstance() {
        return invokeInstance;
    }

    public void setInvokeInstance(Object invokeInstance) {
        this.invokeInstance = invokeInstance;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        // Assigned before the try block, so the result is kept even when writing it to the return
        // expression fails.
        this.result = result;
        try {
            if (returnExpressionKey != null) {
                AmxBindingContext ctx = EmbeddedFeatureContext.getInstance().getBindingContext();
                ValueExpression returnVE = (ValueExpression) ctx.get(returnExpressionKey);
                if (returnVE == null) {
                    //
                    // Create a new expression to save for later invocation
                    //
                    returnVE = createReturnExpression(getReturnName());
                    // Cached under the shared key so later setResult calls skip building the
                    // expression again.
                    ctx.put(returnExpressionKey, returnVE);
                }
                // The global lock is held only around setValue and released in finally, even if
                // setValue throws.
                GlobalLocks.getLock(GlobalLocks.EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK);
                try {
                    returnVE.setValue(AdfmfJavaUtilities.getELContext(), result);
                }
                finally {
                    GlobalLocks.releaseLock(GlobalLocks.EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK);
                }
            }
        }
        catch (Exception ex) {
            if (Utility.FrameworkLogger.isLoggable(Level.INFO))
            {
                Trace.logInfo(Utility.FrameworkLogger,
                              AmxInvokeMethod.class,
                              "setResult",
                              "There was a problem mapping the method result to the return name for {0}",
                              new Object[] {getReturnName()});
            }
        }
    }

    private ValueExpression createReturnExpression(String rn) {
        // For example, return name "pageFlowScope.res" becomes "${pageFlowScope.res}"; a name that
        // is already an expression is used unchanged.
        if (!AdfmfJavaUtilities.isEvaluationExpression(rn)) {
            rn = "${" + rn + "}";
        }
        return AdfmfJavaUtilities.getValueExpression(rn, Object.class);
    }
    
    public ValueExpression getReturnExpression() {
        return (ValueExpression) EmbeddedFeatureContext.getInstance().getBindingContext().get(returnExpressionKey);
    }
}
