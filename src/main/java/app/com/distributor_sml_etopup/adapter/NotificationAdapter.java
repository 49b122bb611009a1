/*
 * Lists NotificationItem entries in a RecyclerView, each row showing a title, data text and
 * date-time. onCreateViewHolder inflates notification_item through createItemViewHolder.
 * onBindViewHolder casts to NotificationViewHolder before bindItem fills it, so both paths must
 * keep using the same holder type.
 */
package app.com.distributor_sml_etopup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.model.NotificationItem;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so the caller must notify the adapter after changing the list.
     */
    private ArrayList<NotificationItem> items;
    private Context context;

    public NotificationAdapter(Context context, ArrayList<NotificationItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((NotificationViewHolder) holder, position);
    }


    /**
     * All three fields are set on every bind, so recycled rows never carry stale text.
     */
    public void bindItem(NotificationViewHolder holder, int position) {
        NotificationItem item = items.get(position);
        holder.titleText.setText(item.getTitle());
        holder.dataText.setText(item.getData());
        holder.dateTimeText.setText(item.getDateTime());

    }


    public NotificationAdapter.NotificationViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
        NotificationViewHolder c = new NotificationAdapter.NotificationViewHolder(v);
        return c;
    }

    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Resolved once per holder from the inflated row and reused on every later bind.
         */
        TextView titleText, dataText, dateTimeText;

        public NotificationViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.txt_noti_title);
            dataText = v.findViewById(R.id.txt_noti_data);
            dateTimeText = v.findViewById(R.id.txt_noti_date_time);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
