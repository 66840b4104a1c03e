/*
 * Read-only accessors for a cue point's start time, end time and duration.
 */
package com.briridor.virtuososdk.client.ads;

public interface IServerDAICuePoint
{
    public long getStartTime();

    public long getEndTime();

    public long getDuration();
}
