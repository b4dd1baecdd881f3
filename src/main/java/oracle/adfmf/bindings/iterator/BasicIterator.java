package oracle.adfmf.bindings.iterator;

import oracle.adfmf.bindings.DataControl;

/**
 * Rows of a data provider with a current row, each row known by a key.
 */
public abstract class BasicIterator
{
  private final String _id;
  private final DataControl _dataControl;
  protected int _currentIndex = 0;

  protected BasicIterator(String id, DataControl dataControl)
  {
    _id = id;
    _dataControl = dataControl;
  }

  public String getId()
  {
    return _id;
  }

  public DataControl getDataControl()
  {
    return _dataControl;
  }

  public abstract void setDataProvider(Object dataProvider);

  /**
   * The row index of a key; throws IllegalArgumentException when no row has the key.
   */
  public abstract int getIndexFromKey(Object key);

  public abstract Object getProviderKey(Object row, int index);

  /**
   * Sets an attribute of the current row.
   */
  public abstract void setAttributeValue(String name, Object value);

  /**
   * Makes the key's row current and records the key as the data control's selected row for this
   * iterator.
   */
  public void setCurrentRowWithKey(Object key)
  {
    _currentIndex = getIndexFromKey(key);
    if (_dataControl != null)
    {
      _dataControl.setSelectedRowKeyForIterator(_id, new Object[] { key });
    }
  }
}
