package oracle.adfmf.java.beans;

import java.util.EventObject;

/**
 * A provider (a row) under a path was created ("create"), removed ("remove") or updated ("update").
 * The path is the event's source.
 */
public class ProviderChangeEvent extends EventObject
{
  private final String _operation;
  private final Object _key;
  private final Object _provider;

  public ProviderChangeEvent(String operation, String path, Object key, Object provider)
  {
    super(path);
    _operation = operation;
    _key = key;
    _provider = provider;
  }

  public ProviderChangeEvent(String operation, String path, Object key, Object provider, long time)
  {
    this(operation, path, key, provider);
  }

  public String getOperation()
  {
    return _operation;
  }

  public String getPath()
  {
    return (String) getSource();
  }

  public Object getKey()
  {
    return _key;
  }

  public Object getProvider()
  {
    return _provider;
  }
}
