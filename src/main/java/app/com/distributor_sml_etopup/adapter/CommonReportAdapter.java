/*
 * Shows a list of LogEntry records as cards that display each entry's description, and opens a
 * detail dialog for an entry when its card is tapped. RecyclerView calls onCreateViewHolder, which
 * passes the work to inflateViewHolder, and then onBindViewHolder, which casts the holder and
 * passes it to bindItem. The click listener set in bindItem captures the bound entry and calls
 * showLogDetails with the adapter's context. The list given to the constructor is kept by
 * reference, so the row count and the row contents follow that list.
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
import app.com.distributor_sml_etopup.model.LogEntry;

import java.util.ArrayList;

public class CommonReportAdapter extends RecyclerView.Adapter {
    /**
     * This is the same list object the caller passed. getItemCount and bindItem read it directly,
     * so rows only change after the caller edits it and notifies the adapter.
     */
    private ArrayList<LogEntry> logs;
    /**
     * This context is passed to the Dialog constructor in showLogDetails, so it has to be a
     * context that can show a window.
     */
    private Context context;

    public CommonReportAdapter(Context context, ArrayList<LogEntry> log) {
        logs = log;
        this.context = context;
    }


    /**
     * Holds the views of one common_report_item row. bindItem writes only firstText and cardView.
     */
    public class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView firstText;
        TextView secondText;
        TextView thirdText;
        CardView cardView;


        public ReportViewHolder(View v) {
            super(v);
            firstText = v.findViewById(R.id.txtFirst);
            secondText = v.findViewById(R.id.txtSecond);
            thirdText = v.findViewById(R.id.txtThird);
            cardView = v.findViewById(R.id.cardMainLayout);
        }

    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever produces ReportViewHolder instances.
        bindItem((ReportViewHolder)holder, position);
    }


    /**
     * Runs for each position that becomes visible. Its new listener replaces the one a recycled
     * card had, so a tap always opens the entry bound at that position now.
     */
    public void bindItem(ReportViewHolder holder, int position) {
        final LogEntry log = logs.get(position);

        /* set log description*/

         holder.firstText.setText(log.getDescription());


        /* show activity details*/

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogDetails(context,log);
            }
        });

    }


    public ReportViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_report_item, parent, false);

        return new ReportViewHolder(view);
    }


    /**
     * The dialog is not cancelable, so the back key and taps outside it do nothing. Only img_close
     * dismisses it.
     */
    private void showLogDetails(Context context, LogEntry log) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.log_reports_details_dilog);

        ImageView img_close = dialog.findViewById(R.id.img_close);
        TextView txtTitle = dialog.findViewById(R.id.txtUnameTitle);
        TextView txtUname = dialog.findViewById(R.id.txtUname);
        TextView txtFullName = dialog.findViewById(R.id.txtFullName);
        TextView txtLastLoginIp = dialog.findViewById(R.id.txtLastLoginIp);
        TextView txtLastLoginDTime = dialog.findViewById(R.id.txtLastLoginDateTime);
        TextView txtOsDetails = dialog.findViewById(R.id.txtOsDetails);
        TextView txtGcmId = dialog.findViewById(R.id.txtGcmId);
        TextView txtIMEI = dialog.findViewById(R.id.txtImei);
        TextView txtActivityType = dialog.findViewById(R.id.txtActivityType);
        TextView txtOldValue = dialog.findViewById(R.id.txtOldValue);
        TextView txtModifiedValue = dialog.findViewById(R.id.txtModifiedValue);
        TextView txtMac = dialog.findViewById(R.id.txtMac);
        TextView txtAppVersion = dialog.findViewById(R.id.txtAppVersion);
        final TextView txtDesc = dialog.findViewById(R.id.txtDesc);

        // The user name fills both the dialog title and its own field.
        txtTitle.setText(log.getUserName());
        txtUname.setText(log.getUserName());
        txtFullName.setText(log.getFullName());
        txtLastLoginIp.setText(log.getLastLoginIp());
        txtLastLoginDTime.setText(log.getLastLoginDateTime());
        txtOsDetails.setText(log.getOsDetails());
        txtGcmId.setText(log.getGcmId());
        txtActivityType.setText(log.getActivityType());
        txtOldValue.setText(log.getOldValue());
        txtModifiedValue.setText(log.getModifiedValue());
        txtAppVersion.setText(log.getAppVersion());
        txtDesc.setText(log.getDescription());

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.dismiss();
            }
        });

        // The size is set after show. This overrides the dialog's default window size, so the
        // dialog spans the full width and takes only the height its content needs.
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }


}
