/*
 * Coerces values by the EL rules through one shared JUEL expression factory, which takes the value
 * first and then the target type.
 */
package oracle.adfmf.util;

import javax.el.ExpressionFactory;

import de.odysseus.el.ExpressionFactoryImpl;

/**
 * Type coercion by the EL rules.
 */
public class EmbeddedUtility
{
  private static final ExpressionFactory _factory = new ExpressionFactoryImpl();

  public static Object coerce(Class type, Object value)
  {
    return _factory.coerceToType(value, type);
  }
}
