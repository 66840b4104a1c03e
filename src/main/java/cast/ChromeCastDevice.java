/*
 * Immutable description of a cast device: an id, a display name and whether it is the selected
 * device, with equality over all three.
 */
package cast;

import kotlin.jvm.internal.Intrinsics;

public final class ChromeCastDevice {

    public final String id;

    public final String name;

    public final boolean isSelected;

    /**
     * Id and name must be non-null; because isSelected takes part in equality, the same device
     * selected and unselected are unequal.
     */
    public ChromeCastDevice(String id, String name, boolean isSelected) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");

        this.id = id;
        this.name = name;
        this.isSelected = isSelected;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isSelected() {
        return this.isSelected;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof ChromeCastDevice))
            return false;
        ChromeCastDevice chromeCastDevice = (ChromeCastDevice)other;
        if (!Intrinsics.areEqual(this.id, chromeCastDevice.id))
            return false;
        if (!Intrinsics.areEqual(this.name, chromeCastDevice.name))
            return false;
        return (this.isSelected == chromeCastDevice.isSelected);
    }

    @Override
    public int hashCode() {
        // Folds the fields in order id, name, flag as ((id * 31) + name) * 31 + flag, so toggling
        // the selection changes the hash by exactly 1.
        int result = this.id.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + (this.isSelected ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ChromeCastDevice(id=" + this.id + ", name=" + this.name + ", isSelected=" + this.isSelected + ')';
    }
}
