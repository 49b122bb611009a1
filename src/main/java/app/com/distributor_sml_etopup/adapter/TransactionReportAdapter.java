/*
 * Lists bulk-transfer reports, each row giving the group name, amount transferred and status.
 * Status text is green when it equals AppUtils.successfulStatus or AppUtils.completeStatus, and
 * red otherwise. Tapping a card opens a dialog with the full report, where the status heading
 * follows the same colour rule. onCreateViewHolder and onBindViewHolder hand off to
 * inflateReportHolder and bindReportItem, so binding relies on holders made by
 * inflateReportHolder.
 */
package app.com.distributor_sml_etopup.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.AppUtils;
import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.model.BulkTransferItem;

import java.util.ArrayList;

public class TransactionReportAdapter extends RecyclerView.Adapter {

    private ArrayList<BulkTransferItem> items;
    private Context context;

    public TransactionReportAdapter(
            Context context,
            ArrayList<BulkTransferItem> items
    ) {
        this.items = items;
        this.context = context;
    }

    private void showReportDialog(Context context, final BulkTransferItem item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only the close icon closes it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.group_topup_reports_dilog);

        ImageView imgClose = dialog.findViewById(R.id.img_close);
        TextView txtStatusTitle = dialog.findViewById(R.id.txtStatusTitle);
        TextView txtFullname = dialog.findViewById(R.id.txtFullName);
        TextView txtMobile = dialog.findViewById(R.id.txtMobile);
        TextView txtDate = dialog.findViewById(R.id.txtTransDate);
        TextView txtGrpName = dialog.findViewById(R.id.txtGroupName);
        TextView txtTotalMember = dialog.findViewById(R.id.txtTotalMembers);
        TextView txtTotalAmount = dialog.findViewById(R.id.txtTotalAmount);
        TextView txtAmtTransferred = dialog.findViewById(R.id.txtAmountTransferred);
        TextView txtStatus = dialog.findViewById(R.id.txtStatus);
        TextView txtUserId = dialog.findViewById(R.id.txtUserID);

        // The status appears twice, but only the heading copy is coloured below.
        txtStatusTitle.setText(item.getStatus());
        txtFullname.setText(item.getFullName());
        txtMobile.setText(item.getMobile());
        txtDate.setText(item.getTransDate());
        txtGrpName.setText(item.getGroupName());
        txtTotalMember.setText(item.getTotalMembers());
        txtTotalAmount.setText(item.getTotalAmount());
        txtAmtTransferred.setText(item.getAmountTransferred());
        txtStatus.setText(item.getStatus());

        //check status txt color
        if (item.getStatus().equals(AppUtils.successfulStatus) || item.getStatus().equals(AppUtils.completeStatus)) {
            txtStatusTitle.setTextColor(context.getResources().getColor(R.color.textGreen));
        } else {
            txtStatusTitle.setTextColor(context.getResources().getColor(R.color.textRed));
        }

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.dismiss();
            }
        });

        // The window is widened to full width only after show().
        dialog.show();
        dialog.getWindow().
                setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        return inflateReportHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int position
    ) {
        bindReportItem((TransactionReportAdapter.ReportViewHolder) holder, position);
    }

    public void bindReportItem(@NonNull ReportViewHolder holder, final int position) {
        final BulkTransferItem item = items.get(position);
        // The bound item fills the shared layout's three fields: txtFirst gets the group name,
        // txtSecond the amount transferred and txtThird the status.
        holder.txtSecond.setText(item.getAmountTransferred());
        holder.txtFirst.setText(item.getGroupName());
        holder.txtThird.setText(item.getStatus());

        // Both colours are set on every bind because recycled holders keep their last colour;
        // without the else branch, a row that was green could stay green for a failed item.
        if (item.getStatus().equals(AppUtils.successfulStatus) || item.getStatus().equals(AppUtils.completeStatus)) {
            holder.txtThird.setTextColor(context.getResources().getColor(R.color.textGreen));
        } else {
            holder.txtThird.setTextColor(context.getResources().getColor(R.color.textRed));
        }

        // The item is captured at bind time, so the dialog shows the report bound to that row when
        // it was tapped.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog(context, item);
            }
        });
    }

    public ReportViewHolder inflateReportHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.common_report_item, parent, false);

        return new ReportViewHolder(v);
    }

    public  class ReportViewHolder extends RecyclerView.ViewHolder {

        TextView txtFirst, txtSecond, txtThird;
        CardView cardView;

        public ReportViewHolder(View itemView) {
            super(itemView);

            txtFirst = itemView.findViewById(R.id.txtFirst);
            txtSecond = itemView.findViewById(R.id.txtSecond);
            txtThird = itemView.findViewById(R.id.txtThird);
            cardView = itemView.findViewById(R.id.cardMainLayout);
        }
    }
}
