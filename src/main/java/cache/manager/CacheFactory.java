package cache.manager;

import android.oem.ContextOem;
import android.oem.DeviceInfoOem;
import android.oem.HandlerOem;
import android.oem.HttpOem;
import android.oem.StorageOem;
import android.oem.WorkerThreadOem;

/**
 * Factory class for creating instances of platform specific classes.
 */
public class CacheFactory {

    /**
     * Returns a PathProvider instance which manages platform specific paths
     * to various directories.
     *
     * @param context FileContext object to use
     * @return PathProvider object which manages the platform specific paths
     */
    public static PathProvider getPathProvider(FileContext context) {
        // Uses DeviceInfoOem.getInstance rather than a constructor, unlike every other method in
        // this factory.
        return DeviceInfoOem.getInstance(context);
    }

    /**
     * Creates an AssetFileManager instance for the current platform.
     *
     * @param context Context object to use
     * @param internalCacheFolder internal folder to use
     * @param externalCacheFolder external folder to use
     * @return AssetFileManager object for the current platform
     */
    public static AssetFileManager createAssetFileManager(FileContext context, String internalCacheFolder, String externalCacheFolder) {
        // Both folder names pass through unchanged. The AssetFileManager constructor resolves them
        // against the application context and lists the asset folder, so this call reads storage.
        return new StorageOem(context, internalCacheFolder, externalCacheFolder);
    }

    /**
     * Creates an HttpRequest object for the current platform.
     *
     * @param sequential set to {@code true} to perform the requests sequentially
     * @param charset the encoding to use
     * @param userAgent the user agent string to use
     * @param context FileContext object to use
     * @param callback Callback to use
     * @return An HttpRequest object for the current platform
     */
    public static HttpRequest createHttpRequest(boolean sequential, String charset, String userAgent, FileContext context, HttpRequest.Callback callback) {
        return new HttpOem(sequential, charset, userAgent, context, callback);
    }

    /**
     * Creates a FileContext object for the current platform.
     *
     * @param context Context object to use
     * @return A FileContext object for the current platform
     */
    public static FileContext createContext(Object context) {
        // The argument is typed Object, so nothing at compile time ties it to a platform context
        // type.
        return new ContextOem(context);
    }

    /**
     * Creates a TaskExecutor object for the current platform.
     *
     * @return A TaskExecutor object for the current platform
     */
    public static TaskExecutor createTaskExecutor() {
        // Returns a new HandlerOem on each call. Callers that need one shared executor must keep
        // the instance themselves.
        return new HandlerOem();
    }

    /**
     * Creates a ThreadPool object for the current platform.
     *
     * @param threadName Name of the thread
     * @return A ThreadPool object for the current platform
     */
    public static ThreadPool createThreadPool(String threadName) {
        // Each call returns a new, separate WorkerThreadOem with the given name.
        return new WorkerThreadOem(threadName);
    }

    /**
     * Creates a ThreadPool object for the current platform.
     *
     * @return A ThreadPool object for the current platform
     */
    public static ThreadPool createThreadPool() {
        // Same as the named variant, but no thread name is passed.
        return new WorkerThreadOem();
    }
}
