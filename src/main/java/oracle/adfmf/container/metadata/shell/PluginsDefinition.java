package oracle.adfmf.container.metadata.shell;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The descriptor's plugins element: each plugin child is enabled unless its enabled attribute is "false".
 */
public class PluginsDefinition
{
  private final XmlAnyDefinition _plugins;

  public PluginsDefinition(XmlAnyDefinition plugins)
  {
    _plugins = plugins;
  }

  public boolean isPluginEnabled(String id)
  {
    if (_plugins != null)
    {
      for (XmlAnyDefinition plugin : _plugins.getChildDefinitions("plugin"))
      {
        if (id.equals(plugin.getAttributeValue("id")))
        {
          return !"false".equals(plugin.getAttributeValue("enabled"));
        }
      }
    }
    return false;
  }
}
