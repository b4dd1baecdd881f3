package oracle.adfmf.java.beans;

import java.util.EventObject;

/**
 * A property of the source changed from the old to the new value.
 */
public class PropertyChangeEvent extends EventObject
{
  private final String _propertyName;
  private final Object _oldValue;
  private final Object _newValue;

  public PropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue)
  {
    super(source);
    _propertyName = propertyName;
    _oldValue = oldValue;
    _newValue = newValue;
  }

  public String getPropertyName()
  {
    return _propertyName;
  }

  public Object getOldValue()
  {
    return _oldValue;
  }

  public Object getNewValue()
  {
    return _newValue;
  }
}
