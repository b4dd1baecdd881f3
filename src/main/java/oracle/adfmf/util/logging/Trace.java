/*
 * Wraps java.util.logging so callers pass a logger, level, source class and method, and get a
 * LogRecord that names that class and method rather than this one. Plain messages go through
 * MessageFormat only when parameters are given. Bundle messages are first turned into finished
 * text by getMessage and then logged with no parameters, so they are formatted exactly once. Each
 * logging entry point checks isLoggable before building any text, so a disabled level costs no
 * bundle lookup or formatting.
 */
package oracle.adfmf.util.logging;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.adfmf.util.BundleFactory;

/**
 * Logs through java.util.logging, formatting messages with MessageFormat. Bundle messages are looked
 * up through BundleFactory; an empty or unknown key logs its parameters alone.
 */
public class Trace
{
  public static void log(Logger logger, Level level, Class clazz, String method, String msg)
  {
    // The cast selects the Object[] overload rather than the bundle-and-key overload.
    log(logger, level, clazz, method, msg, (Object[]) null);
  }

  public static void log(Logger logger, Level level, Class clazz, String method, String msg, Object[] params)
  {
    if (logger.isLoggable(level))
    {
      LogRecord record = new LogRecord(level, format(msg, params));
      record.setSourceClassName(clazz.getName());
      record.setSourceMethodName(method);
      record.setLoggerName(logger.getName());
      logger.log(record);
    }
  }

  public static void log(Logger logger, Level level, Class clazz, String method, String bundle, String key, Object[] params)
  {
    if (logger.isLoggable(level))
    {
      // Passing null parameters stops format from running MessageFormat a second time over text
      // whose substituted values may contain braces or quotes.
      log(logger, level, clazz, method, getMessage(bundle, key, params), (Object[]) null);
    }
  }

  public static void log(Logger logger, Class clazz, String method, Throwable t)
  {
    if (logger.isLoggable(Level.SEVERE))
    {
      // The message is the throwable's toString, and the throwable itself is attached so handlers
      // can print its stack trace.
      logger.logp(Level.SEVERE, clazz.getName(), method, String.valueOf(t), t);
    }
  }

  public static void logInfo(Logger logger, Class clazz, String method, String msg)
  {
    log(logger, Level.INFO, clazz, method, msg, (Object[]) null);
  }

  public static void logInfo(Logger logger, Class clazz, String method, String msg, Object[] params)
  {
    log(logger, Level.INFO, clazz, method, msg, params);
  }

  public static void logInfo(Logger logger, Class clazz, String method, String bundle, String key)
  {
    log(logger, Level.INFO, clazz, method, bundle, key, null);
  }

  public static void logInfo(Logger logger, Class clazz, String method, String bundle, String key, Object[] params)
  {
    log(logger, Level.INFO, clazz, method, bundle, key, params);
  }

  public static void logSevere(Logger logger, Class clazz, String method, String bundle, String key, Object[] params)
  {
    log(logger, Level.SEVERE, clazz, method, bundle, key, params);
  }

  public static void logWarning(Logger logger, Class clazz, String method, String bundle, String key, Object[] params)
  {
    log(logger, Level.WARNING, clazz, method, bundle, key, params);
  }

  /**
   * The key's text formatted with the parameters, prefixed by the key. An empty or unknown key, or a
   * missing bundle, gives the key and the parameters as they are.
   */
  public static String getMessage(String bundle, String key, Object[] params)
  {
    String text = null;
    if (key != null && key.length() > 0)
    {
      try
      {
        // Key "K", bundle text "Hello {0}" and params {"x"} give "K: Hello x". A
        // MissingResourceException from the lookup falls through to the fallback below.
        text = key + ": " + format(BundleFactory.getBundle(bundle, Trace.class.getClassLoader()).getString(key), params);
      }
      catch (MissingResourceException e)
      {
        text = null;
      }
    }
    if (text == null)
    {
      // Fallback: key "K" with params {1, 2} gives "K 1 2". A null key with {1} gives "1", because
      // a space is added only after existing text.
      StringBuilder sb = new StringBuilder(key == null ? "" : key);
      if (params != null)
      {
        for (Object param : params)
        {
          sb.append(sb.length() > 0 ? " " : "").append(param);
        }
      }
      text = sb.toString();
    }
    return text;
  }

  private static String format(String msg, Object[] params)
  {
    // Without parameters the text is returned unchanged, so its braces and single quotes are not
    // read as MessageFormat syntax.
    if (msg == null || params == null || params.length == 0)
    {
      return msg;
    }
    return MessageFormat.format(msg, params);
  }
}
