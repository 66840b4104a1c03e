package core.types

/**
 * Thrown when an operation is not implemented.
 */
class NotImplementedOperationError (message: String = "An operation is not implemented.") : Error(message)
