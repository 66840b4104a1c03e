/*
 * Lazily holds one instance of T, made by the creator from an argument on the first
 * getInstance(arg); later calls return it whatever their argument, and getInstance() without an
 * argument throws until it exists.
 */
package com.briridor.common.utility

internal open class InterfaceSingeltonHolder<T, in A, K: T>(creator: (A) -> K) {
    private var creator: ((A) -> K)? = creator

    @Volatile
    private var instance: T? = null

    open fun getInstance(): T {
        if (instance == null) {
            throw SingletonUnititializedException("getInstance called on unititialized singleton.")
        }

        return instance!!
    }

    open fun getInstance(arg: A): T {
        val instanceImpl = instance
        if (instanceImpl != null) {
            return instanceImpl
        }

        return synchronized(this) {
            val instanceSynch = instance
            // The second null check inside the lock stops two racing threads from both running the
            // creator.
            instanceSynch ?: creator!!(arg).also {
                instance = it
                // Dropping the creator after use frees whatever the lambda captured.
                creator = null
            }
        }
    }

    class SingletonUnititializedException(msg: String): RuntimeException(msg)

}
