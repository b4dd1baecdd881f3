package oracle.adfmf.bindings;

/**
 * One declared parameter of an operation: its name, type name and value (an EL string or a literal).
 */
public interface OperationParameter
{
  String getName();

  String getTypeName();

  Object getValue();
}
