/*
 * Shows commission report rows in a RecyclerView and opens a detail dialog for the tapped row.
 * bindItem fills three columns of the common_report_item layout (operator, amount, commission
 * amount) and attaches a click listener to the row's card. That listener passes the bound item and
 * the adapter's context to showDetailDialog, which builds a new Dialog on each tap.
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
import app.com.distributor_sml_etopup.model.CommissionReportItem;

import java.util.ArrayList;

public class ReportAdapter extends RecyclerView.Adapter {

    private ArrayList<CommissionReportItem> items;
    private Context context;

    public ReportAdapter(Context context, ArrayList<CommissionReportItem> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Creates a new untitled, non-cancelable dialog on every tap, so the back key and outside taps
     * do not close it; the close icon is the only way out. Every text view is filled from the item
     * before the dialog is shown.
     */
    private void showDetailDialog(Context c, CommissionReportItem item) {

        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.commission_request_dialog);

        ImageView img_close = dialog.findViewById(R.id.img_close);
        TextView amountTitle = dialog.findViewById(R.id.txtCommissionAmountTitle);
        TextView name = dialog.findViewById(R.id.txtFullName);
        TextView mobile = dialog.findViewById(R.id.txtMobile);
        TextView uname = dialog.findViewById(R.id.txtUname);
        TextView userType = dialog.findViewById(R.id.txtUserType);
        TextView amount = dialog.findViewById(R.id.txtAmount);
        TextView operator = dialog.findViewById(R.id.txtOperator);
        TextView commissionAmount = dialog.findViewById(R.id.txtCommissionAmount);
        TextView dateTime = dialog.findViewById(R.id.txtDateTime);
        TextView deductedAmnt = dialog.findViewById(R.id.txtDeductedAmnt);



        // The header and the commission row both show getCommissionAmount.
        amountTitle.setText(item.getCommissionAmount());
        name.setText(item.getFullName());
        mobile.setText(item.getMobile());
        uname.setText(item.getUsername());
        userType.setText(item.getUserType());
        operator.setText(item.getOperator());
        commissionAmount.setText(item.getCommissionAmount());
        dateTime.setText(item.getDateTime());
        amount.setText(item.getAmount());
        deductedAmnt.setText(item.getDeductedAmount());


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
        bindItem((ReportViewHolder) holder, position);
    }


    /**
     * The card's listener is replaced on every bind and captures this position's item, so a
     * recycled card opens the details of the row it now shows, not an earlier one.
     */
    public void bindItem(ReportViewHolder holder, int position) {
        CommissionReportItem item = items.get(position);
        holder.titleText.setText(item.getOperator());
        holder.secondText.setText(item.getAmount());
        holder.thirdText.setText(item.getCommissionAmount());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog(context, item);
            }
        });

    }


    /**
     * ReversedReportAdapter inflates the same layout, so changing its view IDs affects both
     * adapters.
     */
    public ReportAdapter.ReportViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_report_item, parent, false);
        ReportViewHolder c = new ReportViewHolder(v);
        return c;
    }

    /**
     * The fields are named by position because the same layout also serves ReversedReportAdapter.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder{

        TextView titleText, secondText, thirdText;
        CardView cardView;

        public ReportViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.txtFirst);
            secondText = v.findViewById(R.id.txtSecond);
            thirdText = v.findViewById(R.id.txtThird);
            cardView = v.findViewById(R.id.cardMainLayout);
        }


    }
}
