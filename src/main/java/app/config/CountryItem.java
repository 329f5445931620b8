/*
 * Value holder whose fields are set once in the constructor and then only read. CountryAdapter
 * reads them for display, filtering and pixel conversion.
 */
package app.config;

/**
 * One photo-size preset: country, size in the given unit ("mm", "cm", "in" or "px"), a note and
 * the country's flag drawable.
 */
public class CountryItem {
    private final String country;
    private final int width;
    private final int height;
    private final String unit;
    private final String note;
    /**
     * Drawable resource id, passed as given to ImageView.setImageResource.
     */
    private final int flag;

    public CountryItem(String country, int width, int height, String unit, String note, int flag) {
        this.country = country;
        this.width = width;
        this.height = height;
        this.unit = unit;
        this.note = note;
        this.flag = flag;
    }

    public String getCountry() {
        return country;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUnit() {
        return unit;
    }

    public String getNote() {
        return note;
    }

    public int getFlag() {
        return flag;
    }
}
