package oracle.adfmf.performance;

import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Measures the time from start() to addObservation() on the same thread and logs it to
 * Utility.PerformanceMonitorCaptured.
 */
public class Monitor
{
  private final String _name;
  private final String _description;
  private final Level _level;
  private final String _category;
  private final ThreadLocal<Long> _start = new ThreadLocal<Long>();

  Monitor(String name, String description, Level level, String category)
  {
    _name = name;
    _description = description;
    _level = level;
    _category = category;
  }

  public void start()
  {
    _start.set(Long.valueOf(System.nanoTime()));
  }

  /**
   * Logs the milliseconds since this thread's start(); without a start nothing is logged.
   */
  public void addObservation()
  {
    Long start = _start.get();
    _start.remove();
    if (start != null && Utility.PerformanceMonitorCaptured.isLoggable(_level))
    {
      Trace.log(Utility.PerformanceMonitorCaptured, _level, Monitor.class, "addObservation", "{0} [{1}] {2}: {3} ms",
                new Object[] { _category, _name, _description == null ? "" : _description,
                               Double.valueOf((System.nanoTime() - start.longValue()) / 1e6) });
    }
  }
}
