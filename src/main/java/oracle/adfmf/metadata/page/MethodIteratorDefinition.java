package oracle.adfmf.metadata.page;

import java.util.Arrays;
import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * A methodIterator element: the method action result it binds ("action.result") and when it refreshes.
 */
public class MethodIteratorDefinition extends ExecutableDefinition
{
  /** Refresh values by their int value; the default, deferred, is 0. */
  private static final List<String> REFRESH_VALUES = Arrays.asList("deferred", "ifNeeded", "always", "never");

  public MethodIteratorDefinition(XmlAnyDefinition definition)
  {
    super(definition);
  }

  public String getBinds()
  {
    return getAttributeValue("Binds");
  }

  /**
   * The Refresh attribute as a number; absent or unknown values count as deferred (0).
   */
  public int getRefreshIntValue()
  {
    return Math.max(0, REFRESH_VALUES.indexOf(getAttributeValue("Refresh")));
  }
}
