package oracle.adfmf.bindings;

import oracle.adfmf.bindings.dbf.AmxBindingContext;

/**
 * A data control: runs operations for bindings and keeps each iterator's selected row.
 */
public interface DataControl
{
  String getName();

  /**
   * Runs the binding's operation; false when the data control has no such operation. What the
   * operation throws is thrown on.
   */
  boolean invokeOperation(AmxBindingContext bindingContext, OperationBinding operationBinding) throws Exception;

  Object[] getSelectedRowKeyForIterator(String iteratorId);

  void setSelectedRowKeyForIterator(String iteratorId, Object[] rowKey);
}
