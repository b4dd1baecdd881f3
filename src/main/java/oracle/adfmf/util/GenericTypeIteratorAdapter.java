/*
 * Holds a snapshot of a data provider's rows as GenericTypes, rebuilt on each setDataProvider, and
 * maps each row index to its text key and back. Attribute writes go to the row at an index, or to
 * the current index inherited from BasicIterator. As a provider change listener, it queues each
 * event with the data change manager of the current feature context.
 */
package oracle.adfmf.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.dc.JavaBeanObject;
import oracle.adfmf.dc.bean.ConcreteJavaBeanObjectBase;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;

/**
 * An iterator over a data provider's rows as GenericTypes. Row keys are the rows' indexes as text.
 */
public class GenericTypeIteratorAdapter extends BasicIterator implements ProviderChangeListener
{
  private Object _dataProvider;
  /**
   * Starts empty, so getRowCount is 0 before any provider is set.
   */
  private List<GenericType> _rows = new ArrayList<GenericType>();

  public GenericTypeIteratorAdapter(String id, DataControl dataControl)
  {
    super(id, dataControl);
  }

  /**
   * The rows are the elements of a provider that is (or wraps) an array or a collection, otherwise
   * the provider alone; plain objects are wrapped as GenericTypes.
   */
  public void setDataProvider(Object dataProvider)
  {
    _dataProvider = dataProvider;
    List<GenericType> rows = new ArrayList<GenericType>();
    // A JavaBeanObject is unwrapped to its instance, so a bean holding a list yields the list's
    // elements as rows.
    Object data = dataProvider instanceof JavaBeanObject ? ((JavaBeanObject) dataProvider).getInstance() : dataProvider;
    if (data instanceof Collection)
    {
      // Collections become arrays so one reflective loop serves both; a List of three beans gives
      // rows 0, 1 and 2.
      data = ((Collection) data).toArray();
    }
    if (data != null && data.getClass().isArray())
    {
      for (int i = 0; i < Array.getLength(data); i++)
      {
        rows.add(toGenericType(Array.get(data, i)));
      }
    }
    else if (dataProvider != null)
    {
      // A provider that is not an array or collection becomes the only row as it is, not its
      // unwrapped instance; a null provider gives no rows.
      rows.add(toGenericType(dataProvider));
    }
    _rows = rows;
    // A current index past the new rows resets to 0: index 5 with 3 new rows becomes 0. Index 0 is
    // kept even when there are no rows.
    if (_currentIndex >= rows.size())
    {
      _currentIndex = 0;
    }
  }

  private static GenericType toGenericType(Object row)
  {
    // Null rows stay null and GenericTypes are used as they are; any other object is wrapped as a
    // bean of its runtime class.
    return row == null || row instanceof GenericType ? (GenericType) row : ConcreteJavaBeanObjectBase.newInstance(null, row.getClass(), row);
  }

  public Object getWrappedDataProvider()
  {
    return _dataProvider;
  }

  public int getRowCount()
  {
    return _rows.size();
  }

  public GenericType getChildProvider(int index)
  {
    return _rows.get(index);
  }

  public Object getProviderKey(Object row, int index)
  {
    return String.valueOf(index);
  }

  public int getIndexFromKey(Object key)
  {
    // Keys from getProviderKey parse back to their index: "2" with 3 rows gives 2, while "3" fails
    // the range check below.
    int index = Integer.parseInt(String.valueOf(key)); // NumberFormatException is an IllegalArgumentException
    if (index < 0 || index >= _rows.size())
    {
      throw new IllegalArgumentException("No row with key " + key + " in iterator " + getId());
    }
    return index;
  }

  public void setAttributeValueAtIndex(int index, String name, Object value)
  {
    // An index outside 0 to getRowCount()-1 throws IndexOutOfBoundsException from the list.
    getChildProvider(index).setAttribute(name, value);
  }

  public void setAttributeValue(String name, Object value)
  {
    setAttributeValueAtIndex(_currentIndex, name, value);
  }

  /**
   * A change of this iterator's provider is queued for the attached feature's views.
   */
  public void providerChange(ProviderChangeEvent event)
  {
    EmbeddedFeatureContext featureContext = EmbeddedFeatureContext.getInstance();
    // When no feature context is returned, the event is dropped.
    if (featureContext != null)
    {
      featureContext.getDataChangeManager().enqueue(AdfmfJavaUtilities.getActiveContextId(), event);
    }
  }
}
