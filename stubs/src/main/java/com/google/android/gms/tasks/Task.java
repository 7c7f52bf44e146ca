// Stand-in for Google Play services tasks (play-services-tasks): Task, the result of an asynchronous
// call; listeners are called on the main thread once it completes.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
