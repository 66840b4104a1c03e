package com.briridor.virtuososdk.internal.interfaces.concurrent;

import android.util.Log;
import com.briridor.common.utility.Logger;

import java.io.Serializable;
import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

import mapping.Mapper;

/**
 * Blocking deque that keeps its elements sorted, using each
 * inserted element as the comparator.
 */
public class OrderedBlockingDeque<T extends Comparator<? super T> & Comparable<? super T> & Runnable> extends AbstractQueue<T> implements BlockingQueue<T>, BlockingDeque<T>, Serializable{

	/**
	 * Serial ID
	 */
	private static final long	serialVersionUID	= -327911658671998398L;
	
	/**
	 * A lock that backs a queue is split in 2 conditions 
	 */
	public final CnCReentrantLock queueLock = new CnCReentrantLock();
	/**
	 * Both come from CnCReentrantLock.newCondition(), so await() waits for one signal only. Every
	 * wait below sits in a loop that retries its operation.
	 */
	public final Condition notEmpty = queueLock.newCondition();
	public final Condition notFull = queueLock.newCondition();
	

	/**
	 * Maximum capacity
	 */
	public final int capacity;
	

	/**
	 * Always kept in sorted order by enqueueSorted; guarded by queueLock.
	 */
	public final LinkedList<T> items;
	
	/**
	 * A deque with Integer.MAX_VALUE capacity
	 */
	public OrderedBlockingDeque() {
		// Effectively unbounded: inserts fail only once the list holds Integer.MAX_VALUE elements.
		this(Integer.MAX_VALUE);
	}

	/**
	 * A deque with a particular maximum capacity
	 */
	public OrderedBlockingDeque(int capacity) {
		// A zero capacity would make every insert fail and every put block forever.
		if (capacity <= 0)
			throw new IllegalArgumentException();
		this.capacity = capacity;
		
		this.items = new LinkedList<>();
	}
	
	/**
	 * Walks items directly, so the caller must hold queueLock. enqueueSorted calls it when
	 * Logger.isLoggable(Log.VERBOSE) is true.
	 */
	public final void printQueue() {
		Logger.trace("CnCThreadPoolExecutor.QUEUE Start print.");
		int count = 0;
		for (ListIterator<T> it = this.items.listIterator(); it.hasNext(); ) {
			T element =  it.next();	
			Logger.trace("CnCThreadPoolExecutor.QUEUE "  +  "ThreadId(" + Thread.currentThread().getId() + ")" + " Item at index " + "[" + count + "] : " + element.toString());
			count++;
		}	
		Logger.trace("CnCThreadPoolExecutor.QUEUE End print.");
	}
	
	/**
	 * Drains decides which elements should be drained by using a predicate
	 * 
	 * @param order where the items are to be transferred to
	 * @param predicate to decide when to drain
	 * 
	 * @return the number of objects transferred or 0 if no elements matches
	 */
	public int drainToIf(Collection<? super T> order, Mapper<Boolean, T> predicate) {
        if (order == null)
            throw new NullPointerException();
        // Draining into itself would add to items while the loop is iterating them.
        if (order == this)
            throw new IllegalArgumentException();
        queueLock.lock();
        try{
        	int n = 0;
            for (Iterator<T> it = items.iterator(); it.hasNext(); ) {
            	
        		T e = it.next();
        		// A null predicate matches every element, which is how drainTo(Collection) drains
        		// everything.
        		if (predicate != null && !predicate.apply(e)) continue;
                
        		order.add(e);
        		// Removed through the iterator so the same walk can continue.
        		it.remove();
                n++;
            }
            // signalAll because several slots may have opened. It signals even when nothing was
            // drained.
            notFull.signalAll();
            return n;
        }
        finally{
        	queueLock.unlock();
        }
	}
	
	
	
	/**
	 * Returns a reference to the head of this deque 
	 * @return the head of this deque
	 * @throws NoSuchElementException if there's no element in the queue
	 */
	public T element(){
		return getFirst();
	}
	
	/**
	 * Returns a reference to the head of this deque 
	 * @return the head of this deque
	 * @throws NoSuchElementException if there's no element in the queue
	 */
	public T getFirst() {
		// Null means empty here, since null elements are rejected on insert.
		final T x = peekFirst();
		if (x == null) throw new NoSuchElementException();
		return x;
	}

	/**
	 * Returns a reference to the last element of this deque 
	 * @return the last item from the deque
	 * @throws NoSuchElementException if there's no element in the queue
	 */
	public T getLast() {
		final T x = peekLast();
		if (x == null) throw new NoSuchElementException();
		return x;
	}

