/*
 * Lists ReversedReportItem entries in a RecyclerView using the common_report_item layout shared
 * with ReportAdapter, and opens a detail dialog for the tapped row. bindItem writes the amount
 * into the first column and the date-time into the third, then wires the row's card to
 * showDetailDialog with the bound item.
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
import app.com.distributor_sml_etopup.model.ReversedReportItem;

import java.util.ArrayList;

public class ReversedReportAdapter extends RecyclerView.Adapter {

    private ArrayList<ReversedReportItem> items;
    private Context context;

    public ReversedReportAdapter(Context context, ArrayList<ReversedReportItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Builds a new untitled, non-cancelable dialog on each tap, so the back key and outside taps
     * do not close it; only the close icon does. The amount appears both as the header and in the
     * amount row.
     */
    private void showDetailDialog(Context c, ReversedReportItem item) {

        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.reversed_report_dialog);

        ImageView img_close = dialog.findViewById(R.id.img_close);
        TextView amountTitle = dialog.findViewById(R.id.txtAmountTitle);
        TextView fullName = dialog.findViewById(R.id.txtFullName);
        TextView amount = dialog.findViewById(R.id.txtAmount);
        TextView dateTime = dialog.findViewById(R.id.txtDateTime);
        TextView status = dialog.findViewById(R.id.txtStatus);


        amountTitle.setText(item.getAmount());
        fullName.setText(item.getFullName());
        amount.setText(item.getAmount());
        dateTime.setText(item.getDateTime());
        status.setText(item.getStatus());

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.dismiss();
            }
        });
        // Once the dialog is showing, its window is sized to MATCH_PARENT width and a height that
        // wraps the content.
        dialog.show();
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
        bindItem((ReversedReportViewHolder) holder, position);
    }


    /**
     * The card's listener is replaced on every bind and captures this position's item, so a
     * recycled card opens the details of the row it now shows.
     */
    public void bindItem(ReversedReportViewHolder holder, int position) {
        ReversedReportItem item = items.get(position);
        holder.titleText.setText(item.getAmount());
        // secondText is not set here, so on every row it shows whatever the inflated layout holds.
        holder.thirdText.setText(item.getDateTime());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog(context, item);
            }
        });

    }


    public ReversedReportAdapter.ReversedReportViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_report_item, parent, false);
        ReversedReportViewHolder c = new ReversedReportViewHolder(v);
        return c;
    }

    /**
     * Has the same three positional columns and card as ReportAdapter's holder, because both bind
     * the same layout.
     */
    public class ReversedReportViewHolder extends RecyclerView.ViewHolder {

        TextView titleText, secondText, thirdText;
        CardView cardView;

        public ReversedReportViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.txtFirst);
            secondText = v.findViewById(R.id.txtSecond);
            thirdText = v.findViewById(R.id.txtThird);
            cardView = v.findViewById(R.id.cardMainLayout);
        }


    }
}
