/*
 * Feeds a RecyclerView with one row per CommissionItem, each row showing an operator name and its
 * commission text. onCreateViewHolder inflates the my_commission_item layout through
 * createItemViewHolder. onBindViewHolder casts the holder back to CommissionViewHolder and fills
 * it through bindItem, so the two helpers must keep using the same holder type.
 */
package app.com.distributor_sml_etopup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.model.CommissionItem;

import java.util.ArrayList;

public class CommissionAdapter extends RecyclerView.Adapter{

    /**
     * The list is held by reference, so changes the caller makes appear once the caller notifies
     * the adapter.
     */
    ArrayList<CommissionItem> items;
    Context context;

    public CommissionAdapter(Context context, ArrayList<CommissionItem> items) {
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
        bindItem((CommissionViewHolder) holder, position);
    }


    /**
     * Both text fields are written on every bind, so a recycled holder never keeps the previous
     * row's values.
     */
    public void bindItem(CommissionViewHolder holder, int position) {
        CommissionItem item = items.get(position);
        holder.operatorText.setText(item.getOperatorName());
        holder.commissionText.setText(item.getCommission());

    }


    public CommissionAdapter.CommissionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_commission_item, parent, false);
        return new CommissionAdapter.CommissionViewHolder(v);
    }

    public class CommissionViewHolder extends RecyclerView.ViewHolder{

        /**
         * Looked up once in the constructor, so binding avoids repeated findViewById calls.
         */
        TextView commissionText, operatorText;

        public CommissionViewHolder(View v) {
            super(v);
            commissionText = v.findViewById(R.id.txtCommission);
            operatorText = v.findViewById(R.id.txtOperatorName);
        }



    }
}
