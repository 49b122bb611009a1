/*
 * Shows a menu of report cards and opens the chosen report in place of this screen. Each card
 * click maps to one report URL and one label. Both are passed as arguments to a new
 * SingleReportFragment, which then replaces the contents of the activity's fragment container. The
 * transaction is added to the back stack, so pressing back returns to this menu.
 */
package app.com.distributor_sml_etopup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.com.distributor_sml_etopup.network.ApiUrls;

public class ReportsFragment extends Fragment implements View.OnClickListener {

    CardView transactionReportsCard;
    CardView logReportCard;
    CardView walletRequestCard;
    CardView commissionCard;
    CardView topUpCard;
    CardView bulkTransferCard;
    CardView walletTransferCard;
    CardView walletReceivedCard;

    CardView reversedTransactionsCard;

    /**
     * Taken from the host activity in bindViews and used for every report transaction.
     */
    FragmentManager fragmentManager;

    private void bindViews(View view){
        // Called from onCreateView, when the fragment is already attached, so getActivity returns
        // the host.
        fragmentManager = getActivity().getSupportFragmentManager();

        logReportCard = view.findViewById(R.id.card_log_report);
        logReportCard.setOnClickListener(this);
        walletReceivedCard = view.findViewById(R.id.card_wallet_received);
        walletReceivedCard.setOnClickListener(this);
        walletRequestCard = view.findViewById(R.id.card_wallet_request);
        walletRequestCard.setOnClickListener(this);
        commissionCard = view.findViewById(R.id.card_commission_earned_reports);
        commissionCard.setOnClickListener(this);
        topUpCard = view.findViewById(R.id.card_top_up_report);
        topUpCard.setOnClickListener(this);
        walletTransferCard = view.findViewById(R.id.card_wallet_transfer);
        walletTransferCard.setOnClickListener(this);
        bulkTransferCard = view.findViewById(R.id.card_bulk_transfer_reports);
        bulkTransferCard.setOnClickListener(this);
        transactionReportsCard = view.findViewById(R.id.card_transaction_reports);
        transactionReportsCard.setOnClickListener(this);
        reversedTransactionsCard = view.findViewById(R.id.card_reversed_transaction_reports);
        reversedTransactionsCard.setOnClickListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.reports_fragment, null);
        bindViews(itemView);
        return itemView;
    }

    /**
     * The argument keys "reportUrl" and "label" are the names the report screen reads them by, so
     * both sides must use the same keys.
     */
    public void openReport(String reportUrl, String label){

        Bundle b = new Bundle();
        b.putString("reportUrl",reportUrl);
        b.putString("label",label);
        SingleReportFragment fragment = new SingleReportFragment();
        fragment.setArguments(b);

        // Replace the current screen with the report and add it to the back stack
        fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();

    }

    @Override
    public void onClick(View v) {
        // Every listed case sets both values before openReport runs.
        String url = "";
        String label = "";
        switch (v.getId()){
            case R.id.card_log_report:
                url = ApiUrls.logReportUrl;
                label = "LogReport";
                break;

            case R.id.card_bulk_transfer_reports:
                url = ApiUrls.bulkTransferReportUrl;
                label = "BulkTransferReports";
                break;

            case R.id.card_wallet_received:
                url = ApiUrls.walletReceivedReportUrl;
                label = "FundReceived";
                break;

            case R.id.card_wallet_request:
                url = ApiUrls.walletRequestReportUrl;
                label = "WalletRequestReport";

                break;

            case R.id.card_commission_earned_reports:
                url = ApiUrls.commissionReportUrl;
                label = "CommissionReport";
                break;

            case R.id.card_transaction_reports:
                url = ApiUrls.transactionReportUrl;
                label = "TransctionReport";
                break;

            case R.id.card_reversed_transaction_reports:
                url = ApiUrls.reversedTransactionReportUrl;
                label = "ReversedTransactionReports";
                break;

            case R.id.card_top_up_report:
                url = ApiUrls.topUpReportUrl;
                label = "ETopUpReport";
                break;

            case R.id.card_wallet_transfer:
                url = ApiUrls.walletTransferReportUrl;
                label = "WalletTransferReports";
                break;

            // Clicks from any other view return before a report screen is opened.
            default:
                return;
        }
        openReport(url,label);
    }
}
