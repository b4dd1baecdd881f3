package oracle.adfmf.performance;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Hands out one Monitor per name and description, so a start and its observation may come from
 * separate lookups.
 */
public class MonitorFactory
{
  private static final MonitorFactory _instance = new MonitorFactory();
  private final Map<String, Monitor> _monitors = new HashMap<String, Monitor>();

  public static MonitorFactory getInstance()
  {
    return _instance;
  }

  public Monitor getMonitor(String name, Level level, String category)
  {
    return getMonitor(name, null, level, category);
  }

  public synchronized Monitor getMonitor(String name, String description, Level level, String category)
  {
    String key = name + "|" + description;
    Monitor monitor = _monitors.get(key);
    if (monitor == null)
    {
      monitor = new Monitor(name, description, level, category);
      _monitors.put(key, monitor);
    }
    return monitor;
  }
}
