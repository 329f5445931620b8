/*
 * Gson fills the two fields from the JSON keys "title" and "image_url"; a field stays null when
 * its key is absent.
 */
package app.ads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One cross-promo app of the server's "item_array": its title and the URL of its image.
 */
public class CrossPromoItem {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
