/*
 * Callback told a source property's old and new values.
 */
package oracle.adfmf.java.beans;

import java.util.EventListener;

public interface PropertyChangeListener extends EventListener
{
  void propertyChange(PropertyChangeEvent event);
}
