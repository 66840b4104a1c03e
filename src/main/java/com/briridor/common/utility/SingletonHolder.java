package com.briridor.common.utility;

import pu.l_2;

/**
 * A class for providing initialized singletons with a common idiom.
 */
public class SingletonHolder<T, A> {
    @SuppressWarnings("WeakerAccess")
    public volatile T instance;
    public l_2<? super A, ? extends T> creator;

    public SingletonHolder(l_2<? super A, ? extends T> callback) {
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
                l_2<? super A, ? extends T> callback = this.creator;
                created = callback.a(arg);
                this.instance = created;
                // The callback is dropped after its single use. It must not return null, or the
                // next call finds no creator.
                this.creator = null;
            }
        }
        return created;
    }

    // A basic exception class for when a singleton is accessed while uninitialized.
    public static final class SingletonUnititializedException extends RuntimeException {
        public SingletonUnititializedException(String msg) {
            super(msg);
        }
    }
}
