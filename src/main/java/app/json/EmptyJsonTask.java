/*
 * Task that only passes a null response to the provider's consume in the background, yielding a
 * null result.
 */
package app.json;

public class EmptyJsonTask extends JsonAsyncTask {
    public EmptyJsonTask(JsonProvider p) {
        super(p);
    }

    public String runInBackground(Object... params) {
        provider.consume(null);

        return null;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return runInBackground(objects);
    }
}
