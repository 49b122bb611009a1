/*
 * Lists wallet transfers as report cards and shows a transfer's details in a dialog when its card
 * is tapped. It follows the same chain as the request report. onCreateViewHolder delegates to
 * createItemViewHolder, onBindViewHolder casts and delegates to bindItem, and bindItem writes the
 * receiver name and the amount and hooks the card to showDetailDialog. The dialog copies six
 * transfer fields into wallet_transfer_report_dialog.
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
import app.com.distributor_sml_etopup.model.WalletTransferItem;

import java.util.ArrayList;

/**
 * Wallet transfer report. Each card shows the receiver and the amount, and a tap opens a detail
 * dialog for that transfer.
 */
public class WalletTransferAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, kept without copying. The item count and each bind read it directly, so
     * any change to it needs an adapter notify call.
     */
    private ArrayList<WalletTransferItem> items;
    /**
     * Needed only for the dialog; card inflation uses the RecyclerView parent's context.
     */
    private Context context;

    public WalletTransferAdapter(Context context, ArrayList<WalletTransferItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Not cancelable, so only the close icon dismisses it.
     */
    private void showDetailDialog(Context c, WalletTransferItem item) {

        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.wallet_transfer_report_dialog);

        ImageView img_close = dialog.findViewById(R.id.img_close);
        TextView amountTitle = dialog.findViewById(R.id.txtAmountTitle);
        TextView transferId = dialog.findViewById(R.id.txtTransferId);
        TextView uname = dialog.findViewById(R.id.txtUname);
        TextView fullName = dialog.findViewById(R.id.txtFullName);
        TextView amount = dialog.findViewById(R.id.txtAmount);
        TextView dateTime = dialog.findViewById(R.id.txtDateTime);

        // The amount appears both as the dialog title and in the amount row.
        amountTitle.setText(item.getAmount());
        transferId.setText(item.getTransferId());
        uname.setText(item.getReceiverUsername());
        // The dialog labels the receiver's username and full name as plain user fields.
        fullName.setText(item.getReceiverFullName());
        amount.setText(item.getAmount());
        dateTime.setText(item.getDateTime());

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Full-width window with a height that wraps the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        // Zero items gives an empty list with no cards.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so one card layout serves every row.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe only because createItemViewHolder never returns any other holder type.
        bindItem((WalletTransferViewHolder) holder, position);
    }


    /**
     * Receiver in the first slot and amount in the third; the middle slot is left as the layout has it.
     */
    public void bindItem(WalletTransferViewHolder holder, int position) {
        // Final so the anonymous listener below can capture this exact item.
        final WalletTransferItem item = items.get(position);
        holder.titleText.setText(item.getReceiverFullName());
        holder.thirdText.setText(item.getAmount());

        // Reset on each bind, so a reused card never opens the dialog of its previous item.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog(context, item);
            }
        });

    }


    public WalletTransferAdapter.WalletTransferViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated into the parent without attaching, which RecyclerView requires, while keeping
        // the parent's layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_report_item, parent, false);
        return new WalletTransferViewHolder(v);
    }

    /**
     * Inner class: each holder references the enclosing adapter.
     */
    public class WalletTransferViewHolder extends RecyclerView.ViewHolder {

        TextView titleText, secondText, thirdText;
        CardView cardView;

        public WalletTransferViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.txtFirst);
            secondText = v.findViewById(R.id.txtSecond);
            thirdText = v.findViewById(R.id.txtThird);
            cardView = v.findViewById(R.id.cardMainLayout);
        }
    }
}
