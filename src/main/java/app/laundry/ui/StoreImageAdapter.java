/*
 * Shows a list of StoreItem.Image entries as zoomable PhotoView items in a RecyclerView.
 * onCreateViewHolder inflates item_photoview for each holder, and onBindViewHolder hands it to
 * bindPhoto, which loads the image with Glide and sets an accessibility description.
 */
package app.laundry.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.StoreItem;

import java.util.List;

public class StoreImageAdapter extends RecyclerView.Adapter {

    private Context context;
    private List images;

    public StoreImageAdapter(Context context, List images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PhotoViewHolder.
        bindPhoto((PhotoViewHolder) holder, position);

    }

    /**
     * An image whose URL is exactly "local" shows the bundled store1 drawable; any other URL
     * string is passed to Glide to load.
     */
    public void bindPhoto(PhotoViewHolder holder, int position) {
        // Load with Glide
        // Load drawable if is local image
        Glide.with(context)
                .load(((StoreItem.Image) images.get(position)).getUrl().equals("local") ? context.getDrawable(R.drawable.store1) : ((StoreItem.Image) images.get(position)).getUrl())
                .into(holder.photoView);
        // The spoken text joins the store_image string, the image's alternative text, and the
        // index string formatted with the total count then the 1-based position; the third of five
        // images gets 5 and 3.
        holder.photoView.setContentDescription(context.getString(R.string.store_image) + ", " + ((StoreItem.Image) images.get(position)).getAlternativeText() + ", " + context.getString(R.string.txt_item_accessibility_on_detail_photo_idx, images.size(), position + 1));
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_photoview, parent, false);
        return new PhotoViewHolder(v);
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        PhotoView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.img_shop_detail);
        }
    }
}
