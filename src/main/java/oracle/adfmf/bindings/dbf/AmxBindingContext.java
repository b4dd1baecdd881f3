package oracle.adfmf.bindings.dbf;

import java.util.HashMap;

import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.dc.GenericJavaBeanDataControlAdapter;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A feature's binding context, the "data" object of EL: its entries (data controls, cached return
 * expressions) and the current binding container.
 */
public class AmxBindingContext extends HashMap<String, Object>
{
  private AmxBindingContainer m_currentBindingContainer;

  public AmxBindingContainer getCurrentBindingContainer()
  {
    return m_currentBindingContainer;
  }

  public void setCurrentBindingContainer(AmxBindingContainer container)
  {
    m_currentBindingContainer = container;
  }

  /**
   * An entry, or null; a data control declared in the application descriptor (dataControl id,
   * beanClass) is created on its first get.
   */
  @Override
  public Object get(Object key)
  {
    Object value = super.get(key);
    XmlAnyDefinition application = value == null && key instanceof String ? ContainerMetaDataManager.getApplicationDefinition() : null;
    if (application != null)
    {
      for (XmlAnyDefinition dataControl : application.getChildDefinitions("dataControl"))
      {
        if (key.equals(dataControl.getAttributeValue("id")))
        {
          value = new GenericJavaBeanDataControlAdapter((String) key, dataControl.getAttributeValue("beanClass"));
          put((String) key, value);
          break;
        }
      }
    }
    return value;
  }
}
