package oracle.adfmf.bindings.dbf;

import java.util.logging.Level;

import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Base of the bindings of a binding container.
 */
public class AmxControlBinding
{
  private final AmxBindingContainer m_container;

  public AmxControlBinding(AmxBindingContainer container)
  {
    m_container = container;
  }

  public AmxBindingContainer getContainer()
  {
    return m_container;
  }

  /**
   * The data control of that id in the container's binding context, or null.
   */
  public DataControl getDataControl(String name)
  {
    return (DataControl) m_container.getBindingContext().get(name);
  }

  /**
   * The executable of that id in the container; an unknown id throws PropertyNotFoundException.
   */
  public AmxExecutableBinding getExecutable(String name)
  {
    return (AmxExecutableBinding) m_container.get(name);
  }

  public void log(Level level, String method, String bundle, String key, Object[] params)
  {
    Trace.log(Utility.FrameworkLogger, level, getClass(), method, bundle, key, params);
  }
}
