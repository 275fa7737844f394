// Stand-in for the task type of the background-task library that remote config's fetch returns:
// the result of work that ends once, with listeners told when it has.
package external.services.common.base.tasks;

import java.util.ArrayList;
import java.util.List;

public class BackgroundTask<T> {

    private final List<TaskCompletionListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private boolean successful;

    public boolean isSuccessful() {
        return successful;
    }

    /** A listener added after completion is told at once. */
    public BackgroundTask<T> addCompletionListener(TaskCompletionListener<T> listener) {
        if (complete) {
            listener.onComplete(this);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /** Ends the task and tells every listener. */
    public void complete(boolean successful) {
        this.complete = true;
        this.successful = successful;
        for (TaskCompletionListener<T> listener : listeners) {
            listener.onComplete(this);
        }
        listeners.clear();
    }
}
