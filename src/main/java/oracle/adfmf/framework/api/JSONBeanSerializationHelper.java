package oracle.adfmf.framework.api;

import org.json.JSONObject;

/**
 * Turns an object into its JSON form: a JSONSerializable writes itself; maps, collections, arrays,
 * beans and plain values are wrapped by org.json.
 */
public class JSONBeanSerializationHelper
{
  public static Object toJSON(Object obj)
  {
    if (obj instanceof JSONSerializable)
    {
      return ((JSONSerializable) obj).toJSON();
    }
    return JSONObject.wrap(obj);
  }
}
