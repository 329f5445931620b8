/*
 * Schedules and runs a job carrying one serialized request object. buildJob stores the request in
 * the extras and names the job after it, with setUpdateCurrent(true). onRunJob restores the
 * request and checks its g() value against the string collection from adRepository.a(). Only on a
 * match does it pass the request to vungleManager.W and return 0; otherwise it returns 1.
 */
package app.jobs;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.vungle.warren.k0_2;

import java.util.Collection;

public class VungleJob implements JobTask {


    public final static String TAG = "j9.d";
    public final com.vungle.warren.b_2 vungleManager;
    public final k0_2 adRepository;

    public VungleJob(@NonNull com.vungle.warren.b_2 vungleManager, @NonNull k0_2 adRepository) {
        this.vungleManager = vungleManager;
        this.adRepository = adRepository;
    }

    public static JobInfo buildJob(@NonNull com.vungle.warren.c_2 request) {
        Bundle extras = new Bundle();
        extras.putSerializable("request", request);
        // Appending the request's string form gives each distinct request its own tag.
        String tag = TAG + " " + request;
        return new JobInfo(tag)
                .setUpdateCurrent(true)
                .setExtras(extras)
                .setRequiredNetworkType(4);
    }

    @Override
    public int onRunJob(Bundle data, JobCallback callback) {
        com.vungle.warren.c_2 request = (com.vungle.warren.c_2) data.getSerializable("request");
        Collection<String> ids = adRepository.a();
        // Only requests whose id is still known are handed on
        if (request == null || !ids.contains(request.g()))
            return 1;

        vungleManager.W(request);
        return 0;
    }
}
