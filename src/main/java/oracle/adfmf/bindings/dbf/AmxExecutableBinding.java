package oracle.adfmf.bindings.dbf;

import javax.el.ValueExpression;

import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.metadata.page.ExecutableDefinition;

/**
 * Base for executable bindings. getIterator() and refresh() throw unless a subclass overrides
 * them.
 */
public class AmxExecutableBinding extends AmxControlBinding {
    protected ExecutableDefinition metadata;
    
    // cached expression for refresh condition
    protected ValueExpression refreshCondition = null;
    
    public AmxExecutableBinding(AmxBindingContainer container){
        super(container);
    }
    
    public BasicIterator getIterator(){
        throw new UnsupportedOperationException();
    }
    
    /**
     * Evaluate and return whether or not this executable binding's
     * refresh condition is satisfied. 
     * 
     * @return the result of evaluating the refresh condition 
     */
    protected boolean evalRefreshCondition() {
      // construct the ValueExpression needed to evaluate the refreshCondition
      if (refreshCondition == null) {
        // construct a String for creating a ValueExpression from the refresh-condition
        String refreshConditionStr = metadata.getRefreshCondition();
        // If no refresh-condition has been specified, provide a default value.
        if (refreshConditionStr == null) {
          refreshConditionStr = "#{true}";

        }
        refreshCondition =
          AdfmfJavaUtilities.getValueExpression(refreshConditionStr,
                                                Boolean.class);
      }
      // Evaluation is serialized with data changes through the global lock, which is released even
      // when evaluation throws.
      GlobalLocks.getLock(GlobalLocks.EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK);
      try {
        // The expression must yield a non-null Boolean, because the result is unboxed on return.
        return (Boolean) refreshCondition.getValue(AdfmfJavaUtilities.getELContext());
      } finally {
        GlobalLocks.releaseLock(GlobalLocks.EL_EVAL_AND_DATACHANGE_GLOBAL_LOCK);
      }
    }

    public void refresh(){
        throw new UnsupportedOperationException();
    }

}
