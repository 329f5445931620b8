/*
 * Adapts a list of MenuItem to rows of R.layout.row_menu, each showing the item's icon and title.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanix.passportphotomaker.R;

import java.util.List;

import common.MenuItem;

/**
 * Icon + title rows for the start screen's popup menu.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

    public MenuAdapter(Context context, List<MenuItem> items) {
        super(context, R.layout.row_menu, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when the list passes one in, and a new one is inflated only
        // otherwise. The views are looked up again on every call because no holder is cached.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_menu, parent, false);
        }
        MenuItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.menu_icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.menu_title)).setText(item.getTitle());
        return convertView;
    }
}
