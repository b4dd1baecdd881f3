package oracle.adfmf.bindings.dbf;

import java.util.HashMap;

/**
 * A feature's binding context, the "data" object of EL: its entries and the current binding container.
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
}
