/*
 * Builds the main-thread coroutine dispatcher by wrapping a main-looper Handler, asynchronous
 * where possible, in EngineListener; createHandler chooses how to get that handler from the
 * platform level.
 */
@file:JvmName("MainHandlers")

package app.coroutines

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

@JvmField
internal val mainDispatcher: MainDispatcherBase? = runCatching {
    // Any exception while creating the handler or dispatcher is caught, leaving this null instead
    // of propagating.
    EngineListener(Looper.getMainLooper().createHandler(true))
}.getOrNull()

/**
 * Creates a [Handler] for this looper, an asynchronous one when [async] is set and the platform allows it.
 */
internal fun Looper.createHandler(async: Boolean): Handler {
    if (async) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and later the static createAsync factory is called reflectively, so invoke
            // gets a null receiver.
            val handler = Handler::class.java
                .getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, this)
            return handler as Handler
        }
        val constructor: Constructor<Handler> = try {
            Handler::class.java.getDeclaredConstructor(
                Looper::class.java,
                Handler.Callback::class.java,
                Boolean::class.javaPrimitiveType
            )
        } catch (e: NoSuchMethodException) {
            // If the three-argument constructor is absent, this falls back to a plain synchronous
            // Handler.
            return Handler(this)
        }
        // The null callback and true flag request an asynchronous handler.
        return constructor.newInstance(this, null, true)
    }
    return Handler(this)
}

@Volatile
private var choreographer: Choreographer? = null
