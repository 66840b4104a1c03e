/*
 * A doubly linked queue where each reader is a sentinel node placed in the list, and values after
 * a sentinel are handed to that reader in order by moving its sentinel past them. cursor() places
 * a sentinel at the tail, add() appends values after it, and pruneHeads() discards elements before
 * the first sentinel, since every cursor has already passed them.
 */
package audio.codec;

import junit.framework.Assert;

public final class NodeQueue<T> {
    /**
     * head and tail span both elements and sentinels; Node.unlink and linkAfter never touch them,
     * so each caller that moves a node at either end updates them itself.
     */
    public Node<T> head;
    public Node<T> tail;
    /**
     * Counts every element ever added; pruning does not lower it, so cursors compare it with their
     * own counter.
     */
    public int size;
    /**
     * Number of nodes pruneHeads has unlinked from the front.
     */
    public int removedCount;

    public final class Cursor {
        public final Sentinel<T> sentinel;
        /**
         * Size when the cursor was created plus one per element returned. Example: created at size
         * 3, two adds make size 5 and remaining() 2; one next() raises this to 4 and remaining()
         * falls to 1.
         */
        public int expectedCount;

        public Cursor(Sentinel<T> sentinel, int expectedCount) {
            this.sentinel = sentinel;
            this.expectedCount = expectedCount;
        }

        public T next() {
            // Nearest element after this sentinel, skipping other cursors' sentinels.
            final Node<T> markerNode = sentinel.findKind(0);
            if (markerNode != null) {
                Assert.assertTrue(remaining() > 0);

                final T obj = markerNode.value;
                // The sentinel is about to be unlinked, so head must move off it first or the
                // queue would lose its front.
                if (head == sentinel) {
                    head = sentinel.next;
                }
                sentinel.unlink();
                // Re-inserting the sentinel after the returned element marks it as read by this
                // cursor.
                markerNode.linkAfter(sentinel);
                // If the returned element was the last node, the sentinel now ends the list and
                // becomes tail.
                if (sentinel.next == null) {
                    tail = sentinel;
                }

                // Moving this sentinel may leave elements before the first sentinel that no cursor
                // can reach.
                pruneHeads();
                expectedCount++;
                return obj;
            } else {
                // No element ahead means every value added since creation has been returned.
                Assert.assertEquals(0, remaining());
                return null;
            }
        }

        public int remaining() {
            return size - expectedCount;
        }

        /**
         * Detaches the cursor for good: head and tail move off the sentinel before it is unlinked,
         * then elements it alone held back are pruned.
         */
        public void remove() {
            if (head == sentinel) {
                head = sentinel.next;
            }
            if (tail == sentinel) {
                tail = sentinel.prev;
            }
            sentinel.unlink();
            pruneHeads();
        }
    }

    /**
     * A sentinel at the tail sees only later values; starting expectedCount at size makes
     * remaining() begin at zero.
     */
    public Cursor cursor() {
        Sentinel<T> markerNode = new Sentinel<>();
        append(markerNode);
        return new Cursor(markerNode, size);
    }

    public void add(T val) {
        if (head == null) return;
        final Element<T> newNode = new Element<>(val);
        append(newNode);
        ++size;
    }

    /**
     * Links at the tail without touching size, so sentinels appended by cursor() are not counted.
     */
    public final void append(Node<T> node) {
        if (head == null) {
            head = node;
        } else {
            tail.linkAfter(node);
        }
        tail = node;
    }

    // Drops elements in front of the first cursor sentinel.
    public final void pruneHeads() {
        while (true) {
            final Node<T> node = head;
            // Stops at the first sentinel; elements behind it are still owed to that cursor.
            if ((node == null) || (node.kind == 1)) {
                break;
            }
            final Node<T> next = node.next;
            node.unlink();
            head = next;
            ++ removedCount;
        }
    }

    /** Marker node of a cursor (kind 1). */
    public static final class Sentinel<T> extends Node<T> {
        public Sentinel() {
            super(1, null);
        }
    }

    /** Node holding a queued value (kind 0). */
    public static final class Element<T> extends Node<T> {
        public Element(T value) {
            super(0, value);
        }
    }

    /**
     * Kind 0 marks an element carrying a value, kind 1 a sentinel whose value is null.
     */
    public abstract static class Node<T> {
        public Node<T> prev;
        public Node<T> next;
        public final int kind;
        public final T value;

        public Node(int kind, T value) {
            this.kind = kind;
            this.value = value;
        }

        // Returns the first following node of the given kind, or null.
        public Node<T> findKind(int kind) {
            for (Node<T> node = next; node != null; node = node.next) {
                if (node.kind == kind) {
                    return node;
                }
            }
            return null;
        }

        /**
         * Joins the neighbours and clears this node's links; head and tail are the caller's to
         * fix.
         */
        public void unlink() {
            Node<T> previous = prev;
            if (previous != null) {
                previous.next = next;
            }
            Node<T> following = next;
            if (following != null) {
                following.prev = previous;
            }
            prev = null;
            next = null;
        }

        // Inserts the given node directly after this one.
        public void linkAfter(Node<T> node) {
            // The old next node, if any, follows the inserted one; the queue's tail is not updated
            // here.
            node.prev = this;
            Node<T> following = next;
            if (following != null) {
                following.prev = node;
            }
            node.next = following;
            next = node;
        }
    }
}
