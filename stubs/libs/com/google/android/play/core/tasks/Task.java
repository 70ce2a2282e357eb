// Stand-in for Play Core's Task (com.google.android.play:core), which is not served here (review 2.x
// uses the gms Task instead): isComplete(), isSuccessful(), getResult(), getException() and
// addOnCompleteListener(OnCompleteListener).
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** The result; throws IllegalStateException if the task failed or is not complete. */
    public abstract ResultT getResult();

    /** The failure, or null. */
    public abstract Exception getException();

    /** Calls the listener once the task is complete (at once, on the calling thread, if it is). */
    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);
}
