/*
 * Calls the bind task's consumer with the connected service and the task's callback. Any Throwable
 * it raises completes that callback with status 1 rather than escaping the executor.
 */
package app.download;

import com.briridor.common.utility.Logger;

import ipc.ServiceInterface;

public class DeliverTask implements Runnable {
   public final BindTask task;
   public final ServiceInterface service;

   public DeliverTask(BindTask task, ServiceInterface service) {
      this.task = task;
      this.service = service;
   }

   @Override
   public void run() {
      try {
         task.consumer.deliver(service, task.callback);
      } catch (Throwable t) {
         Logger.error("Unable to execute", t);
         task.callback.onRequestComplete(1, t.getMessage());
      }
   }
}
