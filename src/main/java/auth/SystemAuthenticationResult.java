/*
 * Pairs an AuthState with an AuthResult; unlike the other models here, either field may be null.
 */
package auth;

public final class SystemAuthenticationResult {
    public final AuthState state;

    public final AuthResult result;

    /**
     * No null checks are made, so both fields may be null and the methods below allow for it.
     */
    public SystemAuthenticationResult(AuthState state, AuthResult result) {
        this.state = state;
        this.result = result;
    }

    public final AuthResult getResult() {
        return this.result;
    }

    public final AuthState getState() {
        return this.state;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof SystemAuthenticationResult))
            return false;
        SystemAuthenticationResult systemAuthenticationResult = (SystemAuthenticationResult)other;
        // Fields are compared by reference identity rather than equals, which also handles nulls:
        // two null states match.
        if (this.state != systemAuthenticationResult.state)
            return false;
        return (this.result == systemAuthenticationResult.result);
    }

    @Override
    public int hashCode() {
        AuthState authState = this.state;
        // Null counts as 0, so with state null and result hash h the total is 0 * 31 + h = h, and
        // both null give 0.
        int result = ((authState == null) ? 0 : authState.hashCode());
        result = result * 31;
        AuthResult authResult = this.result;
        result += ((authResult == null) ? 0 : authResult.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SystemAuthenticationResult(state=" + this.state + ", result=" + this.result + ')';
    }
}
