package oracle.adfmf.framework.api;

/**
 * An object that writes its own JSON form.
 */
public interface JSONSerializable
{
  Object toJSON();
}
