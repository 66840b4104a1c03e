package util;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A set of observers that may be added and removed while it is being iterated to notify them
 * (each iteration sees the observers present when it began); an observer is held once.
 */
public class ObserverSet<T> extends CopyOnWriteArraySet<T> {
}
