package oracle.adfmf.bindings.dbf;

/**
 * Marks an entry of a tree node definition as a plain attribute of the row.
 */
public class AmxTreeAttributeBinding
{
}