	/**
	 * Inserts e at its sorted position. Equivalent to offerLast
	 * @param e element to add
	 * @throws NullPointerException when the argument is null
	 * @return true when e was added, false if the deque is full
	 */
	public boolean offer(T e) {
		// offer, offerFirst and offerLast all insert at the sorted position; the First and Last
		// names only serve the BlockingDeque contract.
		return offerLast(e);
	}

	/**
	 * Inserts e at its sorted position. Equivalent to offerLast
	 * @param e element to add
	 * @param timeout how long to wait for space
	 * @param unit time unit for the timeout
	 * @throws NullPointerException when the argument is null
	 * @return true when e was added, false if the deque stayed full
	 */
	public boolean offer(T e, long timeout, TimeUnit unit) throws InterruptedException {
		return offerLast(e, timeout, unit);
	}
	
	/**
	 * Inserts the element at its sorted position.
	 * 
	 * @param e element to add
	 * @throws NullPointerException when the argument is null
	 * @return true when e was added, false if the deque is full
	 */
	public boolean offerFirst(T e) {
		// Despite the name the element does not go to the head; its position comes from the sort.
		if (e == null) throw new NullPointerException();
		queueLock.lock();
		try{
			return enqueueSorted(e);
		}
		finally{
			queueLock.unlock();
		}
	}

	/**
	 * Inserts the element at its sorted position, waiting up to
	 * the timeout for space.
	 * @param e element to add
	 * @param timeout how long to wait for space
	 * @param unit time unit for the timeout
	 * @throws NullPointerException when the argument is null
	 * @return true when e was added, false if the deque stayed full
	 */
	public boolean offerFirst(T e, long timeout, TimeUnit unit) throws InterruptedException {
		if (e == null) throw new NullPointerException();
		// Converted once. awaitNanos returns the time left, so the budget keeps shrinking across
		// wake-ups. A timeout of 0 makes a single attempt and returns false.
		long nanos = unit.toNanos(timeout);
		// Interruptible, so an interrupt also ends the wait for the lock, matching the declared
		// InterruptedException.
		queueLock.lockInterruptibly();
		try{
			for (;;) {
				if (enqueueSorted(e)){
					return true;
				}
				if (nanos <= 0){
					return false;
				}
				nanos = notFull.awaitNanos(nanos);
			}
		}
		finally{
			queueLock.unlock();
		}
	}

	/**
	 * Inserts the element at its sorted position.
	 * @param e element to add
	 * @throws NullPointerException when the element is null
	 * @return true when e was added, false if the deque is full
	 */
	public boolean offerLast(T e) {
		if (e == null) throw new NullPointerException();
		queueLock.lock();
		try{
			return enqueueSorted(e);
		}
		finally{
			queueLock.unlock();
		}
	}

	/**
	 * Inserts the element at its sorted position, waiting up to
	 * the timeout for space.
	 * @param e element to add
	 * @param timeout how long to wait for space
	 * @param unit time unit for the timeout
	 * @throws NullPointerException when the element is null
	 * @return true when e was added, false if the deque stayed full
	 */
	public boolean offerLast(T e, long timeout, TimeUnit unit) throws InterruptedException {
		if (e == null) throw new NullPointerException();
		long nanos = unit.toNanos(timeout);
		queueLock.lockInterruptibly();
		try{
			for (;;) {
				if (enqueueSorted(e))
					return true;
				if (nanos <= 0)
					return false;
				nanos = notFull.awaitNanos(nanos);
			}
		}
		finally{
			queueLock.unlock();
		}
	}

	/** Retrieves, but does not remove, the head of the queue, or returns null if this queue is empty.
	 * @return the head of the queue, or null if this queue is empty
	 */
	public T peek() {
		return peekFirst();
	}

	/** Retrieves, but does not remove, the head of the queue, or returns null if this queue is empty.
	 * @return the head of the queue, or null if this queue is empty
	 */
	public T peekFirst() {
		queueLock.lock();    
		try{
			return (items.size() == 0) ? null : items.peekFirst();
		}
		finally{
			queueLock.unlock();
		}
	}

	/** Retrieves, but does not remove, the last element from the queue, or returns null if this queue is empty.
	 * @return the last element from the queue, or null if this queue is empty
	 */
	public T peekLast() {
		//Returns the last element from the queue or nothing, if empty
		queueLock.lock(); 
		try{
			return (items.size() == 0) ? null : items.peekLast();
		}
		finally{
			queueLock.unlock();
		}
	}

