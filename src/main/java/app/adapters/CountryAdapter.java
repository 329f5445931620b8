/*
 * Keeps the full preset list and a filtered list. filter rebuilds the filtered list, and binding
 * and counting read only that list. A tap converts the preset's width and height to pixels with
 * toPixels and passes both the pixel and the listed values on. Both lists are copies of the
 * caller's list, so later changes to that list are not seen here.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardanix.passportphotomaker.R;
import com.gardanix.passportphotomaker.activities.SelectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.config.CountryItem;

/**
 * Rows of photo-size presets. filter keeps the rows whose country contains the (lower-cased) text.
 * A tap opens SelectActivity with the size in pixels at 300 dpi ("width", "height"), the size as
 * listed ("ratio1", "ratio2") and its unit ("type").
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.Holder> {
    /**
     * Print resolution used for unit conversion; BitmapSaver also writes it into saved JPEGs.
     */
    public static final int DPI = 300;

    private final Context context;
    private final List<CountryItem> allItems;
    private final List<CountryItem> shown;

    public CountryAdapter(Context context, List<CountryItem> items) {
        this.context = context;
        this.allItems = new ArrayList<>(items);
        this.shown = new ArrayList<>(items);
    }

    /** Size in pixels at 300 dpi: 40 mm gives 472, 2 in gives 600; "px" stays as it is. */
    public static int toPixels(int size, String unit) {
        // A null unit makes the string switch throw NullPointerException.
        switch (unit) {
            case "mm":
                // The result is rounded to the nearest pixel. For centimetres the same applies: 3
                // cm gives 3 / 2.54 * 300 = 354.33, rounded to 354.
                return (int) Math.round(size / 25.4 * DPI);
            case "cm":
                return (int) Math.round(size / 2.54 * DPI);
            case "in":
                // Whole inches need no rounding.
                return size * DPI;
            default:
                // Any unit other than mm, cm and in is taken as already in pixels.
                return size;
        }
    }

    public void filter(String text) {
        // Clearing first makes each call filter from allItems rather than from the previous
        // result, so the list can both narrow and widen.
        shown.clear();
        for (CountryItem item : allItems) {
            // Only the country is lower-cased, with the default locale; text is compared as given,
            // so the caller must pass lower-case text for matches.
            if (text.isEmpty() || item.getCountry().toLowerCase(Locale.getDefault()).contains(text)) {
                shown.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_country, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CountryItem item = shown.get(position);
        holder.flag.setImageResource(item.getFlag());
        holder.country.setText(item.getCountry());
        holder.size.setText(item.getWidth() + " x " + item.getHeight() + " " + item.getUnit());
        holder.note.setText(item.getNote());
        // The listener captures this row's item, which stays right until the row is bound again.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, SelectActivity.class);
            intent.putExtra("width", toPixels(item.getWidth(), item.getUnit()));
            intent.putExtra("height", toPixels(item.getHeight(), item.getUnit()));
            intent.putExtra("ratio1", item.getWidth());
            intent.putExtra("ratio2", item.getHeight());
            intent.putExtra("type", item.getUnit());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView country, size, note;

        Holder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.country_flag);
            country = itemView.findViewById(R.id.country_name);
            size = itemView.findViewById(R.id.country_size);
            note = itemView.findViewById(R.id.country_note);
        }
    }
}
