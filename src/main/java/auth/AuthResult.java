package auth;

/**
 * Outcome of a secure-storage flow, reported with its AuthState.
 */
public enum AuthResult {
    Success,
    Failure
}