	/** Retrieves and removes, but not waits if queue is empty. Equivalent to pollFirst
	 * @return the head of the queue if there was any
	 * @see pollFirst
	 */
	public T poll() {
		return pollFirst();
	}

	/** Retrieves and removes, waits if queue is empty. Equivalent to pollFirst
	 * @return the head of the queue if there was any
	 * @see pollFirst
	 */
	public T poll(long timeout, TimeUnit unit) throws InterruptedException {
		return pollFirst(timeout, unit);
	}

	/** Retrieves and removes the head, but not waits if queue is empty.
	 * @return the head of the queue if there was any
	 */
	public T pollFirst() {
		queueLock.lock();
		   try{
			   // Returns null at once when empty instead of waiting.
			   return removeHead();
		   }
		   finally{
			   queueLock.unlock();
		   }
	}

	/** Retrieves and removes the head, waits if queue is empty
	 * @return the head of the queue or null if none arrived before the timeout
	 */
	public T pollFirst(long timeout, TimeUnit unit) throws InterruptedException {
		long nanos = unit.toNanos(timeout);
		queueLock.lockInterruptibly();
		try {
			for (;;) {
				// The removal is tried before the timeout check, so an element already present is
				// returned even with a zero timeout.
				T x = removeHead();
				if (x != null)
					return x;
				if (nanos <= 0){
					return null;
				}
				nanos = notEmpty.awaitNanos(nanos);
			}
		} finally {
			queueLock.unlock();    	
		}
	}

	/** Retrieves and removes the last item, but not waits if queue is empty.
	 * @return the last item from the queue
	 */
	public T pollLast() {
		queueLock.lock();
		try{
			return removeLastItem(); 
		}
		finally{
			queueLock.unlock();
		}
	}

	/** Retrieves and removes the last item, waits if queue is empty.
	 * @return the last item from the queue or null if none arrived before the timeout
	 */
	public T pollLast(long timeout, TimeUnit unit) throws InterruptedException {
		long nanos = unit.toNanos(timeout);
		queueLock.lockInterruptibly();
		try {
			for (;;) {
				// Takes from the tail, the element that sorts last.
				T x = removeLastItem();
				if (x != null)
					return x;
				if (nanos <= 0)
					return null;
				nanos = notEmpty.awaitNanos(nanos);
			}
		} finally {
			queueLock.unlock();
		}
	}

	/** Pops from this deque, removing from first. Equivalent to removeFirst
	 * @return the first element in the deque
	 * @see removeFirst
	 */
	public T pop() {
		// Throws NoSuchElementException when empty rather than returning null.
		return removeFirst();
	}

	/** Pushes onto this deque. Equivalent to addFirst
	 * @param e element to be added
	 * @see addFirst
	 */
	public void push(T e) {
		// The element lands at its sorted position, not the head, and a full deque throws
		// IllegalStateException instead of waiting.
		addFirst(e);
	}

	//
	//Blocking operations
	//
	
	/** Inserts the element if the queue is not full, but waits if it is
	 * @param e element to be added
	 * @throws NullPointerException when the given element is null
	 * @throws InterruptedException interrupted while waiting
	 */
	public void put(T e) throws InterruptedException {
		putLast(e);
	}

	/** Inserts the element at its sorted position if the queue is not full, but waits if it is
	 * @param e element to be added
	 * 
	 * @throws NullPointerException when the given element is null
	 * @throws InterruptedException interrupted while waiting
	 */
	public void putFirst(T e) throws InterruptedException {
		if (e == null) throw new NullPointerException();
		queueLock.lock();
		try {
			// Loops because a wake-up on notFull does not guarantee room once this thread holds
			// the lock again.
			while (!enqueueSorted(e)){
				notFull.await();
			}
		} finally {        	
			queueLock.unlock();
		}
	}

	/** Removes all of the elements from the queue
	 * and signals all threads waiting on notFull
	 */
	public void clear() {
		queueLock.lock();
		try {
			items.clear();
			// The whole capacity just opened, so every blocked put is woken. Nothing was added, so
			// notEmpty is not signalled.
			notFull.signalAll();
		} finally {
			queueLock.unlock(); 
		}
	}

	/** Verifies if this contains an element 
	 * @param o element to be verified
	 * @return true if contains, false otherwise
	 */
	public boolean contains(Object o) {
		// Null elements are never stored, so the lock is not needed to answer.
		if (o == null) return false;
		queueLock.lock();
		try {
			return items.contains(o);
		} finally {
			queueLock.unlock();
		}
	}

