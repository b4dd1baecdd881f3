package oracle.adfmf.json;

/**
 * The framework's JSON object, on org.json. Objects nested in a parsed text are of this class too.
 */
public class JSONObject extends org.json.JSONObject
{
  public JSONObject()
  {
    super();
  }

  public JSONObject(String text)
  {
    super(text);
  }

  private JSONObject(org.json.JSONObject other)
  {
    super(other, org.json.JSONObject.getNames(other) == null ? new String[0] : org.json.JSONObject.getNames(other));
  }

  @Override
  public Object get(String key)
  {
    Object value = super.get(key);
    if (value instanceof org.json.JSONObject && !(value instanceof JSONObject))
    {
      value = new JSONObject((org.json.JSONObject) value);
      put(key, value);
    }
    return value;
  }
}
