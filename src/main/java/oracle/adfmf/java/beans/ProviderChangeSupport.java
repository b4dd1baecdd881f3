/*
 * Keeps a list of listeners without duplicates, guarded by this object's lock, and sends them
 * create or remove events; the constructor's source is not kept, since each event's source is its
 * path.
 */
package oracle.adfmf.java.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a source's provider listeners and tells them of created and deleted providers.
 */
public class ProviderChangeSupport
{
  private final List<ProviderChangeListener> _listeners = new ArrayList<ProviderChangeListener>();

  public ProviderChangeSupport(Object source)
  {
  }

  public synchronized void addProviderChangeListener(ProviderChangeListener l)
  {
    // Null and already registered listeners are ignored, so each listener gets an event once.
    if (l != null && !_listeners.contains(l))
    {
      _listeners.add(l);
    }
  }

  public synchronized void removeProviderChangeListener(ProviderChangeListener l)
  {
    _listeners.remove(l);
  }

  public void fireProviderCreate(String path, Object key, Object provider)
  {
    fire(new ProviderChangeEvent("create", path, key, provider));
  }

  public void fireProviderDelete(String path, Object key)
  {
    fire(new ProviderChangeEvent("remove", path, key, null));
  }

  private void fire(ProviderChangeEvent event)
  {
    List<ProviderChangeListener> listeners;
    // Listeners are copied under the lock and called outside it, so a listener may add or remove
    // listeners while an event is being sent.
    synchronized (this)
    {
      listeners = new ArrayList<ProviderChangeListener>(_listeners);
    }
    for (ProviderChangeListener l : listeners)
    {
      l.providerChange(event);
    }
  }
}
