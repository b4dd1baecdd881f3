package oracle.adfmf.amx.event;

/**
 * Rows selected in a page component, by their keys.
 */
public class SelectionEvent
{
  private final String[] _selectedRowKeys;

  public SelectionEvent(String[] selectedRowKeys)
  {
    _selectedRowKeys = selectedRowKeys;
  }

  public String[] getSelectedRowKeys()
  {
    return _selectedRowKeys;
  }
}
