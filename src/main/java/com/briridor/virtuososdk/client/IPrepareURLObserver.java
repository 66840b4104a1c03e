package com.briridor.virtuososdk.client;

/**
 * A client's observer that prepares URLs before the SDK requests them (given by its
 * IBackgroundProcessingManager). No SDK code calls a member of it yet.
 */
public interface IPrepareURLObserver {
}