	/** Inserts the element at its sorted position if the queue is not full, but waits if it is
	 * @param e element to be added
	 * @throws NullPointerException when the given element is null
	 * @throws InterruptedException interrupted while waiting
	 */
	public void putLast(T e) throws InterruptedException {
		if (e == null) throw new NullPointerException();
		queueLock.lock();
		try {
			while (!enqueueSorted(e)){
				notFull.await();
			}
		} finally {
			queueLock.unlock();
		}
	}

	/** Returns an iterator to iterate in the reverse order, over a copy as iterator() does
	 * @return an descending iterator
	 */
	public Iterator<T> descendingIterator() {
		queueLock.lock();
		try {
			List<T> copy = new ArrayList<>(this.items);
			Collections.reverse(copy);
			return snapshotIterator(copy);
		} finally {
			queueLock.unlock();
		}
	}

	/** Tries to drain the elements from this deque and put then
	 * to the given Collection
	 * @param order to put the transfered elements
	 * @return the number of transfered elements or 0 if queue is empty
	 * @throws NullPointerException when the given collection is null
	 */
	public int drainTo(Collection<? super T> order){
		return drainToIf(order, null);
	}

	/** Tries to drain the elements from this deque and put then
	 * to the given Collection
	 * @param order to put the transfered elements
	 * @param maxElements max number of elements to be drained
	 * @return the number of transfered elements or 0 if queue is empty
	 * @throws NullPointerException when the given collection is null
	 */
	public int drainTo(Collection<? super T> order, int maxElements) {
		if (order == null) throw new NullPointerException();
		if (order == this) throw new IllegalArgumentException();        
		queueLock.lock();
		try {
			int n = 0;
			// n counts the elements moved. A maxElements of 0 or less moves nothing but still
			// signals notFull.
			for (Iterator<T> it = items.iterator(); n < maxElements && it.hasNext(); ++n){
				order.add(it.next());
				it.remove();
			}
			notFull.signalAll();
			return n;
		} finally {
			queueLock.unlock();
		}
	}

	/** Returns a reference to the head of this deque
	 * Removes this head item
	 * @return the head of this deque
	 * @see getFirst
	 */
	public T remove() {
		return removeFirst();
	}

	/** Returns a reference to the head of this deque
	 * Removes this head item
	 * @return the head of this deque
	 * @see getFirst
	 */
	public T removeFirst(){
		T x = pollFirst();
		if (x == null)
			throw new NoSuchElementException();
		return x;
	}

	/**
	 * Caller must hold queueLock. One element left, so one waiting put is woken.
	 */
	public final T removeHead() {
		T x = items.pollFirst();
		if (x != null) {
			notFull.signal();
			Logger.trace("CnCThreadPoolExecutor.QUEUE took first from queue: " + x.toString());
		}
		return x;
	}
	/** Remove the last element from this queue
	 * @return the last item in this queue
	 * @see getLast
	 */
	public T removeLast() {
		T x = pollLast();
		if (x == null)
			throw new NoSuchElementException();
		return x;
	}

	/**
	 * Replaces the first element for which the mapper returns a non-null replacement
	 * @param matchItem : must not be null
	 * @param mapper : the mapper to transform the element
	 * @return true if the replacement succeeded, false otherwise
	 */
	@SuppressWarnings("unchecked")
	public boolean replaceItem(T matchItem, Mapper<Runnable, Runnable> mapper) {
		if(matchItem == null){
			throw new NullPointerException();
		}
		queueLock.lock();
	    try{
	      for (ListIterator<T> it = this.items.listIterator(); it.hasNext(); ) {
	    	  T element =  it.next();
	          // The mapper runs on each element in order until it returns non-null; it must return
	          // null for elements it should leave alone.
	          T newElement = (T)mapper.apply(element);              
	    	  if(newElement != null){
	        	  // The replacement keeps the old slot without re-sorting. It must compare like
	        	  // the element it replaces, or later binary searches break.
	        	  it.set(newElement);
	        	  return true;
	          }
	      }
	      return false;        
	    }
	    finally{
	    	queueLock.unlock();
	    }
	}
	
	/** Gets an iterator to iterate through this deque.
	 * It walks a copy taken under queueLock, so other threads may offer and take meanwhile; its
	 * remove() goes through removeFirstOccurrence.
	 * @return an iterator for iterating over this deque
	 */
	
	public Iterator<T> iterator() {
		queueLock.lock();
		try {
			return snapshotIterator(new ArrayList<>(this.items));
		} finally {
			queueLock.unlock();
		}
	}

