package oracle.adfmf.bindings.dbf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;

import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.OperationBinding;
import oracle.adfmf.bindings.OperationInfo;
import oracle.adfmf.bindings.OperationParameter;
import oracle.adfmf.dc.GenericJavaBeanDataControlAdapter;
import oracle.adfmf.dc.bean.ConcreteJavaBeanObjectBase;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.metadata.page.MethodActionDefinition;
import oracle.adfmf.metadata.page.NamedDataDefinition;
import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericTypeIteratorAdapter;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * Method Action Binding allows invocation of a method on an instance.
 */
public class AmxMethodActionBinding extends AmxControlBinding implements OperationBinding {
    /**
     * Metadata and invoke info are fixed at construction; only the invoke instance and the bound
     * iterator list change afterwards.
     */
    private final MethodActionDefinition metadata;
    private final AmxInvokeMethod opInfo;
    private static final String RETURN_SUFFIX = "_Return";
  
    private List resultIteratorsList = new ArrayList();

    /**
     * Constructs a new {@code AmxMethodActionBinding} object.
     * 
     * @param xmlDef this is the metadata for the binding defined as
     *          an XML Any definition.
     * @param bindingContainer The binding container that this binding
     *          will be available under.  This binding becomes an
     *          entry into the binding containers hash map for easy
     *          retrieval using the binding EL.
     * @see AmxBindingContext
     */
    public AmxMethodActionBinding(XmlAnyDefinition xmlDef, AmxBindingContainer bindingContainer) {
        super(bindingContainer);
        metadata = new MethodActionDefinition(xmlDef);

        // Build operation info from actionDef
        OperationParameter[] parameters = new OperationParameter[metadata.getNamedDataDefinitions().size()];
        // Parameters fill the array in the order the metadata lists its named data definitions, so
        // invocation order follows that order.
        Iterator namedDefinitions = metadata.getNamedDataDefinitions().iterator();
        int i = 0;
        while (namedDefinitions.hasNext()) {
            NamedDataDefinition namedDef = new NamedDataDefinition((XmlAnyDefinition)namedDefinitions.next());
            parameters[i] = new AmxOperationParameter(namedDef.getNDName(), namedDef.getNDType(), namedDef.getNDValue());
            i++;
        }

        // Create Invoker Object
        opInfo =
                new AmxInvokeMethod(metadata.getDataControl() + "." + getInstanceName(), getMethodName(), getReturnName(), parameters);
    }
    
    public Object getId(){
        return this.metadata.getId();
    }

    public String getInstanceName() {
        return this.metadata.getInstanceName();
    }

    public String getMethodName() {

        return this.metadata.getMethodName();
    }

    public String getReturnName() {

        return this.metadata.getReturnName();
    }

    private DataControl getDataControl() {
        return getDataControl(metadata.getDataControl());
    }

    /**
     * Resolves the object the method runs on, freshly on each execute. Checked in order: data
     * control wrapped provider, then the iterator's provider, then an EL lookup of the instance
     * name.
     */
    private Object getInstance() {
        Object instance = null;
        
        // If this binding does not refer to a local instance, then apply the method
        // to the data control level wrapped data provider.  If it refers to a local
        // instance, then apply the method to the local variable associated with the
        // result iterator otherwise apply it to the instance variable 
        if (!metadata.isLocalObjectReference()) {
            // access the data control level instance
            instance = ((GenericJavaBeanDataControlAdapter) getDataControl()).getWrappedDataProvider();
        } else if (metadata.getIterBinding() != null) {
            // access the instance bound to the iterator
            GenericTypeIteratorAdapter git =
                (GenericTypeIteratorAdapter) getExecutable(metadata.getIterBinding()).getIterator();
            instance = git.getWrappedDataProvider();
        } else {
            // access the instance defined at the value expression in the metadata
            String instanceName = metadata.getInstanceName();
            
            // A bare name is wrapped so it evaluates as EL, e.g. "bean.item" becomes
            // "${bean.item}".
            if (!AdfmfJavaUtilities.isEvaluationExpression(instanceName)) {
                instanceName = "${" + instanceName + "}";
            }
            instance = AdfmfJavaUtilities.getELValue(instanceName);
                     // A plain object is wrapped as a GenericType so the invoke path can treat it
                     // like other providers; a null lookup stays null.
                     if (instance != null && !(instance instanceof GenericType)) {
                        instance =
                            ConcreteJavaBeanObjectBase.newInstance(null, instance.getClass(), instance); //local instance
            }
        }
        return instance;
    }

