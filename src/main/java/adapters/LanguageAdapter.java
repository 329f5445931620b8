/*
 * Builds one row per language name, showing the flag at the same index and highlighting the
 * selected row. The selected index starts from the saved preference. A tap replaces it, saves it
 * through AdsHelper, applies the locale code at that index and redraws every row. The names, flags
 * and codes arrays are read by the same position, so they must line up and each must be at least
 * as long as names.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gardanix.passportphotomaker.R;

import app.ads.AdsHelper;

/**
 * Language list of the start screen: one row per entry of R.array.languagenames, with the flag at
 * the same index of R.array.languageflags. A tap marks the row, saves it under "language_position"
 * and applies the locale of its code (R.array.languagecodes).
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {
    private final String[] names;
    private final String[] codes;
    private final TypedArray flags;
    private final Context context;
    private final AdsHelper adsHelper;
    /**
     * Index of the highlighted row, kept in memory so binding does not read preferences for each
     * row.
     */
    private int selected;

    public LanguageAdapter(String[] names, TypedArray flags, Context context) {
        this.names = names;
        this.flags = flags;
        this.context = context;
        this.codes = context.getResources().getStringArray(R.array.languagecodes);
        this.adsHelper = new AdsHelper(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With no saved "language_position" the first row starts out highlighted.
        selected = prefs.getInt("language_position", 0);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(names[position]);
        // Falls back to resource id 0 when the flag array holds no resource at this position.
        holder.flag.setImageResource(flags.getResourceId(position, 0));
        // Every bound row gets a background, so a recycled row that was highlighted before is
        // reset to white.
        holder.itemView.setBackgroundColor(position == selected ? Color.parseColor("#BBDEFB") : Color.WHITE);
        holder.itemView.setOnClickListener(v -> {
            // The position captured at bind time can be stale after list changes, so the tap reads
            // the holder's current position and ignores a row that is no longer laid out.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            selected = pos;
            adsHelper.saveInt("language_position", pos, context);
            adsHelper.setLocale(codes[pos]);
            // A full refresh is used because two rows change colour: the one that was selected and
            // the new one.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.lang_flag);
            name = itemView.findViewById(R.id.lang_name);
        }
    }
}