	private Iterator<T> snapshotIterator(final List<T> copy) {
		final Iterator<T> it = copy.iterator();
		return new Iterator<T>() {
			private T last;

			public boolean hasNext() {
				return it.hasNext();
			}

			public T next() {
				return last = it.next();
			}

			public void remove() {
				removeFirstOccurrence(last);
				last = null;
			}
		};
	}

	public final boolean enqueueSorted(T element) {
		// Full is reported as false rather than thrown; each caller decides whether to wait, fail
		// or throw.
		if (items.size() >= capacity){
			return false;
		}
		// Caller must hold queueLock. The new element is its own comparator, and the list must
		// already be sorted for the search to hold. Example: inserting 6 into [2, 5, 8] returns
		// -3, so index 2 gives [2, 5, 6, 8].
		int idx = Collections.binarySearch(this.items, element, element);
		// a negative result encodes the insertion point as -(insertion point) - 1
		items.add(idx < 0 ? -(idx + 1) : idx, element);
		// One element was added, so waking one taker is enough.
		notEmpty.signal();

		if(Logger.isLoggable(Log.VERBOSE)) {
			printQueue();
		}
		return true;
	}

	/** Waits until able to retrieve and remove the head of this deque.
	 * Equivalent to takeFirst
	 * @see takeFirst
	 */
	public T take() throws InterruptedException {
		return takeFirst();        
	}

	/** Inserts the element at its sorted position.
	 * Equivalent to addLast
	 * @param e
	 * @return true
	 * @throws IllegalStateException if the deque is full
	 * @see addLast
	 */
	public boolean add(T e) {
		// addLast throws when full, so reaching here means the element was stored.
		addLast(e);
		return true;
	}


	/** Waits until able to retrieve and remove the head of this deque
	 * @return the head of this deque
	 */
	public T takeFirst() throws InterruptedException {
		queueLock.lock();
		try {
			for (;;) {
				T x = removeHead();
				if (x != null)
					return x;
				notEmpty.await();
			}
		} finally {
			queueLock.unlock();
		}
	}

	/**
	 * Waits for next element in this deque, retrieves and removes it
	 * @return the last element in this deque
	 */
	public T takeLast() throws InterruptedException {
		queueLock.lock();
		try {
			for (;;) {
				T x = removeLastItem();
				if (x != null)
					return x;
				notEmpty.await();
			}
		} finally {
			queueLock.unlock();
		}
	}

	public void addFirst(T e) {
		if (!offerFirst(e))
			throw new IllegalStateException("Deque full");
	}

	public int remainingCapacity() {
		queueLock.lock();
		try {
			// With the default capacity this is Integer.MAX_VALUE minus the current size.
			return capacity - items.size();
		} finally {
			queueLock.unlock();
		}
	}

	public boolean remove(Object o) {
		return removeFirstOccurrence(o);
	}

	public boolean removeFirstOccurrence(Object o) {
		if (o == null) return false;
		queueLock.lock();
		try {
			for (Iterator<T> it = items.iterator(); it.hasNext(); ) {
				// Matches by equals, not by the sort comparison.
				if (o.equals(it.next())) {
					it.remove();
					notFull.signal();
					return true;
				}
			}
			return false;
		} finally {
			queueLock.unlock();
		}
	}

	public boolean removeLastOccurrence(Object o) {
		if (o == null) return false;
		queueLock.lock();
		try {
			for (Iterator<T> it = items.descendingIterator(); it.hasNext(); ) {
				if (o.equals(it.next())) {
					it.remove();
					notFull.signal();
					return true;
				}
			}
			return false;
		} finally {
			queueLock.unlock();
		}
	}

	public int size() {
		queueLock.lock();
		try {
			return items.size();
		} finally {
			queueLock.unlock();
		}
	}

	public Object[] toArray() {
		queueLock.lock();
		try {
			return items.toArray();
		} finally {
			queueLock.unlock();
		}
	}

	/**
	 * This T shadows the deque's own type parameter; it is the array's element type.
	 */
	public <T> T[] toArray(T[] a) {
		queueLock.lock();
		try {
			return items.toArray(a);
		} finally {
			queueLock.unlock();
		}
	}

	public String toString() {
		queueLock.lock();
		try {
			// The inherited toString walks iterator(); the reentrant lock is held around it so
			// locking callers cannot change items mid-walk.
			return super.toString();
		} finally {
			queueLock.unlock();
		}
	}

	public void addLast(T e) {
		if (!offerLast(e))
			throw new IllegalStateException("Deque full");
	}

	/**
	 * Caller must hold queueLock. Signals one put only when something was actually removed.
	 */
	public final T removeLastItem() {
		T x = items.pollLast();
		if (x != null)
			notFull.signal();
		return x;
	}
}
