package com.briridor.common.utility;

import kotlin.jvm.functions.Function1;

/**
 * A class for providing initialized singletons with a common idiom.
 */
public class SingletonHolder<T, A> {
    @SuppressWarnings("WeakerAccess")
    public volatile T instance;
    public Function1<? super A, ? extends T> creator;

    public SingletonHolder(Function1<? super A, ? extends T> callback) {
        creator = callback;
    }

    /**
     * Singleton accessor for non-uninitialized return.
     * @return  The previously initialized singular instance of T.
     */
    public T get() {
        if (this.instance == null) {
            throw new SingletonUnititializedException("The singleton you are trying to access is uninitialized");
        }
        T i = this.instance;
        return i;
    }

    /**
     * Singleton accessor for creation with argument.
     * @param arg   The singleton necessary creation information.
     * @return  The singular instance of T
     */
    public T getOrCreate(A arg) {
        // Fast path with no lock. Because instance is volatile, other threads see it only once it
        // is fully built.
        T i = this.instance;
        if (i != null) {
            return i;
        }
        T created;
        synchronized (this) {
            // Checked again under the lock so only one thread runs the callback. Once an instance
            // exists, arg is ignored.
            created = this.instance;
            if (created == null) {
                Function1<? super A, ? extends T> callback = this.creator;
                created = callback.invoke(arg);
                this.instance = created;
                // The callback is dropped after its single use. It must not return null, or the
                // next call finds no creator.
                this.creator = null;
            }
        }
        return created;
    }

    /**
     * Same as {@link #get()}: the instance, which must already exist.
     */
    public T instance() {
        return get();
    }

    /**
     * Same as {@link #getOrCreate(Object)}: the instance, created from arg on first use.
     */
    public T instanceFor(A arg) {
        return getOrCreate(arg);
    }

    // A basic exception class for when a singleton is accessed while uninitialized.
    public static final class SingletonUnititializedException extends RuntimeException {
        public SingletonUnititializedException(String msg) {
            super(msg);
        }
    }
}
