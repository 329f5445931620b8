package app.ads;

import java.util.List;

import u3.CrossPromoItem;

public class CrossPromoResponse {

    @k6.a_2
    @k6.c_2("version_photo_outdg")
    private int version;

    @k6.a_2
    @k6.c_2("item_name")
    private String itemName;



    public List<CrossPromoItem> getItems() {
        return items;
    }

    /**
     * items stays null when not set, so callers of getItems must handle null.
     */
    @k6.a_2
    @k6.c_2("item_array")
    private List<CrossPromoItem> items = null;

    public int getVersion() {
        return version;
    }

}
