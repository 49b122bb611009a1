package app.com.distributor_sml_etopup.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.AppUtils;
import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.DisputeListener;
import app.com.distributor_sml_etopup.model.TopUpItem;

import java.util.ArrayList;

/**
 * E-top-up report rows: mobile number, amount and status. Tapping a row's card opens a dialog with
 * the full record, from which a dispute can be raised; the message typed for the dispute goes to
 * the DisputeListener together with the item.
 */
public class EtopUpAdapter extends RecyclerView.Adapter {

    private ArrayList<TopUpItem> items;
    private Context context;
    DisputeListener disputeListener;

    public EtopUpAdapter(
            Context context,
            ArrayList<TopUpItem> items,
            DisputeListener disputeListener
    ) {
        this.items = items;
        this.context = context;
        this.disputeListener = disputeListener;
    }

    /**
     * Not cancelable, so the close icon (or raising a dispute) is the only way out.
     */
    private void showTopUpDialog(final Context context, final TopUpItem item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.etopup_report_dialog);

        ImageView imgClose = dialog.findViewById(R.id.img_close);
        TextView txtMobileTitle = dialog.findViewById(R.id.txtMobileTitle);
        TextView txtRechargeId = dialog.findViewById(R.id.txtRechargeId);
        TextView txtOperator = dialog.findViewById(R.id.txtOperator);
        TextView txtAmount = dialog.findViewById(R.id.txtAmount);
        TextView txtStatus = dialog.findViewById(R.id.txtStatus);
        TextView txtDateTime = dialog.findViewById(R.id.txtDateTime);
        TextView txtTransactionId = dialog.findViewById(R.id.txtTransactionId);
        TextView txtOpeningBalance = dialog.findViewById(R.id.txtOpeningBalance);
        TextView txtClosingBalance = dialog.findViewById(R.id.txtClosingBalance);
        TextView txtRaiseDispute = dialog.findViewById(R.id.txtRaiseDispute);

        txtMobileTitle.setText(item.getMobileNumber());
        txtRechargeId.setText(item.getRechargeId());
        txtOperator.setText(item.getOperator());
        txtAmount.setText(item.getAmount());
        txtStatus.setText(item.getStatus());
        txtDateTime.setText(item.getDateTime());
        txtTransactionId.setText(item.getTransactionId());
        txtOpeningBalance.setText(item.getOpeningBalance());
        txtClosingBalance.setText(item.getClosingBalance());

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txtRaiseDispute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showDisputeDialog(context, item);
            }
        });

        dialog.show();
        dialog.getWindow().
                setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Asks for the dispute message. An empty message gets an error on the field; otherwise the
     * dialog closes and the message goes to the listener.
     */
    private void showDisputeDialog(final Context context, final TopUpItem item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.etopup_dispute_dialog);

        TextView txtMobile = dialog.findViewById(R.id.txtMobile);
        final EditText edtDisputeMsg = dialog.findViewById(R.id.edtDisputeMsg);
        TextView txtSubmit = dialog.findViewById(R.id.txtSubmit);
        TextView txtCancel = dialog.findViewById(R.id.txtCancel);

        txtMobile.setText(item.getMobileNumber());

        txtSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edtDisputeMsg.getText().toString().trim().length() == 0) {
                    edtDisputeMsg.setError(context.getString(R.string.invalid_msg));
                } else {
                    dialog.dismiss();
                    disputeListener.onResult(item, edtDisputeMsg.getText().toString().trim());
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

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
        return inflateTopUpHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int position
    ) {
        bindTopUpItem((EtopUpAdapter.TopUpViewHolder) holder, position);
    }

    /**
     * Mobile number in the first slot, amount in the second, status in the third (green when
     * successful or complete, red otherwise).
     */
    public void bindTopUpItem(@NonNull TopUpViewHolder holder, final int position) {
        final TopUpItem item = items.get(position);
        holder.txtFirst.setText(item.getMobileNumber());
        holder.txtSecond.setText(item.getAmount());
        holder.txtThird.setText(item.getStatus());

        if (item.getStatus().equals(AppUtils.successfulStatus) || item.getStatus().equals(AppUtils.completeStatus)) {
            holder.txtThird.setTextColor(context.getResources().getColor(R.color.textGreen));
        } else {
            holder.txtThird.setTextColor(context.getResources().getColor(R.color.textRed));
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopUpDialog(context, item);
            }
        });
    }

    public TopUpViewHolder inflateTopUpHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.common_report_item, parent, false);

        return new TopUpViewHolder(v);
    }

    public class TopUpViewHolder extends RecyclerView.ViewHolder {

        TextView txtFirst, txtSecond, txtThird;
        CardView cardView;

        public TopUpViewHolder(View itemView) {
            super(itemView);

            txtFirst = itemView.findViewById(R.id.txtFirst);
            txtSecond = itemView.findViewById(R.id.txtSecond);
            txtThird = itemView.findViewById(R.id.txtThird);
            cardView = itemView.findViewById(R.id.cardMainLayout);
        }
    }
}
