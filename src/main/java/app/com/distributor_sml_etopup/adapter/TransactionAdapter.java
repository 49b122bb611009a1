/*
 * Shows a list of TransactionItem objects as cards from common_report_item, with number, amount
 * and type in the three generic text fields. onCreateViewHolder and onBindViewHolder forward to
 * createItemViewHolder and bindItem, and the click listener set in bindItem calls showDetailDialog
 * with the adapter's context and that row's item. The dialog is built anew on every tap and fills
 * eight fields from the same item.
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
import app.com.distributor_sml_etopup.model.TransactionItem;

import java.util.ArrayList;

/**
 * Transaction report. Each card shows the transaction number, amount and type, and a tap opens a
 * detail dialog for that transaction.
 */
public class TransactionAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference; getItemCount and bindItem read the caller's list directly.
     */
    private ArrayList<TransactionItem> items;
    /**
     * Used only to build the detail dialog, so it must be an activity context that can show a
     * window.
     */
    private Context context;

    public TransactionAdapter(Context context, ArrayList<TransactionItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Not cancelable, so only the close icon dismisses it.
     */
    private void showDetailDialog(Context c, TransactionItem item) {

        // Built anew on each call and referenced only by the close listener, so nothing carries
        // over between taps.
        final Dialog dialog = new Dialog(c);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.transaction_report_dialog);

        ImageView img_close = dialog.findViewById(R.id.img_close);
        TextView amountTitle = dialog.findViewById(R.id.txtAmountTitle);
        TextView transactionNo = dialog.findViewById(R.id.txtTransactionNo);
        TextView transactionType = dialog.findViewById(R.id.txtTransactionType);
        TextView amount = dialog.findViewById(R.id.txtAmount);
        TextView description = dialog.findViewById(R.id.txtDesc);
        TextView openingBalance = dialog.findViewById(R.id.txtOpeningBalance);
        TextView closingBalance = dialog.findViewById(R.id.txtClosingBalance);
        TextView dateTime = dialog.findViewById(R.id.txtDateTime);

        // The amount fills both the title and the amount field, so the same value appears twice.
        amountTitle.setText(item.getAmount());
        transactionNo.setText(item.getTransactionNo());
        transactionType.setText(item.getTransactionType());
        amount.setText(item.getAmount());
        description.setText(item.getDescription());
        openingBalance.setText(item.getOpeningBalance());
        closingBalance.setText(item.getClosingBalance());
        dateTime.setText(item.getDateTime());

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Sizes the shown dialog window to the full screen width and the height of its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
        // The cast holds because createItemViewHolder only returns TransactionViewHolder.
        bindItem((TransactionViewHolder) holder, position);
    }


    public void bindItem(TransactionViewHolder holder, int position) {
        // Final so the listener opens the dialog for this row's item; binding the holder to
        // another row later replaces the listener.
        final TransactionItem item = items.get(position);
        holder.titleText.setText(item.getTransactionNo());
        holder.secondText.setText(item.getAmount());
        holder.thirdText.setText(item.getTransactionType());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog(context, item);
            }
        });

    }


    public TransactionAdapter.TransactionViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false; RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_report_item, parent, false);
        return new TransactionViewHolder(v);
    }

    public class TransactionViewHolder extends RecyclerView.ViewHolder {

        /**
         * The layout's ids are generic; bindItem puts the transaction number, amount and type into
         * these three in that order.
         */
        TextView titleText, secondText, thirdText;
        CardView cardView;

        public TransactionViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.txtFirst);
            secondText = v.findViewById(R.id.txtSecond);
            thirdText = v.findViewById(R.id.txtThird);
            cardView = v.findViewById(R.id.cardMainLayout);
        }
    }
}
