package oracle.adfmf.container.metadata;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.adfmf.container.metadata.shell.PluginsDefinition;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Reads the application descriptor, META-INF/application.xml on the thread's class path.
 */
public class ContainerMetaDataManager
{
  public static final String APPLICATION_DESCRIPTOR = "META-INF/application.xml";

  private static final Map<ClassLoader, XmlAnyDefinition> _descriptors = new WeakHashMap<ClassLoader, XmlAnyDefinition>();

  /**
   * The descriptor's root element, or null when the class path has none. Read once per class loader.
   */
  public static synchronized XmlAnyDefinition getApplicationDefinition()
  {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null)
    {
      loader = ContainerMetaDataManager.class.getClassLoader();
    }
    if (!_descriptors.containsKey(loader))
    {
      XmlAnyDefinition application = null;
      InputStream in = loader.getResourceAsStream(APPLICATION_DESCRIPTOR);
      if (in != null)
      {
        try
        {
          application = XmlAnyDefinition.parse(in);
        }
        catch (Exception e)
        {
          throw new AdfException(e);
        }
        finally
        {
          Utility.closeSilently(in);
        }
      }
      _descriptors.put(loader, application);
    }
    return _descriptors.get(loader);
  }

  /**
   * The enabled plug-ins, or null without a descriptor.
   */
  public static PluginsDefinition getPluginsDefinition()
  {
    XmlAnyDefinition application = getApplicationDefinition();
    return application == null ? null : new PluginsDefinition(application.getChildDefinition("plugins"));
  }
}
