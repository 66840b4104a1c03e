package com.briridor.virtuososdk.internal.interfaces.concurrent;

import com.briridor.common.utility.Logger;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Custom extension on Reentrant locks that introduces the use of predicates. 
 * 
 */
public class CnCReentrantLock extends ReentrantLock{		

	/**
	 * Run by release() just before it signals, so the state a waiter's predicate reads can be
	 * changed in the same locked step as the wake-up.
	 */
	public interface Finalizer {
		void finalizeState();
	}
	
	public interface Predicate<T> {
		boolean test(T param);
	}

	/**
	 * release() and the awaits call the underlying Condition, so the caller must hold the owning
	 * lock or they throw IllegalMonitorStateException.
	 */
	public interface PredicatedCondition<T> extends java.util.concurrent.locks.Condition, CnCReentrantLock.PredicateSource {			
		void release();
		void awaitPredicate(T param) throws InterruptedException;
	}
	
	public interface PredicateSource {
		Finalizer getFinalizer();
	}
	
	/**
	 * Creates a condition with the given predicate and
	 * without a finalizer.
	 * @param predicate The predicate that should cause the owing
	 * thread to await when it returns false.
	 * @return {@link PredicatedCondition} that can be used to await a predicate.
	 */		
	public PredicatedCondition newPredicateCondition(Predicate predicate) {
		// The null source yields a null finalizer, so release() on such a condition only signals.
		return newPredicateConditionFrom(predicate, NULL_PREDICATE_SOURCE);		
	}
	
	/**
	 * Creates a condition with the given predicate and
	 * finalizer borrowed from the provided source.
	 * @param predicate The predicate that should cause the owing
	 * thread to await when it returns false.
	 * @param source provides a finalizer
	 */		
	public PredicatedCondition newPredicateConditionFrom(Predicate predicate, PredicateSource source) {
		return newPredicateConditionWithFinalizer(predicate, source.getFinalizer());		
	}
	
	public PredicatedCondition newPredicateConditionWithFinalizer(Predicate predicate, Finalizer finalizer) {
		PredicatedConditionImpl predicatedCond = new PredicatedConditionImpl(super.newCondition(), predicate, finalizer); 
		return predicatedCond;
	}
	
	/**
	 * Creates a condition with no predicate and
	 * no finalizer.
	 */
	@Override
	public Condition newCondition() {		
		// A plain condition is a predicated one with a null predicate; its await() therefore waits
		// for exactly one signal.
		return newPredicateCondition(null);		
	}

	public static final PredicateSource NULL_PREDICATE_SOURCE = new PredicateSource() {
		public Finalizer getFinalizer() {
			return null;
		}
	};
	
	/**
	 * Inner, not static: each instance belongs to the lock that created it.
	 */
	public class PredicatedConditionImpl<T> implements PredicatedCondition<T> {
		public final Condition condition;		
		public final Predicate<T> predicate;
		public final Finalizer finalizer;
	
		
		public PredicatedConditionImpl(Condition cond, Predicate<T> predicate, Finalizer finalizer) {
			this.condition = cond;			
			this.predicate = predicate;
			this.finalizer = finalizer;			
		}
		
		public void release() {
			finalizeAndSignal(this.finalizer);
		}
		
		public void await() throws InterruptedException{
			//make sure return condition checked before waiting on a signal
			awaitWithPredicate(predicate, null);
		}

		/**
		 * The timed and uninterruptible waits ignore the predicate and wait on the bare condition.
		 */
		public boolean await(long time, TimeUnit unit) throws InterruptedException {			
			return this.condition.await(time, unit);
		}

		public long awaitNanos(long nanos) throws InterruptedException {			
			return this.condition.awaitNanos(nanos);
		}

		public void awaitUninterruptibly() {			
			this.condition.awaitUninterruptibly();
		}

		public boolean awaitUntil(Date deadline) throws InterruptedException {			
			return this.condition.awaitUntil(deadline);
		}

		/**
		 * Always null, so using a condition as the source for newPredicateConditionFrom never
		 * passes its finalizer on.
		 */
		public Finalizer getFinalizer() {				
			return null;
		}

		public void awaitPredicate(T param) throws InterruptedException {									
			awaitWithPredicate(this.predicate, param);									
		}

		public void awaitWithPredicate(Predicate predicate, T param) throws InterruptedException {
			// Rechecked after every wake-up, since a signal or spurious wake-up does not prove the
			// predicate holds. A predicate already true returns without waiting.
			while (predicate != null && !predicate.test(param) ) {
				Logger.trace("Awaiting on predicate");
				this.condition.await();										//release lock until another thread signals
			}			
			
			// With no predicate there is nothing to test, so it waits once; any wake-up, spurious
			// or not, ends it.
			if (predicate == null) {
				Logger.trace("Awaiting on unknown predicate");
				this.condition.await();
			} 
			else {
				Logger.trace("predicate released");
			} 
		}

		public void finalizeAndSignal(Finalizer toFinalize) {
			if (toFinalize != null) {
				Logger.trace("finalizing predicate");
				toFinalize.finalizeState();											
			}
			else {
				Logger.trace("no predicate to finalize");
			}
			
			//wakes one thread waiting on this condition
			this.signal();				
		}

		public void signal() {
			this.condition.signal();				
		}

		public void signalAll() {
			this.condition.signalAll();
			
		}
	}
}
