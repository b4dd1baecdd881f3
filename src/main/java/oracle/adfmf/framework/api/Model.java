package oracle.adfmf.framework.api;

/**
 * Loads the application's classes.
 */
public class Model
{
  /**
   * Loads by name through the thread's context class loader, or else this class's loader.
   */
  public static Class loadClassObj(String className) throws ClassNotFoundException
  {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    return Class.forName(className, true, loader != null ? loader : Model.class.getClassLoader());
  }
}
