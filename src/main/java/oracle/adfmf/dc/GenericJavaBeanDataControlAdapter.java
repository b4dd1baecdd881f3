package oracle.adfmf.dc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.OperationBinding;
import oracle.adfmf.bindings.OperationParameter;
import oracle.adfmf.bindings.dbf.AmxBindingContext;
import oracle.adfmf.bindings.dbf.AmxInvokeMethod;
import oracle.adfmf.dc.bean.ConcreteJavaBeanObjectBase;
import oracle.adfmf.framework.api.Model;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.Utility;

/**
 * A data control over a bean (one instance of the bean class, made by its no-argument constructor):
 * operations are the public methods of the instance a binding names.
 */
public class GenericJavaBeanDataControlAdapter implements DataControl
{
  private final String _name;
  private final Object _bean;
  private final Map<String, Object[]> _selectedRowKeys = new HashMap<String, Object[]>();

  public GenericJavaBeanDataControlAdapter(String name, String beanClass)
  {
    _name = name;
    _bean = newBean(beanClass);
  }

  private static Object newBean(String beanClass)
  {
    try
    {
      return Model.loadClassObj(beanClass).getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new AdfException(e);
    }
  }

  public String getName()
  {
    return _name;
  }

  public Object getWrappedDataProvider()
  {
    return _bean;
  }

  /**
   * Calls the public method of the operation's name and parameter count on the invoke instance (a
   * GenericType is unwrapped), with the evaluated parameters in their declared order, and hands the
   * result to the operation info; a result of no standard type is wrapped as a GenericType. False
   * when there is no instance or no such method; what the method throws is thrown on.
   */
  public boolean invokeOperation(AmxBindingContext bindingContext, OperationBinding operationBinding) throws Exception
  {
    AmxInvokeMethod info = (AmxInvokeMethod) operationBinding.getOperationInfo();
    Object instance = info.getInvokeInstance();
    if (instance instanceof JavaBeanObject)
    {
      instance = ((JavaBeanObject) instance).getInstance();
    }
    OperationParameter[] params = info.getParameters();
    Method method = instance == null ? null : JavaBeanObject.findMethod(instance.getClass(), info.getMethodName(), params.length);
    if (method == null)
    {
      return false;
    }
    Map values = operationBinding.getParamsMap();
    Object[] args = new Object[params.length];
    for (int i = 0; i < params.length; i++)
    {
      args[i] = EmbeddedUtility.coerce(method.getParameterTypes()[i], values.get(params[i].getName()));
    }
    Object result;
    try
    {
      result = method.invoke(instance, args);
    }
    catch (InvocationTargetException e)
    {
      if (e.getCause() instanceof Error)
      {
        throw (Error) e.getCause();
      }
      throw (Exception) e.getCause();
    }
    if (result != null && !(result instanceof GenericType) && !Utility.isStandardType(result.getClass()))
    {
      result = ConcreteJavaBeanObjectBase.newInstance(null, result.getClass(), result);
    }
    info.setResult(result);
    return true;
  }

  public Object[] getSelectedRowKeyForIterator(String iteratorId)
  {
    return _selectedRowKeys.get(iteratorId);
  }

  public void setSelectedRowKeyForIterator(String iteratorId, Object[] rowKey)
  {
    _selectedRowKeys.put(iteratorId, rowKey);
  }
}
