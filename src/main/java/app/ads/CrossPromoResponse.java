/*
 * Gson target for the cross-promotion JSON. JSON keys map onto fields through @SerializedName, and
 * items stays null when "item_array" is absent.
 */
package app.ads;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CrossPromoResponse {

    @Expose
    @SerializedName("version_photo_outdg")
    private int version;

    @Expose
    @SerializedName("item_name")
    private String itemName;



    public List<CrossPromoItem> getItems() {
        return items;
    }

    @Expose
    @SerializedName("item_array")
    private List<CrossPromoItem> items = null;

    public int getVersion() {
        return version;
    }

}
