package oracle.adfmf.framework;

import java.util.HashMap;

/**
 * A named map of values reachable from EL, e.g. applicationScope. Its string form is its name.
 */
public class Scope extends HashMap<String, Object>
{
  private final String _scopeName;
  private final boolean _missingKeyResolvable;

  public Scope(String scopeName, boolean missingKeyResolvable)
  {
    _scopeName = scopeName;
    _missingKeyResolvable = missingKeyResolvable;
  }

  public String getScopeName()
  {
    return _scopeName;
  }

  /**
   * Whether EL gives null for a key this scope does not hold, instead of failing.
   */
  public boolean isMissingKeyResolvable()
  {
    return _missingKeyResolvable;
  }

  @Override
  public String toString()
  {
    return _scopeName;
  }
}
