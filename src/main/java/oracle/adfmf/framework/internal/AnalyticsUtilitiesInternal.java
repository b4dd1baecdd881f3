package oracle.adfmf.framework.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records analytics events in the analytics log (no analytics server): its handlers get every event,
 * whatever its level.
 */
public class AnalyticsUtilitiesInternal
{
  public static final Logger AnalyticsLogger = Logger.getLogger("oracle.adfmf.analytics");

  static
  {
    AnalyticsLogger.setLevel(Level.ALL);
  }

  public static void fireAnalytics(Level level, String action, String label)
  {
    AnalyticsLogger.log(level, "action={0}, label={1}", new Object[] { action, label });
  }
}
