/*
 * Creates threads for a pool, each named from a fixed prefix plus a running number, non-daemon,
 * and with the priority chosen at construction.
 */
package threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory naming its threads "name-N" and giving them the requested priority.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final int priority;
    /**
     * Atomic, so threads created at the same time still get distinct numbers: the prefix "io"
     * gives "io-1", then "io-2".
     */
    private final AtomicInteger count = new AtomicInteger(1);

    public NamedThreadFactory(String name) {
        this(name, Thread.NORM_PRIORITY);
    }

    public NamedThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, name + "-" + count.getAndIncrement());
        // Non-daemon threads keep the JVM running until the pool stops them.
        t.setDaemon(false);
        t.setPriority(priority);
        return t;
    }
}
