/*
 * A RecyclerView adapter for notification entries, each showing a type icon, alert text parsed
 * from a JSON message, a converted creation date and a delete button. Each view holder forwards
 * delete taps to the adapter's listener with the bound position and the entry's id. setItems swaps
 * the whole list and rebinds everything, and a null list counts as empty. The footer view appears
 * only on the last row.
 */
package app.laundry.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.NotificationModel;
import com.lge.lglaundrymanager.utils.DateUtil;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * Receives the tapped view, the adapter position and the notification id of that entry.
     */
    public interface OnItemClickListener {
        void onDeleteClick(View view, int position, int id);
    }

    private OnItemClickListener listener;

    /**
     * Raw list; bindItem and the click handler cast each element to NotificationModel.Detail.
     */
    private List items;
    private Context context;
    private LayoutInflater inflater;

    /**
     * An inner class, so it reads the adapter's current listener and items at click time.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView deleteButton, typeIcon;
        public TextView contentText, dateText;
        public View footer;
        public LinearLayout deleteArea, contentArea;

        public NotificationViewHolder(View v) {
            super(v);
            deleteButton = v.findViewById(R.id.ivDelete);
            typeIcon = v.findViewById(R.id.ivType);
            contentText = v.findViewById(R.id.tvContent);
            dateText = v.findViewById(R.id.tvDate);
            footer = v.findViewById(R.id.vFooter);
            deleteArea = v.findViewById(R.id.rvDelete);
            contentArea = v.findViewById(R.id.rvContents);

            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition returns NO_POSITION while the holder is unbound or waiting
            // for layout, and the guard skips the callback then.
            if (listener != null && getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onDeleteClick(v, getBindingAdapterPosition(), ((NotificationModel.Detail) items.get(getBindingAdapterPosition())).getIdAppNoti());
            }
        }
    }

    public NotificationAdapter(Context ctx, List items) {
        this.context = ctx;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NotificationViewHolder) holder, position);
    }

    public void bindItem (NotificationViewHolder holder, int position) {
        // "E" picks the error icon and "D" the machine icon; an unread entry (getRead() == 0) uses
        // the "_new" variant. Any other type leaves the icon unchanged.
        switch (((NotificationModel.Detail) items.get(position)).getNotiType()) {
            case "E"://Error
                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(((NotificationModel.Detail) items.get(position)).getRead() == 0 ? R.drawable.ic_notice_shirts_error_new : R.drawable.ic_notice_shirts_error, null));
                break;
            case "D"://Machine
                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(((NotificationModel.Detail) items.get(position)).getRead() == 0 ? R.drawable.ic_notice_shirts_purple_new : R.drawable.ic_notice_shirts_purple, null));
                break;
        }
        try {
            // The message must be JSON. A missing aps object or alert shows "msg is null".
            // JSON failures are rethrown unchecked.
            JSONObject message = new JSONObject(((NotificationModel.Detail)items.get(position)).getMessage());
            JSONObject apsJson = message.optJSONObject("aps");
            // For the message {"aps":{"alert":"Done"}} the row shows "Done".
            holder.contentText.setText(apsJson != null ? apsJson.optString("alert", "msg is null") : "msg is null");
            holder.dateText.setText(DateUtil.convertTimeZone(((NotificationModel.Detail)items.get(position)).getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // Spoken text: the new-entry label for unread entries or an empty start, then the machine
        // label for "D" and the error label otherwise, then the raw message, the date, the
        // position string and the button label.
        holder.contentArea.setContentDescription((((NotificationModel.Detail)items.get(position)).getRead() == 0 ? context.getString(R.string.txt_item_accessibility_notification_new) : "") + ", " +
                (((NotificationModel.Detail)items.get(position)).getNotiType().equals("D") ? context.getString(R.string.notify_machine) : context.getString(R.string.notify_error)) + ", " +
                ((NotificationModel.Detail)items.get(position)).getMessage() + ", " +
                ((NotificationModel.Detail)items.get(position)).getCreateDate()
                + ", " + context.getString(R.string.accessibility_count_list, (position+1), getItemCount())
                + ", " + context.getString(R.string.accessibility_button));
        holder.deleteArea.setContentDescription(context.getString(R.string.notify_machine) + ", " + context.getString(R.string.delete) + context.getString(R.string.accessibility_button));

        int lastSize = items.size() - 1;

        View footer = holder.footer;

        // Both branches are needed, because a recycled holder keeps the footer state of its
        // previous position.
        if (position == lastSize) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_notification_list, parent, false);
        return new NotificationViewHolder(v);
    }
}
