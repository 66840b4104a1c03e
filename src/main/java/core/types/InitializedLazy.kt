package core.types

import java.io.Serializable

/**
 * A lazy value that already holds its value: what [SynchronizedLazyImpl] and [UnsafeLazy] write
 * when serialized.
 */
internal class InitializedLazy<out T>(override val value: T) : Lazy<T>, Serializable {

    override fun isInitialized(): Boolean = true

    override fun toString(): String = value.toString()
}
