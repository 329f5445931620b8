/*
 * Base for tasks that run JSON work through AsyncTask and report completion to a single
 * TaskListener, which TaskQueue uses to start its next task.
 */
package app.json;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class JsonAsyncTask extends AsyncTask {
    public final JsonProvider provider;
    public TaskListener listener;

    public interface JsonProvider {
        JSONObject produce();

        void consume(JSONObject response);
    }

    public interface TaskListener {
        void onComplete(JsonAsyncTask task);
    }

    public JsonAsyncTask(JsonProvider p) {
        provider = p;
    }

    public void deliverResult(String result) {
        if (null != listener) {
            listener.onComplete(this);
        }
    }

    public void executeOn(ThreadPoolExecutor executor) {
        this.executeOnExecutor(executor);
    }

    public void setListener(TaskListener l) {
        listener = l;
    }

    /**
     * The background result is cast to String here, so subclasses must return a String or null
     * from doInBackground.
     */
    @Override
    public void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
