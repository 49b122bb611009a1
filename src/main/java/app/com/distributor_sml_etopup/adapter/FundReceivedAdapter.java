/*
 * Shows received funds in a RecyclerView, each row giving the amount and date/time in the shared
 * common_report_item layout. Tapping a row's card opens a dialog with the amount, the sender's
 * full name and username, and the date/time. onCreateViewHolder and onBindViewHolder hand off to
 * inflateFundHolder and bindFundItem. The cast in binding works because every holder comes from
 * inflateFundHolder.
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

import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.model.FundReceived;

import java.util.ArrayList;

/**
 * The raw adapter type is why onBindViewHolder has to cast to FundReceivedViewHolder.
 */
public class FundReceivedAdapter extends RecyclerView.Adapter {

    private ArrayList<FundReceived> fundItems;
    private Context context;

    public FundReceivedAdapter(
            Context context,
            ArrayList<FundReceived> fundItems
    ) {
        this.fundItems = fundItems;
        this.context = context;
    }

    private void showFundDialog(Context context, final FundReceived item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside tap does not close it; only the close icon does.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fund_received_dialog);

        ImageView imgClose = dialog.findViewById(R.id.img_close);
        TextView txtAmountTitle = dialog.findViewById(R.id.txtAmountTitle);
        TextView txtSenderFullname = dialog.findViewById(R.id.txtSenderFullName);
        TextView txtAmount = dialog.findViewById(R.id.txtAmount);
        TextView txtSenderUsername = dialog.findViewById(R.id.txtSenderUsername);
        TextView txtDateTime = dialog.findViewById(R.id.txtDateTime);

        // The amount appears twice: once as the dialog heading and once in the details.
        txtAmountTitle.setText(item.getAmount());
        txtSenderFullname.setText(item.getSenderFullName());
        txtAmount.setText(item.getAmount());
        txtSenderUsername.setText(item.getSenderUsername());
        txtDateTime.setText(item.getDateTime());


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.dismiss();
            }
        });

        // setLayout comes after show() and widens the dialog window to the full screen width with
        // content height.
        dialog.show();
        dialog.getWindow().
                setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        return fundItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        return inflateFundHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(
            @NonNull RecyclerView.ViewHolder holder,
            int position
    ) {
        // Holders of another type would throw ClassCastException here.
        bindFundItem((FundReceivedAdapter.FundReceivedViewHolder) holder, position);
    }

    public void bindFundItem(@NonNull FundReceivedViewHolder holder, final int position) {
        // The item is captured when the row is bound, so a tap opens the dialog for the item bound
        // to that row at the time.
        final FundReceived item = fundItems.get(position);
        holder.txtFirst.setText(item.getAmount());
        // txtSecond is left as the layout sets it.
        holder.txtThird.setText(item.getDateTime());

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFundDialog(context, item);
            }
        });
    }

    public FundReceivedViewHolder inflateFundHolder(
            @NonNull ViewGroup parent,
            int viewType
    ) {
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.common_report_item, parent, false);

        return new FundReceivedViewHolder(v);
    }

    public  class FundReceivedViewHolder extends RecyclerView.ViewHolder {

        TextView txtFirst, txtSecond, txtThird;
        CardView cardView;

        public FundReceivedViewHolder(View itemView) {
            super(itemView);

            txtFirst = itemView.findViewById(R.id.txtFirst);
            txtSecond = itemView.findViewById(R.id.txtSecond);
            txtThird = itemView.findViewById(R.id.txtThird);
            cardView = itemView.findViewById(R.id.cardMainLayout);
        }
    }
}
