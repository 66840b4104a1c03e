/*
 * Runnable type that a DataChannel accepts through offer or schedule.
 */
package app.network2;

public interface Task extends Runnable {}
