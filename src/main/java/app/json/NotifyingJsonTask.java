/*
 * Sends the full details JSON text to every subscriber whose key is in actions, with no comparison
 * against the provider's data. doInBackground only turns details into text. onPostExecute passes
 * it to deliverResult, which calls publishFull on matching subscribers and then the superclass's
 * deliverResult.
 */
package app.json;

import subscriber.Subscriber;

import registry.PluginRegistry;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

public class NotifyingJsonTask extends BaseJsonTask {
    public NotifyingJsonTask(JsonProvider provider, HashSet<String> actions, JSONObject details, long id) {
        super(provider, actions, details, id);
    }

    @Override
    public void deliverResult(String result) {
        notifyHandlers(result);
        super.deliverResult(result);
    }

    public String runInBackground(Object... params) {
        return details.toString();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        return runInBackground(objects);
    }

    public final void notifyHandlers(String result) {
        PluginRegistry registry = PluginRegistry.getInstance();
        if (null != registry) {
            Collection<Subscriber> subscribers = registry.getSubscribers();

            for (Subscriber subscriber : subscribers) {
                if (actions.contains(subscriber.getKey())) {
                    // This publishFull call, tagged with the task's id, is where this loop differs
                    // from the change-only task's publishChanged.
                    subscriber.getPublisher().publishFull(result, id);
                }
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
