// Stand-in for Play Core's task listener (com.google.android.play:core), which is not served here:
// the listener given to Task.addOnCompleteListener.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
