package app.json;

import org.json.JSONObject;

public class EmptyJsonTask extends JsonAsyncTask {
    public EmptyJsonTask(JsonProvider p) {
        super(p);
    }

    /**
     * Passes null to the provider's consume and returns null. The listener is still notified.
     */
    public String runInBackground(Object... params) {
        JSONObject data = null;
        provider.consume(data);

        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return runInBackground(objects);
    }
}
