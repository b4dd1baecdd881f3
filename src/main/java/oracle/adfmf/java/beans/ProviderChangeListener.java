/*
 * Callback told a provider under a path was created, removed or updated.
 */
package oracle.adfmf.java.beans;

import java.util.EventListener;

public interface ProviderChangeListener extends EventListener
{
  void providerChange(ProviderChangeEvent event);
}
