// Stands in for Play services' OnCompleteListener: told when a task completed.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
