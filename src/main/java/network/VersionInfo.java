/*
 * Gson fills the two ints from "photo_version" and "health_version"; a missing key leaves its
 * field at 0.
 */
package network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the version service: the latest photo and health app versions.
 */
public class VersionInfo {

    @Expose
    @SerializedName("photo_version")
    private int photoVersion;

    @Expose
    @SerializedName("health_version")
    private int healthVersion;

    public int getPhotoVersion() {
        return photoVersion;
    }

    public int getHealthVersion() {
        return healthVersion;
    }
}
