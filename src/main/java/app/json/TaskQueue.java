/*
 * Runs queued JSON tasks strictly one at a time, in FIFO order, on a single-thread executor.
 * enqueue makes the queue each task's listener and starts the task if nothing is running. When a
 * task calls onComplete, current is cleared and the next pending task starts.
 */
package app.json;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue implements JsonAsyncTask.TaskListener {
    public final ArrayDeque<JsonAsyncTask> pending = new ArrayDeque<>();
    public JsonAsyncTask current = null;
    public final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue);

    @Override
    public void onComplete(JsonAsyncTask task) {
        // If a task never reaches its listener, current stays set and no later task is started.
        current = null;
        runNext();
    }

    public final void runNext() {
        current = pending.poll();

        if (null != current) {
            current.executeOn(executor);
        }
    }

    public void enqueue(JsonAsyncTask task) {
        task.setListener(this);
        pending.add(task);

        if (null == current) {
            runNext();
        }
    }
}
