package oracle.adfmf.dc.bean;

import oracle.adfmf.dc.JavaBeanObject;
import oracle.adfmf.util.GenericType;

/**
 * The JavaBeanObject of a plain bean instance.
 */
public class ConcreteJavaBeanObjectBase extends JavaBeanObject
{
  protected ConcreteJavaBeanObjectBase(Class beanClass, Object instance)
  {
    super(beanClass, instance);
  }

  /**
   * Wraps the instance; the parent (the object holding it, null at the top) is not needed for plain
   * beans.
   */
  public static JavaBeanObject newInstance(GenericType parent, Class beanClass, Object instance)
  {
    return new ConcreteJavaBeanObjectBase(beanClass, instance);
  }
}
