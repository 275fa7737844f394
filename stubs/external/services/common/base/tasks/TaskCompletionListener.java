// Stand-in for the background-task library's completion callback.
package external.services.common.base.tasks;

public interface TaskCompletionListener<T> {

    void onComplete(BackgroundTask<T> task);
}
