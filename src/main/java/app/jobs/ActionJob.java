/*
 * Packs an image action request into job extras and later runs it against an ImageActionHandler.
 * buildJob writes the action code, JSON body and URL array under fixed keys, and onRunJob reads
 * them back with the same keys, so the two must stay in step. Action 0 hands a parsed payload to
 * the handler, 1 sends URLs, 2 takes pending URLs from the handler and 3 saves URLs.
 */
package app.jobs;

import android.os.Bundle;

import json.ActionRequest;
import json.JsonMapper;
import json.ParsedPayload;

import handlers.ImageActionHandler;

public class ActionJob implements JobTask {


    public final static String TAG = "a";
    public final ImageActionHandler actionHandler;

    public ActionJob(ImageActionHandler actionHandler) {
        this.actionHandler = actionHandler;
    }

    public static JobInfo buildJob(int action, String body, String[] urls, int priority) {
        Bundle extras = new Bundle();
        extras.putInt("action_extra", action);
        extras.putString("extra_body", body);
        extras.putStringArray("extra_urls", urls);
        return new JobInfo(TAG)
                .setUpdateCurrent(false)
                .setExtras(extras)
                .setReschedulePolicy(2000L, 1)
                .setPriority(priority)
                .setRequiredNetworkType(5);
    }

    @Override
    public int onRunJob(Bundle extras, JobCallback callback) {
        // A missing action reads as -1, matches no branch and returns 0.
        int action = extras.getInt("action_extra", -1);

        if (action == 0) {
            String body = extras.getString("extra_body");
            ParsedPayload payload = new JsonMapper().fromJson(body, ActionRequest.class).toPayload();
            actionHandler.handlePayload(payload);

        } else if (action == 1) {
            String[] urls = extras.getStringArray("extra_urls");
            if (urls != null) {
                // When the handler returns some URLs, the extras are overwritten with just those
                // and 2 is returned: send three, get one back, and the extras hold that one; an
                // empty result falls through to 0.
                urls = actionHandler.sendUrls(urls);
                if (urls.length != 0) {
                    extras.putStringArray("extra_urls", urls);
                    return 2;
                }
            }
        } else if (action == 2) {
            String[] urls = actionHandler.getPendingUrls();
            if (urls.length != 0) {
                extras.putStringArray("extra_urls", urls);
                return 2;
            }
        } else if(action == 3){
            String[] urls = extras.getStringArray("extra_urls");
            if (urls != null) {
                actionHandler.saveUrls(urls);
            }
        }
        return 0;
    }
}
