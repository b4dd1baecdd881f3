package oracle.adfmf.util;

/**
 * A data object seen as named attributes; an attribute may hold one value or a collection of them.
 */
public interface GenericType
{
  Object getAttribute(String name);

  /**
   * The i-th value of a collection attribute (0 for a single value).
   */
  Object getAttribute(String name, int index);

  int getAttributeCount(String name);

  void setAttribute(String name, Object value);
}
