/*
 * Exposes the wrapped implementation and tells which types it proxies.
 */
package DalveVo;

public interface ProxyHandle {
   <T> T getImpl();

   boolean isProxyFor(Class<?> type);
}