    public boolean getEnabled() {
        return true;
    }

    public Object getExecute() {
        return execute();
    }

    public XmlAnyDefinition getMetadataDefinition() {
        return metadata;
    }

    public boolean isOperationEnabled() {
        return true;
    }

    public void getExecute(ActionEvent eventObj) {
        execute();
    }

    public void execute(ActionEvent eventObj) {
        execute();
    }

    public Object execute() {
        // An expression that invokes execute must not be cached
        MafElContext cntx = EmbeddedFeatureContextManager.getInstance().getMafELContext();
        String currentEL = cntx.getCurrentExpression();
        // Marks the current expression volatile so it is evaluated each time rather than cached.
        // The match needs "execute" after the first character.
        if (currentEL != null && currentEL.indexOf("execute") > 0) {
            cntx.registerCurrentExpressionAsVolatile();
        }
    
        Monitor monitor = null;
        // The monitor exists only when performance capture is at INFO, hence the null checks
        // below.
        if (Utility.PerformanceMonitorCaptured.isLoggable(Level.INFO)) {
            /*
             * Use user space category.
             */
            monitor =
                    MonitorFactory.getInstance().getMonitor("Execute action binding", getInstanceName(), Level.INFO,
                                                            "UserSpace");
        }
        try {
            if (monitor != null) {
                monitor.start();
            }
            // The instance must be set on opInfo before invokeOperation, which receives this
            // binding and its operation info.
            AmxBindingContext bindingCx = this.getContainer().getBindingContext();
            Object instance = getInstance();
            opInfo.setInvokeInstance(instance);
            // Execute the instance method
            if (getDataControl().invokeOperation(bindingCx, this)) {
                // Propagate the result to the bound iterators and variables
                Object operationResult = opInfo.getResult();
                // Bound iterators and the return variable are updated before the result is handed
                // back.
                updateResult(operationResult);
                return operationResult;
            } else if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                // invokeOperation returned false: a warning is logged and execution falls through
                // to return null.
                Trace.logWarning(Utility.FrameworkLogger, AmxMethodActionBinding.class, "execute", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40068", new Object[] {
                                     getDataControl().getName(), getMethodName() });
            }
        } catch (AdfException ae) {
            // AdfException passes through unchanged, so it is not wrapped a second time below.
            throw ae;
        } catch (Throwable th) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, AmxMethodActionBinding.class, "execute", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11078", new Object[] {
                                    th.getClass().getName() });
                Trace.log(Utility.FrameworkLogger, Level.FINE, AmxMethodActionBinding.class, "execute", "Original Exception message: {0}", new Object[] {th.getMessage()});
            }
            // Any other Throwable, Errors included, reaches the caller as an AdfException.
            throw new AdfException(th, "ERROR");
        }  finally {
            if (monitor != null) {
                // Recorded in finally, so failed executions are timed too.
                monitor.addObservation();
            }
        }     
        // Reached only when the data control reported the operation was not invoked.
        return null;
    }

    public OperationInfo getOperationInfo() {
        return opInfo;
    }

    /**
     * Evaluates each declared parameter now and maps name to value. An ELException delivered as a
     * value is thrown instead. A repeated name keeps the last value.
     */
    public Map getParamsMap() throws ELException {
        Map m = new HashMap();

        OperationParameter[] params = opInfo.getParameters();
        for (int i = 0; i < params.length; i++) {
            OperationParameter op = params[i];
            AmxVariable var = new AmxVariable(op.getName(), op.getTypeName(), op.getValue());
            Object exVal;
            // put method parameter variable into parameter map
          
            if ((exVal = var.getValue()) instanceof ELException) {
                throw (ELException)exVal;
            }

            m.put(var.getName(), exVal);
            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                log(Level.FINE, "getParamsMap", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11005", new Object[] {
                    exVal == null ? "null" : exVal });
            }
        }
        return m;
    }

    /**
     * A binding requires a reference to the actual root object bound by the result
     * iterator.  Doesn't always happen that the root result object is the same result
     * returned by this binding object in cases such as IteratorBinding that involve
     * some sort of data macro node/filtering.  So maintain a list of iterator bindings
     * that should be updated when the method execute is invoked
     * @param iter method iterator binding object
     */
    void addBoundResultIterator(AmxMethodIteratorBinding iter) {
        this.resultIteratorsList.add(iter);
    }

    /**
     * With a return expression the stored result is read; without one, reading the result runs the
     * method.
     */
    public Object getResult() {
        ValueExpression valueExpr = opInfo.getReturnExpression();
        if (valueExpr != null) {
          
            // EL evaluation runs under the shared evaluation lock, released in finally even if
            // evaluation throws.
            GlobalLocks.getLock(GlobalLocks.EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK);
            try {
                ELContext elCntx = AdfmfJavaUtilities.getELContext();
                return valueExpr.getValue(elCntx);
            } finally {
                GlobalLocks.releaseLock(GlobalLocks.EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK);
            }
           
        }
        return execute();
    }

    /**
     * A null result takes both paths, since either kind of method may return null. A result that
     * is neither a GenericType nor a standard type updates neither.
     */
    private void updateResult(Object operationResult) {
        //Need to update if operations result is a GenericType or if the result
        // is null, since methods whose return type is a GenericType could
        // return a null value.
        if (operationResult == null || operationResult instanceof GenericType) {
            //Refresh any method iterators that are bound to this method action.
            updateMethodIteratorBackedResult(operationResult);
        }
        //Need to update if operations result is a standard type or if the result
        //is null, since a method returning a standard type may still
        //return null.
        if (operationResult == null || Utility.isStandardType(operationResult.getClass())) {
            //Store the result into the "return" variable of the variable
            //iterator, if there is one.
            updateVariableIteratorBackedResult(operationResult);
        }
    }

    private void updateMethodIteratorBackedResult(Object operationResult) {
        Iterator iter = resultIteratorsList.iterator();
        while (iter.hasNext()) {
            ((AmxMethodIteratorBinding)iter.next()).updateProvider(operationResult);
        }

    }

    private void updateVariableIteratorBackedResult(Object operationResult) {
        AmxVariableIteratorBinding varIter = null;
        try {
            // A container without a "variables" entry only logs a warning; varIter stays null and
            // the result is not stored.
            varIter = (AmxVariableIteratorBinding)getContainer().get("variables");
        } catch (PropertyNotFoundException pne) {
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                Trace.logWarning(Utility.FrameworkLogger, AmxMethodActionBinding.class, "updateVariableIteratorBackedResult", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40112", new Object[] {
                                     getContainer().getName() });
            }
        }

        boolean updated = false;
        // Return variable is the binding id plus "_Return", e.g. id "getEmp" gives
        // "getEmp_Return".
        String returnName = this.getId() + RETURN_SUFFIX;
        if (varIter != null && varIter.variableExists(returnName)) {
            varIter.getIterator().setAttributeValue(returnName, operationResult);
            updated = true;
        }
        // Warns only when a return name is configured but no matching variable received the
        // result.
        if (!updated && Utility.isNotEmpty(getReturnName())) {
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                Trace.logWarning(Utility.FrameworkLogger, AmxMethodActionBinding.class, "updateVariableIteratorBackedResult", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40113", new Object[] {
                                     returnName, getContainer().getName() });
            }
        }        
    }
}
