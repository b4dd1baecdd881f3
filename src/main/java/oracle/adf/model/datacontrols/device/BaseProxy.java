package oracle.adf.model.datacontrols.device;

import java.util.HashMap;

import oracle.adfmf.framework.internal.AdfmfContainerUtilitiesInternal;

/**
 * Base of the device proxies: calls into the container, and a value cache shared by all proxies in
 * which each value lives for the max age it was put with.
 */
public class BaseProxy {
  private static final HashMap<String, Object[]> _cache = new HashMap<String, Object[]>(); // key -> { value, expiry time }

  public BaseProxy() {
  }

  protected Object getCachedValue(String key) {
    synchronized (_cache) {
      Object[] entry = _cache.get(key);
      return (entry != null && System.currentTimeMillis() <= ((Long) entry[1]).longValue()) ? entry[0] : null;
    }
  }

  protected void putCachedValue(String key, Object value, long maxAge) {
    synchronized (_cache) {
      _cache.put(key, new Object[] { value, Long.valueOf(System.currentTimeMillis() + maxAge) });
    }
  }

  protected Object invokeContainerHandlerMethod(String className, String methodName, Object[] args) {
    return AdfmfContainerUtilitiesInternal.invokeContainerUtilitiesMethod(className, methodName, args);
  }
}
