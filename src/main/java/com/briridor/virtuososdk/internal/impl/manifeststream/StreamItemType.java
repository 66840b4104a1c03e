/*
 * Names five kinds of stream item; all() returns a new array of them in declaration order on each
 * call.
 */
package com.briridor.virtuososdk.internal.impl.manifeststream;

public enum StreamItemType {
    MainManifest,
    SubManifest,
    Segment,
    EncryptionSegment,
    DASHRepresentation;

    public static final StreamItemType[] all(){
        return new StreamItemType[]{MainManifest, SubManifest, Segment, EncryptionSegment, DASHRepresentation};
    }
}
