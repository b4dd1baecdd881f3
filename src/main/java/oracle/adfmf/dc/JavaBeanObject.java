package oracle.adfmf.dc;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.GenericType;

/**
 * A Java bean as a GenericType: its attributes are its properties, read through getX/isX and written
 * through setX; an array or collection property is a collection attribute.
 */
public abstract class JavaBeanObject implements GenericType
{
  private final Class _beanClass;
  private final Object _instance;

  protected JavaBeanObject(Class beanClass, Object instance)
  {
    _beanClass = beanClass;
    _instance = instance;
  }

  public Object getInstance()
  {
    return _instance;
  }

  public boolean isAttributeCollection(String name)
  {
    Method getter = getter(name);
    return getter != null && (getter.getReturnType().isArray() || Collection.class.isAssignableFrom(getter.getReturnType()));
  }

  /**
   * The property's value, or null when the bean has no such property.
   */
  public Object getAttribute(String name)
  {
    Method getter = getter(name);
    return getter == null ? null : invoke(getter);
  }

  public Object getAttribute(String name, int index)
  {
    Object value = getAttribute(name);
    if (value instanceof Collection)
    {
      value = ((Collection) value).toArray();
    }
    if (value != null && value.getClass().isArray())
    {
      return Array.get(value, index);
    }
    return index == 0 ? value : null;
  }

  public int getAttributeCount(String name)
  {
    Object value = getAttribute(name);
    if (value instanceof Collection)
    {
      return ((Collection) value).size();
    }
    return value == null ? 0 : value.getClass().isArray() ? Array.getLength(value) : 1;
  }

  /**
   * Sets the property, coercing the value to the setter's type; a missing setter, a value that does
   * not coerce or a failing setter throws AdfException.
   */
  public void setAttribute(String name, Object value)
  {
    Method setter = findMethod(_beanClass, "set" + capitalize(name), 1);
    if (setter == null)
    {
      throw new AdfException(new NoSuchMethodException(_beanClass.getName() + ".set" + capitalize(name)));
    }
    invoke(setter, value);
  }

  private Method getter(String name)
  {
    Method getter = findMethod(_beanClass, "get" + capitalize(name), 0);
    return getter != null ? getter : findMethod(_beanClass, "is" + capitalize(name), 0);
  }

  /**
   * The first public method of the class with the name and parameter count, or null.
   */
  static Method findMethod(Class clazz, String methodName, int paramCount)
  {
    for (Method m : clazz.getMethods())
    {
      if (m.getName().equals(methodName) && m.getParameterTypes().length == paramCount)
      {
        return m;
      }
    }
    return null;
  }

  private Object invoke(Method method, Object... args)
  {
    try
    {
      for (int i = 0; i < args.length; i++)
      {
        args[i] = EmbeddedUtility.coerce(method.getParameterTypes()[i], args[i]);
      }
      return method.invoke(_instance, args);
    }
    catch (InvocationTargetException e)
    {
      throw new AdfException(e.getCause(), "ERROR");
    }
    catch (Exception e)
    {
      throw new AdfException(e);
    }
  }

  private static String capitalize(String name)
  {
    return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }
}
