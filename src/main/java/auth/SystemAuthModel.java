/*
 * Gson-mapped record of an authentication type name and whether it is registered, with value
 * equality over both fields.
 */
package auth;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class SystemAuthModel {

    @SerializedName("type")
    private final String type;

    @SerializedName("isRegistered")
    private final boolean isRegistered;

    /**
     * Only type needs a null check; the primitive flag cannot be null.
     */
    public SystemAuthModel(String type, boolean isRegistered) {
        Intrinsics.checkNotNullParameter(type, "type");

        this.type = type;
        this.isRegistered = isRegistered;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof SystemAuthModel))
            return false;
        SystemAuthModel systemAuthModel = (SystemAuthModel)other;
        if (!Intrinsics.areEqual(this.type, systemAuthModel.type))
            return false;
        return (this.isRegistered == systemAuthModel.isRegistered);
    }

    @Override
    public int hashCode() {
        int result = this.type.hashCode();
        // The flag adds 1 or 0 after scaling by 31, so the same type registered and unregistered
        // hash exactly 1 apart.
        result = result * 31 + (this.isRegistered ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SystemAuthModel(type=" + this.type + ", isRegistered=" + this.isRegistered + ')';
    }
}
