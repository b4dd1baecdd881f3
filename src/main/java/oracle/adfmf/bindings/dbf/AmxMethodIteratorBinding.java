package oracle.adfmf.bindings.dbf;

import java.util.logging.Level;

import javax.el.PropertyNotFoundException;

import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.metadata.page.MethodIteratorDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

public class AmxMethodIteratorBinding extends AmxIteratorBinding {

    private AmxMethodActionBinding methodAction  =   null;

    /**
     * Constructs a new {@code AmxMethodIteratorBinding} object.
     *
     * @param xmlDef        this is the metadata for the binding defined as
     *                      an XML Any definition.
     * @param bindingContainer The binding container that this binding
     *          will be available under.  This binding becomes an
     *          entry into the binding containers hash map for easy
     *          retrieval using the binding EL.
     *
     * @see AmxBindingContext
     */
    public AmxMethodIteratorBinding(XmlAnyDefinition xmlDef, AmxBindingContainer bindingContainer) {
        super(bindingContainer);
        this.metadata = new MethodIteratorDefinition(xmlDef);
    }

    /**
     * Resolved lazily and cached. The action's name is the text before the first '.' of the binds
     * path, e.g. "getEmp.result" gives "getEmp". A failed lookup is not cached, so the next call
     * tries again.
     */
    protected AmxMethodActionBinding getMethodAction() {
        if(methodAction == null){
          try {
            String bindsPath = ((MethodIteratorDefinition)this.metadata).getBinds();
            methodAction = (AmxMethodActionBinding)this.getContainer().get(bindsPath.substring(0, bindsPath.indexOf('.')));
          } catch (PropertyNotFoundException e) {
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
              Trace.logWarning(Utility.FrameworkLogger, AmxMethodIteratorBinding.class, "getMethodAction", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40118", new Object[] {((MethodIteratorDefinition)this.metadata).getId()});
            }
            return null;
          }
        }
        return this.methodAction;
    }


    protected BasicIterator loadBasicIterator() {
        BasicIterator basicIter = super.loadBasicIterator();

        AmxMethodActionBinding methodAction = this.getMethodAction();
        if (methodAction == null) {
            return basicIter;
        }

        //This should fetch only if we need to fetch
        if (evalRefreshCondition()) {
            // getResult may run the method when no return expression exists, so this fetch is
            // guarded by the refresh condition.
            basicIter.setDataProvider(methodAction.getResult());
        }

        //Place this iterator into a list on the method action
        // so that any execution of the method action can
        // refresh the iterator by passing in the result of
        // the execute
        methodAction.addBoundResultIterator(this);

        return basicIter;
    }

    protected void updateProvider(Object dataProvider) {
        if (evalRefreshCondition()) {
            BasicIterator iter = this.getIterator();
            if (iter != null) {
                iter.setDataProvider(dataProvider);

                // Listeners are notified after the new provider is set, so they see the updated
                // data.
                if (iter instanceof ProviderChangeListener) {
                    ProviderChangeEvent event = new ProviderChangeEvent("update", ((MethodIteratorDefinition)this.metadata).getBinds(), null, dataProvider);
                    ((ProviderChangeListener)iter).providerChange(event);
                }

            }
        }
    }

    /**
     * A refresh value of 0 with no resolved method action returns early, so no lookup and no
     * execute happen. Otherwise it executes only when the refresh condition holds.
     */
    public void refresh() {
        //If the refresh value is 0 and the method action
        //has not been initialized, then this is a no-op
        if (((MethodIteratorDefinition)this.metadata).getRefreshIntValue() == 0 &&  this.methodAction == null ) {
            return;
        }

        if (evalRefreshCondition()) {
            AmxMethodActionBinding methodAction = this.getMethodAction();
            if (methodAction != null) {
                methodAction.execute();
            }
        }
    }


}
