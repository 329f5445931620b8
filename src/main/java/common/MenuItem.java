/*
 * Immutable pair of a title and a drawable resource id, which MenuAdapter reads to fill one row.
 */
package common;

/**
 * One row of the start screen's menu: a title and its icon.
 */
public class MenuItem {
    private final String title;
    private final int icon;

    public MenuItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
