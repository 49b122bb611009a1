/*
 * Lists wallet requests as report cards and opens a detail dialog when one is tapped.
 * onCreateViewHolder hands off to createItemViewHolder, which inflates the shared
 * common_report_item layout. onBindViewHolder casts the holder and hands off to bindItem. bindItem
 * fills two of the card's text slots and sets a tap listener that passes the row's item to
 * showDetailDialog. That method builds a dialog and copies ten of the item's fields into it.
 */
package app.com.distributor_sml_etopup.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.model.WalletRequestItem;

import java.util.ArrayList;

/**
 * Wallet request report. Each card shows the amount and the status, and a tap opens a detail
 * dialog for that request.
 */
public class WalletRequestAdapter extends RecyclerView.Adapter {

    /**
     * Stored as passed, not copied. getItemCount and bindItem read it on every call, so whoever
     * changes the list must also notify the adapter.
     */
    private ArrayList<WalletRequestItem> items;
    /**
     * Used only to build the detail dialog; the cards themselves are inflated from the parent
     * view's context.
     */
    private Context context;

    public WalletRequestAdapter(Context context, ArrayList<WalletRequestItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Not cancelable, so only the close icon dismisses it.
     */
    private void showDetailDialog(Context c, WalletRequestItem item) {

        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.wallet_request_report_dialog);

        ImageView img_close = dialog.findViewById(R.id.img_close);
        TextView amountTitle = dialog.findViewById(R.id.txtAmountTitle);
        TextView requestId = dialog.findViewById(R.id.txtRequestId);
        TextView uname = dialog.findViewById(R.id.txtUname);
        TextView fullName = dialog.findViewById(R.id.txtFullName);
        TextView amount = dialog.findViewById(R.id.txtAmount);
        TextView referenceNo = dialog.findViewById(R.id.txtReferenceNo);
        TextView comment = dialog.findViewById(R.id.txtComment);
        TextView remark = dialog.findViewById(R.id.txtRemark);
        TextView status = dialog.findViewById(R.id.txtStatus);
        TextView dateTime = dialog.findViewById(R.id.txtDateTime);

        // The amount is set twice: once as the dialog's heading and once in its own row.
        amountTitle.setText(item.getAmount());
        requestId.setText(item.getRequestId());
        uname.setText(item.getUserName());
        fullName.setText(item.getFullName());
        amount.setText(item.getAmount());
        referenceNo.setText(item.getReferenceNo());
        comment.setText(item.getComment());
        remark.setText(item.getRemark());
        status.setText(item.getStatus());
        dateTime.setText(item.getDateTime());

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Stretches the dialog window to the full screen width while its height follows the
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no cards.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, so every row gets the same layout and holder type.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only place holders are made, and it
        // always builds a WalletRequestViewHolder.
        bindItem((WalletRequestViewHolder) holder, position);
    }


    /**
     * Amount in the first slot and status in the third; the middle slot is left as the layout has it.
     */
    public void bindItem(WalletRequestViewHolder holder, int position) {
        // Captured as a final local, so the tap listener opens the item bound here rather than
        // looking it up again by a position that may have changed.
        final WalletRequestItem item = items.get(position);
        holder.titleText.setText(item.getAmount());
        holder.thirdText.setText(item.getStatus());

        // A new listener is set on each bind, so a recycled card always opens the dialog for the
        // item it currently shows.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog(context, item);
            }
        });

    }


    public WalletRequestAdapter.WalletRequestViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. Passing the parent
        // still lets the layout's XML size parameters apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_report_item, parent, false);
        return new WalletRequestViewHolder(v);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class WalletRequestViewHolder extends RecyclerView.ViewHolder {

        TextView titleText, secondText, thirdText;
        CardView cardView;

        public WalletRequestViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.txtFirst);
            secondText = v.findViewById(R.id.txtSecond);
            thirdText = v.findViewById(R.id.txtThird);
            cardView = v.findViewById(R.id.cardMainLayout);
        }
    }
}
