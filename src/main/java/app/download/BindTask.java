/*
 * Runs once the connection future has settled. It gets the service interface, links the callback
 * to the service binder for death notices, and then queues a DeliverTask on the binder's executor.
 * If connecting failed or was interrupted, the callback instead completes with status 1 and the
 * exception's message.
 */
package app.download;

import com.briridor.common.utility.Logger;

import java.util.concurrent.ExecutionException;

import ipc.ServiceInterface;
import com.google.common.util.concurrent.ListenableFuture;

public class BindTask implements Runnable {
   public final ServiceBinder binder;
   public final ListenableFuture<ServiceInterface> future;
   public final BinderCallback callback;
   public final ThrowingConsumer<ServiceInterface> consumer;

   public BindTask(ServiceBinder binder, ListenableFuture<ServiceInterface> future, BinderCallback callback, ThrowingConsumer<ServiceInterface> consumer) {
      this.binder = binder;
      this.future = future;
      this.callback = callback;
      this.consumer = consumer;
   }

   @Override
   public void run() {
      try {
         // Does not block, because dispatch only schedules this task as a listener after the
         // future is done.
         ServiceInterface serviceInterface = future.get();
         callback.linkToBinder(serviceInterface.asBinder());
         binder.executor.execute(new DeliverTask(this, serviceInterface));
      } catch (ExecutionException | InterruptedException t) {
         Logger.error("Unable to bind to service", t);
         callback.onRequestComplete(1, t.getMessage());
      }
   }
}
