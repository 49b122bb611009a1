/*
 * Lists RequestItem rows, each with Accept and Reject actions and an expandable details panel.
 * Each holder measures its details panel on first layout and then collapses it to height 0;
 * tapping the row header toggles it through AppUtils.expandHeight and collapseHeight. Accept opens
 * a confirmation dialog whose Transfer button reports code 1 to the ItemSelectListener and whose
 * Cancel button reports 2. Reject reports 2 directly, so the listener sees the same code for a
 * cancel and a reject.
 */
package app.com.distributor_sml_etopup.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.AppUtils;
import app.com.distributor_sml_etopup.ItemSelectListener;
import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.model.RequestItem;

import java.util.ArrayList;

public class RequestAdapter extends RecyclerView.Adapter {

    private ArrayList<RequestItem> requests;
    private Context context;
    /**
     * Receives every accept or reject outcome as (item, code): 1 for a confirmed transfer, 2 for
     * cancel or reject. It must be non-null, because the click handlers call it without a check.
     */
    ItemSelectListener listener;

    public RequestAdapter(Context context, ArrayList<RequestItem> requests, ItemSelectListener listener) {
        this.requests = requests;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The dialog is cancelable, so the back key or an outside tap closes it without calling the
     * listener; only its two buttons report a result.
     */
    private void showConfirmDialog(Context context, RequestItem item) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.transfer_confirmation);

        TextView cancel = dialog.findViewById(R.id.txtCancel);
        TextView transfer = dialog.findViewById(R.id.txtTransfer);
        TextView uname = dialog.findViewById(R.id.txtUname);
        TextView amount = dialog.findViewById(R.id.txtAmount);
        TextView mobile = dialog.findViewById(R.id.txtMobile);

        uname.setText(item.getUsername());
        amount.setText(item.getAmount());
        mobile.setText(item.getMobile());


        // Cancel reports code 2, the same code the row's Reject button sends.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onItemSelected(item,2);
            }
        });

        transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
              listener.onItemSelected(item,1);

            }
        });
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RequestViewHolder) holder, position);
    }

    int collapsedHeight = 0;

    /**
     * All text fields and both button listeners are reset on every bind. The listeners capture
     * this position's item, so a recycled row acts on the request it currently shows.
     */
    public void bindItem(RequestViewHolder holder, int position) {
        RequestItem item = requests.get(position);
        holder.amountText.setText(item.getAmount());
        holder.commentText.setText(item.getComment());
        holder.mobileText.setText(item.getMobile());
        holder.paymentModeText.setText(item.getPaymentMode());
        holder.unameText.setText(item.getUsername());
        holder.receiptText.setText(item.getReceipt());
        holder.emailText.setText(item.getEmail());
        holder.nameText.setText(item.getName());

        // Replaces the plain receipt text set above with a link labelled "Receipt Url". Its href
        // is the server image path plus getReceipt, HTML-escaped, and LinkMovementMethod makes it
        // respond to taps.
        String receiptUrl = "<a href=\"" + TextUtils.htmlEncode("http://topup.example/PurchaseWalletRequestImage/" + item.getReceipt()) + "\">" + "Receipt Url";
        holder.receiptText.setText(Html.fromHtml(receiptUrl));
        holder.receiptText.setMovementMethod(LinkMovementMethod.getInstance());

        // Accept does not act directly: it opens the confirmation dialog, and only Transfer there
        // reaches the listener.
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog(context, item);
            }
        });

        holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(item,2);
            }
        });


    }


    public RequestViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_item, parent, false);
        RequestViewHolder c = new RequestViewHolder(v);
        return c;
    }

    public class RequestViewHolder extends RecyclerView.ViewHolder {

        /**
         * mainLayout is the tap target that toggles the panel; acceptButton and rejectButton are
         * layouts used as buttons.
         */
        LinearLayout mainLayout, acceptButton, rejectButton;
        RelativeLayout requestLayout, expandLayout;
        ViewGroup.LayoutParams layoutParams;
        // Each holder's own details height, measured on its first layout pass
        int expandedHeight = 0;
        TextView amountText, nameText, mobileText,
                paymentModeText, unameText, receiptText, emailText, commentText;

        public RequestViewHolder(View v) {
            super(v);
            requestLayout = v.findViewById(R.id.lay_request);
            expandLayout = v.findViewById(R.id.lay_expand_request);
            mainLayout = v.findViewById(R.id.lay_request_main);

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapse when expanded, otherwise expand to the measured height
                    Log.e("height", "" + expandLayout.getHeight());
                    // A panel with any height, including one mid-animation, counts as expanded
                    // and animates to 0. A collapsed panel (height 0) expands to expandedHeight.
                    if (expandLayout.getHeight() > 0) {
                        AppUtils.collapseHeight(0, expandLayout);
                    } else {
                        AppUtils.expandHeight(expandedHeight, expandLayout);
                    }
                }
            });

            acceptButton = v.findViewById(R.id.btn_accept);
            rejectButton = v.findViewById(R.id.btn_reject);

            // Registered in the constructor because the panel's natural height is only known after
            // a layout pass. The handler reads that height, stores it in expandedHeight, then pins
            // the layout height to 0 so the row first appears collapsed. For example, a panel laid
            // out at 320 px is stored as 320, and a later tap calls expandHeight(320,
            // expandLayout) to restore it.
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    expandLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    Log.e("height", "" + expandLayout.getHeight());
                    expandedHeight = expandLayout.getHeight();

                    layoutParams = expandLayout.getLayoutParams();
                    layoutParams.height = 0;
                    expandLayout.setLayoutParams(layoutParams);
                }
            });

            amountText = v.findViewById(R.id.txtAmount);
            nameText = v.findViewById(R.id.txtName);
            receiptText = v.findViewById(R.id.txtReceipt);
            unameText = v.findViewById(R.id.txtUname);
            mobileText = v.findViewById(R.id.txtMobile);
            paymentModeText = v.findViewById(R.id.txtPaymentMode);
            commentText = v.findViewById(R.id.txtComment);
            emailText = v.findViewById(R.id.txtEmail);
        }

    }
}
