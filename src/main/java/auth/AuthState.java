package auth;

/**
 * Which secure-storage flow a SystemAuthenticationResult reports on.
 */
public enum AuthState {
    PromptToStoreCredentials,
    Prefilled
}
