/*
 * Holds the framework and performance loggers, string and array emptiness checks, a test for
 * standard value types, and the storage location lookup served by one shared StorageLocations.
 */
package oracle.adfmf.util;

import java.io.Closeable;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Common helpers and the framework's loggers.
 */
public class Utility
{
  public static final Logger FrameworkLogger = Logger.getLogger("oracle.adfmf.framework");
  public static final Logger PerformanceMonitorCaptured = Logger.getLogger("oracle.adfmf.performance.PerformanceMonitorCaptured");

  private static final StorageLocations _storageLocations = new StorageLocations();

  public static boolean isEmpty(String s)
  {
    // Null and "" are both empty; whitespace such as " " is not.
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(String s)
  {
    return !isEmpty(s);
  }

  public static boolean isNotEmpty(Object[] array)
  {
    // Null and zero-length arrays both count as empty.
    return array != null && array.length > 0;
  }

  /**
   * Strips one pair of surrounding double quotes, e.g. "\"12\"" gives "12".
   */
  public static String removeQuotes(String s)
  {
    // The length check stops a lone "\"" from matching at both ends; only one pair is stripped, so
    // "\"\"a\"\"" gives "\"a\"".
    if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\""))
    {
      return s.substring(1, s.length() - 1);
    }
    return s;
  }

  /**
   * Each element's string form; null elements stay null unless nullAsEmpty is set.
   */
  public static String[] toStringArray(Object[] array, boolean nullAsEmpty)
  {
    if (array == null)
    {
      return null;
    }
    String[] result = new String[array.length];
    for (int i = 0; i < array.length; i++)
    {
      // [1, null] gives ["1", null], or ["1", ""] when nullAsEmpty is set.
      result[i] = array[i] != null ? array[i].toString() : (nullAsEmpty ? "" : null);
    }
    return result;
  }

  /**
   * Primitives, their wrappers, strings, numbers and dates (and arrays of them).
   */
  public static boolean isStandardType(Class clazz)
  {
    if (clazz.isArray())
    {
      // An array is judged by its element type, recursively, so String[] and int[][] both count as
      // standard.
      return isStandardType(clazz.getComponentType());
    }
    // The && binds tighter than ||, so the package test applies only to Number types: java.lang
    // numbers, BigDecimal and BigInteger pass. Date and any subclass of it also pass.
    return clazz.isPrimitive() || clazz == String.class || clazz == Boolean.class || clazz == Character.class ||
           Number.class.isAssignableFrom(clazz) && (clazz.getName().startsWith("java.lang.") || clazz == BigDecimal.class ||
                                                   clazz == BigInteger.class) ||
           Date.class.isAssignableFrom(clazz);
  }

  public static Map getJvmProperties()
  {
    // This is the live system properties object, so changes to the returned map change the system
    // properties.
    return System.getProperties();
  }

  public static StorageLocations getStorageLocations()
  {
    return _storageLocations;
  }

  public static String bytesToString(byte[] bytes, String encoding) throws UnsupportedEncodingException
  {
    // Null bytes give null; an unknown encoding name throws UnsupportedEncodingException.
    return bytes == null ? null : new String(bytes, encoding);
  }

  public static void closeSilently(Closeable c)
  {
    if (c != null)
    {
      try
      {
        // Any exception from close, runtime ones included, is swallowed, so cleanup in a finally
        // block cannot replace an earlier exception.
        c.close();
      }
      catch (Exception e)
      {
        // nothing to do
      }
    }
  }

  /**
   * Where the application keeps its files; the setting "adfmf.storage.dir" or the user's home.
   */
  public static class StorageLocations
  {
    public String getWsmAssemblyXmlFileLocation()
    {
      // The path is built on each call, so a later change to adfmf.storage.dir takes effect; a
      // storage dir of /data gives /data/wsm-assembly.xml.
      return new File(System.getProperty("adfmf.storage.dir", System.getProperty("user.home")), "wsm-assembly.xml").getPath();
    }
  }
}
