/*
 * Work run on a bound service; DeliverTask reports anything thrown as status 1.
 */
package app.download;

import app.ipc.ServiceRequestCallback;

public interface ThrowingConsumer<T> {
   void deliver(T service, ServiceRequestCallback callback) throws Throwable;
}
