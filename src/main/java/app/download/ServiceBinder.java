/*
 * Binds to the download service and turns one request into a future of BindResult. connectService
 * starts an Android bind, and the connection object settles a future with either the service
 * interface or an exception. dispatch hangs a BindTask on that future through the shared executor,
 * which later also runs DeliverTask, and returns the BinderCallback's future. That future is
 * completed later by the service, by a binder death, or by a failure in connecting or delivering.
 */
package app.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import ipc.ServiceInterface;

import com.briridor.common.utility.Logger;
import com.briridor.virtuososdk.service.VirtuosoService;

import java.util.Locale;
import java.util.concurrent.Executor;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

public final class ServiceBinder {

   public static class DownloaderServiceConnection implements ServiceConnection
   {
      public final SettableFuture<ServiceInterface> result;

      public DownloaderServiceConnection(){
         Logger.debug("Create DownloaderServiceConnection");
         result = SettableFuture.create();
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
         Logger.debug("Download service connected");
         // asInterface wraps the raw binder in the generated proxy for the service interface.
         final ServiceInterface serviceInterface = ServiceInterface.Stub.asInterface(service);
         result.set(serviceInterface);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         Logger.warn("Download service disconnected");
         // Only the first outcome counts: after a successful connect this setException returns
         // false, and the stored interface stays in place.
         result.setException(new RuntimeException("Service disconnected"));
      }

      @Override
      public void onBindingDied(ComponentName name) {
         Logger.warn("Binding died");
         result.setException(new RuntimeException("Binding died"));
      }

      @Override
      public void onNullBinding(ComponentName name) {
         Logger.error("Unable to bind to service");
         result.setException(new RuntimeException(String.format(Locale.US, "Cannot bind to service %s", name)));
      }
   }

   public final Context context;
   public final Executor executor;

   public static class BindResult {
      public final int status;
      public final String message;
      /**
       * BinderCallback always passes true here. BindFuture.complete applies its latch check only
       * when this is false and status is 0.
       */
      public final boolean error;

      public BindResult(int status, String message) {
         // Defaults error to false, as BindFuture does when it replaces a successful result with
         // status 7.
         this(status, message, false);
      }

      public BindResult(int status, String message, boolean error) {
         this.status = status;
         this.message = message;
         this.error = error;
      }

   }


   public ServiceBinder(Context context, Executor executor) {
      this.context = context;
      this.executor = executor;
   }


   /**
    * Failing the connection's future makes the BindTask waiting on it complete the callback with
    * status 1.
    */
   public final void reportBindFailure(DownloaderServiceConnection connection, Throwable t) {
      Logger.error("Unable to bind to service", t);
      connection.result.setException(t);
   }

   /**
    * Each call makes a new connection and a new callback, so requests share no state except the
    * context and executor.
    */
   public ListenableFuture<ServiceBinder.BindResult> bind(ThrowingConsumer<ServiceInterface> executable) {
      ListenableFuture<ServiceInterface> connection = connectService();
      BinderCallback callback = new BinderCallback();
      return dispatch(connection, executable, callback);

   }

   public ListenableFuture<BindResult> dispatch(ListenableFuture<ServiceInterface> serviceInterfaceFuture, ThrowingConsumer<ServiceInterface> task, BinderCallback callback) {

      BindTask bindTask = new BindTask(this, serviceInterfaceFuture, callback, task);
      // The task runs on the executor once the connection future settles, whether it holds an
      // interface or an exception.
      serviceInterfaceFuture.addListener(bindTask, executor);
      return callback.getFuture();
   }

   /**
    * Returns at once. The future settles later in a connection callback, or right away if
    * bindService refuses or throws.
    */
   public ListenableFuture<ServiceInterface> connectService() {
      Logger.debug("Binding to download service");
      DownloaderServiceConnection connection = new DownloaderServiceConnection();

      try {
         Intent svc = new Intent(context, VirtuosoService.class);
         svc.setAction("com.briridor.virtuososdk.intent.action.RUN_DOWNLOADER");
         // A false return is reported as a failure, so the future does not sit waiting for a
         // connection callback.
         if (!context.bindService(svc, connection, Context.BIND_AUTO_CREATE)) {
            reportBindFailure(connection, new RuntimeException("Unable to bind to service"));
         }

      } catch (Throwable t) {
         // Any exception from building the intent or from binding fails the future instead of
         // reaching the caller.
         reportBindFailure(connection, t);

      }
      return connection.result;
   }
}
