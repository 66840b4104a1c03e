package com.briridor.virtuososdk.client.ads;

/**
 * The server-side inserted ads (DAI cue points and ads) of a downloaded asset.
 */
public interface IServerDAIPackage {
}
