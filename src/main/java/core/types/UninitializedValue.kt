package core.types

/**
 * Marker held by a lazy value until its initializer has run; compared by identity.
 */
internal object UninitializedValue
