/*
 * Publishes a JSON change to plugin subscribers only when it differs from what the provider
 * already holds. runInBackground compares details with provider.produce() through RequestGuard.
 * When they differ, it hands details to provider.consume and returns their text. onPostExecute
 * routes that text to deliverResult, which notifies matching subscribers only for a non-empty
 * result before passing it to the superclass.
 */
package app.json;

import android.text.TextUtils;

import subscriber.Subscriber;

import registry.PluginRegistry;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

import guard.RequestGuard;

public class GuardedJsonTask extends BaseJsonTask {
    public GuardedJsonTask(JsonProvider provider, HashSet<String> actions, JSONObject details, long id) {
        super(provider, actions, details, id);
    }

    @Override
    public void deliverResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            notifyHandlers(result);
        }
        super.deliverResult(result);
    }

    public String runInBackground(Object... params) {
        // A match returns null, so deliverResult skips notifying.
        if (RequestGuard.isSame(details, provider.produce())) {
            // unchanged: nothing to publish
            return null;
        }
        provider.consume(details);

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

            // Only subscribers whose key is in actions receive publishChanged, tagged with this
            // task's id.
            for (Subscriber subscriber : subscribers) {
                if (actions.contains(subscriber.getKey())) {
                    subscriber.getPublisher().publishChanged(result, id);
                }
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        deliverResult((String) result);
    }
}
