/*
 * Deserializes while answering each class descriptor with the local descriptor of one chosen
 * class, and falls back to the stream's own descriptor when that lookup fails.
 */
package net.garvevia;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public final class ClassAwareObjectInputStream extends ObjectInputStream {
    /**
     * Class whose local descriptor stands in for every descriptor read from the stream.
     */
    public final Class<?> clazz;

    public ClassAwareObjectInputStream(InputStream stream, Class<?> clazz) throws IOException {
        super(stream);
        this.clazz = clazz;
    }

    @Override
    public ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass localDescriptor = null;
        Throwable failure = null;
        try {
            // Nested descriptors get this same answer too. Any Throwable from the lookup is caught
            // here rather than propagated.
            localDescriptor = ObjectStreamClass.lookup(this.clazz);
        } catch (Throwable e) {
            failure = e;
        }

        if (failure != null) {
            new StringBuilder().append("Cant create ObjectStreamClass of ").append(this.clazz);
        }

        // The stream's descriptor is always consumed, but only returned when the local lookup failed.
        ObjectStreamClass objectStreamClass = super.readClassDescriptor();
        if (failure != null) {
            localDescriptor = objectStreamClass;
        }

        return localDescriptor;
    }
}
