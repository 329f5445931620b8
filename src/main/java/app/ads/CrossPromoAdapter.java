/*
 * Shows cross-promotion items in a RecyclerView. onCreateViewHolder inflates one row layout per
 * holder, and the holder looks up its image, title and link views once. onBindViewHolder then sets
 * the title and has Picasso load the item's image into the row, resized to 280 by 280 pixels.
 */
package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.gardanix.passportphotomaker.R;
import com.squareup.picasso.Picasso;

public class CrossPromoAdapter extends RecyclerView.Adapter<CrossPromoAdapter.CrossPromoViewHolder> {
   private Context context;
    /**
     * The list passed in is stored as given. getItemCount reads it directly, so adding or removing
     * items later needs a matching notify call for the view to follow.
     */
    private List<CrossPromoItem> items;

    public CrossPromoAdapter(Context context, List<CrossPromoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull final CrossPromoViewHolder viewHolder, final int position) {
        viewHolder.title.setText(items.get(position).getTitle());

        // Picasso loads off the main thread and replaces any earlier request for the same
        // ImageView, so a recycled row ends up with the image of the item now bound to it.
        Picasso.get().load(items.get(position).getImageUrl()).resize(280, 280).into(viewHolder.image);
    }

    @Override
    public CrossPromoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View viewItem =
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_firstscreen_crosspromo, viewGroup, false);
        return new CrossPromoViewHolder(viewItem);
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CrossPromoViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public RelativeLayout urlLayout;

        public CrossPromoViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.imageCrossPromoFirst);
            title = v.findViewById(R.id.tvCrossPromoFirst);
            urlLayout = v.findViewById(R.id.urlLayout);
        }

    }
}
