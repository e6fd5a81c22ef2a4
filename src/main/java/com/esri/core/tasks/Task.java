package com.esri.core.tasks;

import java.io.InterruptedIOException;
import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
* Base class for an asynchronous tasks.
*/
public abstract class Task <V>  implements Serializable, Callable<V> {

  private static final long serialVersionUID = 1L;

  // 1 = success, 0 = cancelled, -1 = error
  short status = 1;

  TaskListener<V> listener;

  protected TaskParameters actionInput;
  
  protected Task(final TaskParameters input, TaskListener<V> listener) {
    // A null listener becomes one that ignores completion and prints errors, so call() never
    // checks it for null.
    if (listener == null) {
      listener = new TaskListener<V>() {
        public final void onCompletion(final short status, final V returnValue) {
          // NOP
        }

        public final void onError(final Throwable e) { 
          e.printStackTrace();
        }
      };
    }
    this.listener = listener;
    this.actionInput = input;
  }

  protected Task(final TaskParameters input) {
    // The cast picks the two-argument constructor.
    this(input, (TaskListener<V>) null);
  }
  
  /**
   * Gets the object that provides the necessary input parameter needed to perform the task.
   * @return The parameter object used to perform the task.
   */
  public TaskParameters getActionInput() {
    return actionInput;
  }
  
  /**
   * Sets the object that provides the input parameter needed to perform the task.
   * @param input Object that encapsulate the parameter of a task.
   */
  public void setActionInput(final TaskParameters input) {
    this.actionInput = input;
  }

  /**
   * Performs the task and returns the response using the specified task 
   * parameters.
   */
  public final V call() {
    V returnValue = null;
  
    try {
      returnValue = execute();
  
    } catch (ExecutionException e) {
      status = 0;
  
    } catch (InterruptedIOException e) {
      status = 0;
  
    } catch (final Throwable t) {
      // A failure on an interrupted thread counts as cancellation and skips onError.
      if (Thread.currentThread().isInterrupted()) {
        status = 0;
            
      } else {
        status = -1;
        // Notify the listener
        listener.onError(t);
      }
  
    } finally {
      // Notify the listener in all cases.
      listener.onCompletion(status, returnValue);
    }
  
    return returnValue;
  }

  /**
  * Performs the task and returns the response using the specified task 
  * parameters.
  */
  protected abstract V execute() throws Exception;

}
