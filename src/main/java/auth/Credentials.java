/*
 * Immutable username and password pair that Gson maps to the JSON keys "username" and "password",
 * compared and hashed by value.
 */
package auth;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class Credentials {

    /**
     * The annotation pins the JSON key, so renaming the field leaves the serialized form
     * unchanged.
     */
    @SerializedName("username")
    private final String username;

    @SerializedName("password")
    private final String password;

    /**
     * Both values are checked for null before assignment, which lets hashCode call hashCode on
     * each field without guards.
     */
    public Credentials(String username, String password) {
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");

        this.username = username;
        this.password = password;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getUsername() {
        return this.username;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof Credentials))
            return false;
        Credentials credentials = (Credentials)other;
        // Username is compared first and the password only when usernames match; both must match
        // for equality.
        if (!Intrinsics.areEqual(this.username, credentials.username))
            return false;
        return Intrinsics.areEqual(this.password, credentials.password);
    }

    @Override
    public int hashCode() {
        // Combines both fields with the 31 multiplier, so equal pairs always give equal hashes,
        // consistent with equals.
        int result = this.username.hashCode();
        result = result * 31 + this.password.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Credentials(username=" + this.username + ", password=" + this.password + ')';
    }
}
