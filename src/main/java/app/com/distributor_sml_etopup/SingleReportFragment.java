/*
 * Shows one paged server report inside a bottom-sheet dialog, chosen by the "label" argument, with
 * a filter panel in a second bottom sheet. onCreateView reads the URL and label, wires the
 * listeners, sets headers and reveals the filter fields for that label, then calls fetchReport
 * with an empty clause. fetchReport posts the device params, page and search clause using the
 * label as request code, and responseListener routes the reply to the matching show method. That
 * method appends parsed rows to the report's list, builds or refreshes the adapter, and advances
 * page. Scrolling to the bottom fetches the next page with the saved clause; the filter card
 * rebuilds the clause and restarts at page 1.
 */
package app.com.distributor_sml_etopup;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.com.distributor_sml_etopup.adapter.CommonReportAdapter;
import app.com.distributor_sml_etopup.adapter.EtopUpAdapter;
import app.com.distributor_sml_etopup.adapter.FundReceivedAdapter;
import app.com.distributor_sml_etopup.adapter.ReportAdapter;
import app.com.distributor_sml_etopup.adapter.ReversedReportAdapter;
import app.com.distributor_sml_etopup.adapter.TransactionAdapter;
import app.com.distributor_sml_etopup.adapter.TransactionReportAdapter;
import app.com.distributor_sml_etopup.adapter.WalletRequestAdapter;
import app.com.distributor_sml_etopup.adapter.WalletTransferAdapter;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import app.com.distributor_sml_etopup.model.BulkTransferItem;
import app.com.distributor_sml_etopup.model.CommissionReportItem;
import app.com.distributor_sml_etopup.model.FundReceived;
import app.com.distributor_sml_etopup.model.LogEntry;
import app.com.distributor_sml_etopup.model.ReversedReportItem;
import app.com.distributor_sml_etopup.model.TopUpItem;
import app.com.distributor_sml_etopup.model.TransactionItem;
import app.com.distributor_sml_etopup.model.WalletRequestItem;
import app.com.distributor_sml_etopup.model.WalletTransferItem;

public class SingleReportFragment extends BottomSheetDialogFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener, View.OnScrollChangeListener {
    /**
     * Created in initApiListener and handed to every new ApiRequest in fetchReport and
     * submitDispute, so initApiListener has to run before the first request is sent.
     */
    ApiCallback responseListener = null;
    /**
     * Built in initDisputeListener and passed only to EtopUpAdapter, which calls it with a row and
     * the entered text to trigger submitDispute.
     */
    DisputeListener disputeListener=null;
    /**
     * Endpoint posted to by fetchReport; stays empty if the fragment has no arguments, and becomes
     * "-1" if the arguments lack the key.
     */
    String reportUrl = "";
    /**
     * Drives four things that must agree: the header and filter setup in initViews, the request
     * code given to sendRequest, the response switch in initApiListener, and the filter clause
     * built in onClick. A label matching no case shows no filters and makes the filter card do
     * nothing.
     */
    String reportLabel = "";
    RecyclerView recyclerView;
    EtopUpAdapter etopupAdapter;
    CommonReportAdapter logAdapter;
    FundReceivedAdapter fundReceivedAdapter;
    WalletRequestAdapter walletRequestAdapter;
    ReportAdapter commissionAdapter;
    ReversedReportAdapter reversedTransactionAdapter;
    TransactionReportAdapter bulkTransferAdapter;
    WalletTransferAdapter walletTransferAdapter;
    TransactionAdapter transactionAdapter;
    /**
     * One-based page number sent as intPage; each show method increments it after handling a
     * reply, and the filter card resets it to 1 so the next reply builds a fresh adapter.
     */
    int page = 1;
    /**
     * Number of rows currently held for the active report; onScrollChange compares it with
     * pageSize times the pages loaded to decide whether another page may exist.
     */
    int itemCount =0;
    /**
     * Last clause sent by fetchReport, reused when scrolling loads further pages so they stay
     * under the same filter.
     */
    String searchClause = "";
    TextView titleText;
    TextView backText;
    TextView headerTitle1Text;
    TextView headerTitle2Text;
    TextView headerTitle3Text;
    FloatingActionButton filterFab;
    LinearLayout bottomLayout;
    EditText userIdInput;
    EditText nameInput;
    EditText emailInput;
    EditText contactNoInput;
    EditText senderIdInput;
    EditText senderNameInput;
    EditText receiverIdInput;
    EditText receiverNameInput;
    EditText keywordsInput;
    EditText fromDateInput;
    EditText toDateInput;
    EditText fromTimeInput;
    EditText toTimeInput;
    EditText amountInput;
    EditText groupNameInput;
    /**
     * Controls the filter panel: the filter button expands it, each report reply collapses it, and
     * dragging it hides the keyboard.
     */
    BottomSheetBehavior bottomSheetBehavior;
    Spinner selectBySpinner;
    Spinner operatorSpinner;
    Spinner motSpinner;
    Spinner userTypeSpinner;
    Spinner apiTypeSpinner;
    Spinner statusSpinner;
    Spinner provinceSpinner;
    Spinner transactionTypeSpinner;
    Spinner walletRequestStatusSpinner;
    LinearLayout contactNoLayout;
    LinearLayout userIdLayout;
    LinearLayout nameLayout;
    LinearLayout emailLayout;
    LinearLayout senderIdLayout;
    LinearLayout senderNameLayout;
    LinearLayout receiverIdLayout;
    LinearLayout receiverNameLayout;
    LinearLayout keywordsLayout;
    LinearLayout customTimeLayout;
    LinearLayout customDateLayout;
    LinearLayout amountLayout;
    LinearLayout groupNameLayout;
    CardView filterCard;
    /**
     * Tells validateDateRange which field the picked date belongs to; onClick sets it before
     * opening the picker.
     */
    boolean fromDateSelected = false;
    /**
     * Shared by both date pickers: they open at its date, and onDateSet overwrites it, so a picker
     * reopens at the last date chosen rather than at today.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * One list per report type; only the list for the current label is ever filled. A filter
     * search swaps in a new empty list, which works only because page is reset to 1 and the show
     * method then creates a new adapter over the new list.
     */
    private ArrayList<WalletTransferItem> walletTransferList = new ArrayList<>();
    private ArrayList<TopUpItem> topUpList = new ArrayList<>();
    private ArrayList<WalletRequestItem> walletRequestList = new ArrayList<>();
    private ArrayList<FundReceived> fundReceivedList = new ArrayList<>();
    private ArrayList<LogEntry> logList = new ArrayList<>();
    private ArrayList<CommissionReportItem> commissionList = new ArrayList<>();
    private ArrayList<BulkTransferItem> bulkTransferList = new ArrayList<>();
    private ArrayList<TransactionItem> transactionList = new ArrayList<>();
    private ArrayList<ReversedReportItem> reversedTransactionList = new ArrayList<>();
    /**
     * Replaced with a new instance for every request; no reference is kept to earlier ones.
     */
    public ApiRequest apiRequest;
    SessionManager session;
    /**
     * Non-cancelable; shown when a request starts and dismissed in each show method or in onError.
     * onScrollChange checks isShowing so that no second page request starts while one is in
     * flight.
     */
    ProgressDialog progressDialog;

    /**
     * Formats the shared calendar as year-month-day with a US locale, the same pattern
     * validateDateRange parses back.
     */
    private void setPickedDate(EditText editText) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        editText.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Sends the dispute with request code "SubmitDispute", so the reply is routed to
     * showDisputeResult rather than to a report renderer; the paging and search fields are fixed
     * at zero and empty.
     */
    private void submitDispute(String id,String msg) {
        progressDialog.show();
        apiRequest = new ApiRequest(responseListener, getContext());
        HashMap<String, String> map = new HashMap<>();
        Log.e("callingUrl", ApiUrls.SUBMIT_DISPUTE_URL );

        // addDeviceParams returns the map to use, so its result replaces the local map before the
        // dispute fields are added.
        map = AppUtils.addDeviceParams(map, getContext());
        map.put("PageSize", "0");
        map.put("intPage", "0");
        map.put("strSearch", "");
        map.put("strmsg", msg);
        map.put("inRechrid", id);

        Log.e("params", String.valueOf(map));
        apiRequest.sendRequest("POSTCALL", ApiUrls.SUBMIT_DISPUTE_URL,
                map, "SubmitDispute");
    }
    /**
     * Builds the single callback shared by every request from this fragment; the requestCode it
     * receives is the fourth argument passed to sendRequest.
     */
    private void initApiListener() {
        responseListener = new ApiCallback() {
            @Override
            public void onResponse(String requestType, String response, String requestCode) {
                Log.d("SingleReport", "Volley requester " + requestType);
                Log.d("SingleReport", "Volley JSON post" + response);
                // The case strings must match the label values exactly as written in initViews,
                // onClick and fetchReport, because the label itself is the request code.
                switch (requestCode) {
                    case "TransctionReport":
                        showTransactionReport(response);
                        break;
                    case "WalletTransferReports":
                        showWalletTransferReport(response);
                        break;
                    case "ETopUpReport":
                        showEtopUpReport(response);
                        break;
                    case "FundReceived":
                        showFundReceivedReport(response);
                        break;
                    case "LogReport":
                        showLogReport(response);
                        break;
                    case "WalletRequestReport":
                        showWalletRequestReport(response);
                        break;
                    case "CommissionReport":
                        showCommissionReport(response);
                        break;
                    case "SubmitDispute":
                        showDisputeResult(response);
                        break;
                    case "BulkTransferReports":
                        showBulkTransferReport(response);
                        break;
                    case "ReversedTransactionReports":
                        showReversedReport(response);
                        break;
                }
            }

            @Override
            public void onError(String requestType, com.android.volley.VolleyError error) {
                Log.d("SingleReport", "Volley requester " + requestType);
                Log.d("SingleReport", "Volley JSON postThat didn't work!" + error);
                // On failure only the dialog is closed; page, list and adapter are left unchanged,
                // so scrolling to the bottom again asks for the same page.
                progressDialog.dismiss();
            }
        };
    }

    // Raises a dispute for a top-up entry with the text entered by the user
    private void initDisputeListener() {
        disputeListener = new DisputeListener() {
            @Override
            public void onResult(TopUpItem item, String value) {
                // The recharge id of the tapped row identifies the entry, and the entered text is
                // sent as the dispute message.
                submitDispute(item.getRechargeId(),value);
            }
        };
    }
    /**
     * Requires reportLabel to be set already, since the closing switch reads it; onCreateView
     * reads the arguments first.
     */
    private void initViews(View view) {
        session = new SessionManager(getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        // Created before any request, because fetchReport and the show methods call show and
        // dismiss on it unconditionally.
        progressDialog.setMessage(getResources().getString(R.string.loading));
        recyclerView = view.findViewById(R.id.recy_reportList);
        // Feeds onScrollChange, which drives loading of further pages.
        recyclerView.setOnScrollChangeListener(this);
        titleText = view.findViewById(R.id.txtTitle);
        backText = view.findViewById(R.id.txtBack);
        backText.setOnClickListener(this);
        headerTitle1Text = view.findViewById(R.id.txtHeaderTitle1);
        headerTitle2Text = view.findViewById(R.id.txtHeaderTitle2);
        headerTitle3Text = view.findViewById(R.id.txtHeaderTitle3);
        filterFab = view.findViewById(R.id.fabFilter);
        filterFab.setOnClickListener(this);
        bottomLayout = view.findViewById(R.id.bottomLayout);
        // The material library's from() throws IllegalArgumentException unless bottomLayout's
        // layout params are CoordinatorLayout params carrying a BottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomLayout);
        userIdInput = view.findViewById(R.id.edtUserId);
        nameInput = view.findViewById(R.id.edtName);
        emailInput = view.findViewById(R.id.edtEmail);
        contactNoInput = view.findViewById(R.id.edtContactNo);
        senderIdInput = view.findViewById(R.id.edtSenderId);
        senderNameInput = view.findViewById(R.id.edtSenderName);
        receiverIdInput = view.findViewById(R.id.edtReciverID);
        receiverNameInput = view.findViewById(R.id.edtReceiverName);
        keywordsInput = view.findViewById(R.id.edtKeywords);
        fromDateInput = view.findViewById(R.id.edtFromDate);
        toDateInput = view.findViewById(R.id.edtToDate);
        fromTimeInput = view.findViewById(R.id.edtFromTime);
        toTimeInput = view.findViewById(R.id.edtToTime);
        amountInput = view.findViewById(R.id.edtAmount);
        groupNameInput = view.findViewById(R.id.edtGroupName);
        fromTimeInput.setOnClickListener(this);
        toTimeInput.setOnClickListener(this);
        fromDateInput.setOnClickListener(this);
        toDateInput.setOnClickListener(this);
        // Both date fields start at today, so the date-range clause is added on a filter search
        // even when the user never picks a date.
        fromDateInput.setText(getTodayDate());
        toDateInput.setText(getTodayDate());
        selectBySpinner = view.findViewById(R.id.spnSelectBy);
        operatorSpinner = view.findViewById(R.id.spnOperator);
        statusSpinner = view.findViewById(R.id.spnStatus);
        userTypeSpinner = view.findViewById(R.id.spnUserType);
        motSpinner = view.findViewById(R.id.spnMot);
        apiTypeSpinner = view.findViewById(R.id.spnApiType);
        // Same lookup as four lines above; it assigns the same view again.
        selectBySpinner = view.findViewById(R.id.spnSelectBy);
        provinceSpinner = view.findViewById(R.id.spnProvince);
        transactionTypeSpinner = view.findViewById(R.id.spnTransactionType);
        walletRequestStatusSpinner = view.findViewById(R.id.spnStatusWalletRequest);
        contactNoLayout = view.findViewById(R.id.lynContactNo);
        userIdLayout = view.findViewById(R.id.lynUserID);
        nameLayout = view.findViewById(R.id.lynName);
        emailLayout = view.findViewById(R.id.lynEmailID);
        senderIdLayout = view.findViewById(R.id.lynSenderID);
        senderNameLayout = view.findViewById(R.id.lynSenderName);
        receiverIdLayout = view.findViewById(R.id.lynReceiverID);
        receiverNameLayout = view.findViewById(R.id.lynReceiverName);
        keywordsLayout = view.findViewById(R.id.lynKeywords);
        customTimeLayout = view.findViewById(R.id.lynCustomeTime);
        customDateLayout = view.findViewById(R.id.lynCustomDate);
        amountLayout = view.findViewById(R.id.lynAmount);
        groupNameLayout = view.findViewById(R.id.lynGroupName);
        filterCard = view.findViewById(R.id.cardFilterSearch);
        filterCard.setOnClickListener(this);
        // For each label it sets the title and column headers and reveals the filter controls that
        // the matching onClick branch reads. A zero header id leaves that header's text untouched,
        // and showViews only makes views visible, never hides them.
        switch (reportLabel) {
            case "TransctionReport":
                setHeaderTitles(R.string.all_transaction_reports, R.string.transaction_no, R.string.amount, R.string.transaction_type);
                showViews(new View[]{customDateLayout, transactionTypeSpinner, amountLayout});
                break;
            case "WalletTransferReports":
                setHeaderTitles(R.string.wallet_transfer_reports, R.string.to, 0, R.string.amount);
                showViews(new View[]{receiverIdLayout, receiverNameLayout, customDateLayout, amountLayout});
                break;
            case "ETopUpReport":
                setHeaderTitles(R.string.topup_report, R.string.topup_mobile_no, R.string.amount, R.string.status);
                showViews(new View[]{contactNoLayout, motSpinner, operatorSpinner});
                break;
            case "FundReceived":
                setHeaderTitles(R.string.fund_received_reports, R.string.amount, 0, R.string.date_time);
                showViews(new View[]{amountLayout, customDateLayout});
                break;
            case "LogReport":
                setHeaderTitles(R.string.log_report, R.string.description, 0, 0);
                showViews(new View[]{customDateLayout});
                break;
            case "WalletRequestReport":
                setHeaderTitles(R.string.wallet_request_report, R.string.amount, 0, R.string.status);
                showViews(new View[]{amountLayout, customDateLayout, walletRequestStatusSpinner});
                break;
            case "CommissionReport":
                setHeaderTitles(R.string.my_commission, R.string.operator, R.string.amount, R.string.commission_amount);
                showViews(new View[]{userIdLayout, customDateLayout, operatorSpinner, userTypeSpinner, contactNoLayout});
                break;
            case "BulkTransferReports":
                setHeaderTitles(R.string.bulk_transfer_report, R.string.group_name, R.string.amount, R.string.status);
                showViews(new View[]{groupNameLayout, amountLayout});
                break;
            case "ReversedTransactionReports":
                setHeaderTitles(R.string.reversed_transaction_reports, R.string.topup_mobile_no, R.string.amount, R.string.status);
                showViews(new View[]{amountLayout, customDateLayout,nameLayout});
                break;
        }

    }

    /**
     * All report renderers share one shape: dismiss the dialog, collapse the filters, flatten the
     * reply into strings, check the status in element 0, read fixed-width rows from index 1, then
     * build or refresh the adapter and advance page.
     */
    private void showReversedReport(String response) {
        try {
            Log.e("response", response);
            progressDialog.dismiss();
            collapseBottomSheet();
            // The reply ends up as a flat list whose first element is the status; the rest is row
            // data laid end to end.
            ArrayList<String> responseArrayList = AppUtils.parseXmlText(response);
            responseArrayList = AppUtils.trimNonEmpty(responseArrayList);
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            // On a true status the rows are read; otherwise element 1 is shown as the server's
            // message and nothing is added.
            if (responseArrayList.get(0).equals(AppUtils.trueStatus)) {
                // Rows are seven elements wide and the first six are used. With 15 elements, i
                // takes the values 1 and 8, reading indexes 1 to 6 and 8 to 13, and the loop stops
                // at 15. A shorter trailing row makes get throw, and the catch below then skips
                // the adapter update and page++.
                for (int i = 1; i < responseArrayList.size(); i = i + 7) {
                    reversedTransactionList.add(new
                            ReversedReportItem(responseArrayList.get(i),responseArrayList.get(i+1),responseArrayList.get(i+2),responseArrayList.get(i+3),responseArrayList.get(i+4),responseArrayList.get(i+5)));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }
            // Counts the whole list, not just this page, which is what onScrollChange's threshold
            // expects.
            itemCount = reversedTransactionList.size();
            // The first page builds a new layout manager and adapter over the current list,
            // because a filter search replaced the list object. Later pages append to that same
            // list, so notifying the existing adapter is enough.
            if (page == 1) {
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                reversedTransactionAdapter = new ReversedReportAdapter(getContext(), reversedTransactionList);
                recyclerView.setAdapter(reversedTransactionAdapter);
            } else {
                reversedTransactionAdapter.notifyDataSetChanged();
            }
            // Runs whenever parsing finished, even when the status was false, so page moves on
            // either way.
            page++;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows element 0 of the parsed reply as a toast; it does not touch page, lists, adapters or
     * the filter sheet.
     */
    private void showDisputeResult(String response) {
        try {
            Log.e("reponse", response);
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = AppUtils.parseXmlText(response);
            responseArrayList = AppUtils.trimNonEmpty(responseArrayList);
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            Toast.makeText(getContext(), responseArrayList.get(0), Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
    private void showWalletTransferReport(String response) {
        try {
            Log.e("response", response);
            progressDialog.dismiss();
            collapseBottomSheet();
            ArrayList<String> responseArrayList = AppUtils.parseXmlText(response);
            responseArrayList = AppUtils.trimNonEmpty(responseArrayList);
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            if (responseArrayList.get(0).equals(AppUtils.trueStatus)) {
                // Rows are seven elements wide; index i+1 is skipped and i, i+2 to i+5 go to the
                // item in that order.
                for (int i = 1; i < responseArrayList.size(); i = i + 7) {
                    walletTransferList.add(new
                            WalletTransferItem(responseArrayList.get(i),responseArrayList.get(i+2),responseArrayList.get(i+3),responseArrayList.get(i+4),responseArrayList.get(i+5)));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }
            itemCount = walletTransferList.size();
            if (page == 1) {
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                walletTransferAdapter = new WalletTransferAdapter(getContext(), walletTransferList);
                recyclerView.setAdapter(walletTransferAdapter);
            } else {
                walletTransferAdapter.notifyDataSetChanged();
            }
            page++;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showFundReceivedReport(String response) {
        try {
            Log.e("response", response);
            progressDialog.dismiss();
            collapseBottomSheet();
            ArrayList<String> responseArrayList = AppUtils.parseXmlText(response);
            responseArrayList = AppUtils.trimNonEmpty(responseArrayList);
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            if (responseArrayList.get(0).equals(AppUtils.trueStatus)) {
                // Rows are five elements wide and only the first four are used, so with 11
                // elements the loop reads 1 to 4 and 6 to 9.
                for (int i = 1; i < responseArrayList.size(); i = i + 5) {
                    fundReceivedList.add(new
                            FundReceived(responseArrayList.get(i),responseArrayList.get(i+1),responseArrayList.get(i+2),responseArrayList.get(i+3)));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }
            itemCount = fundReceivedList.size();
            if (page == 1) {
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                fundReceivedAdapter = new FundReceivedAdapter(getContext(), fundReceivedList);
                recyclerView.setAdapter(fundReceivedAdapter);
            } else {
                fundReceivedAdapter.notifyDataSetChanged();
            }
            page++;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showWalletRequestReport(String response) {
        try {
            Log.e("responseArrayList", response);
            progressDialog.dismiss();
            collapseBottomSheet();
            ArrayList<String> responseArrayList = AppUtils.parseXmlText(response);
            responseArrayList = AppUtils.trimNonEmpty(responseArrayList);
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            if (responseArrayList.get(0).equals(AppUtils.trueStatus)) {
                // Rows are ten elements wide; the item takes i to i+4, then i+8, then i+5 to i+7,
                // and i+9 is unused. The constructor's argument order must be kept when changing
                // this mapping.
                for (int i = 1; i < responseArrayList.size(); i = i + 10) {
                    walletRequestList.add(new
                            WalletRequestItem(responseArrayList.get(i),responseArrayList.get(i+1),responseArrayList.get(i+2),responseArrayList.get(i+3),
                            responseArrayList.get(i+4),responseArrayList.get(i+8),responseArrayList.get(i+5),responseArrayList.get(i+6),responseArrayList.get(i+7)));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }
            itemCount = walletRequestList.size();
            if (page == 1) {
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                walletRequestAdapter = new WalletRequestAdapter(getContext(), walletRequestList);
                recyclerView.setAdapter(walletRequestAdapter);
            } else {
                walletRequestAdapter.notifyDataSetChanged();
            }
            page++;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showCommissionReport(String response) {
        try {
            progressDialog.dismiss();
            collapseBottomSheet();
            ArrayList<String> responseArrayList = AppUtils.parseXmlText(response);
            responseArrayList = AppUtils.trimNonEmpty(responseArrayList);
            // Logs the list before empty entries are dropped, next to the trimmed list below.
            Log.e("responseArrayList", String.valueOf(AppUtils.parseXmlText(response)));
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            if (responseArrayList.get(0).equals(AppUtils.trueStatus)) {
                // Rows are ten elements wide; the first nine map one-to-one onto the constructor
                // and the tenth is skipped.
                for (int i = 1; i < responseArrayList.size(); i = i + 10) {
                    commissionList.add(new CommissionReportItem(responseArrayList.get(i), responseArrayList.get(i + 1), responseArrayList.get(i + 2), responseArrayList.get(i + 3), responseArrayList.get(i + 4), responseArrayList.get(i + 5), responseArrayList.get(i + 6), responseArrayList.get(i + 7), responseArrayList.get(i + 8)));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }
            itemCount = commissionList.size();
            if (page == 1) {
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                commissionAdapter = new ReportAdapter(getContext(), commissionList);
                recyclerView.setAdapter(commissionAdapter);
            } else {
                commissionAdapter.notifyDataSetChanged();
            }
            page++;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showEtopUpReport(String response) {
        try {
            Log.e("size", "" + topUpList.size());
            progressDialog.dismiss();
            collapseBottomSheet();
            ArrayList<String> responseArrayList = AppUtils.parseXmlText(response);
            responseArrayList = AppUtils.trimNonEmpty(responseArrayList);
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            if (responseArrayList.get(0).equals(AppUtils.trueStatus)) {
                // Rows are 17 elements wide; i to i+7 and i+9 to i+13 are used, i+8 and i+14 to
                // i+16 are skipped, and two constructor slots receive empty strings.
                for (int i = 1; i < responseArrayList.size(); i = i + 17) {
                    topUpList.add(new
                            TopUpItem(responseArrayList.get(i),responseArrayList.get(i+1),responseArrayList.get(i+2),responseArrayList.get(i+3),responseArrayList.get(i+4)
                            ,responseArrayList.get(i+5),responseArrayList.get(i+6),responseArrayList.get(i+7),responseArrayList.get(i+9),responseArrayList.get(i+10),responseArrayList.get(i+11)
                            ,"",responseArrayList.get(i+12),responseArrayList.get(i+13),""));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }
            itemCount = topUpList.size();
            if (page == 1) {
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                // Only this adapter receives disputeListener, so disputes can be raised only from
                // top-up rows.
                etopupAdapter = new EtopUpAdapter(getContext(), topUpList,disputeListener);
                recyclerView.setAdapter(etopupAdapter);
            } else {
                etopupAdapter.notifyDataSetChanged();
            }
            page++;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showTransactionReport(String response) {
        try {
            progressDialog.dismiss();
            collapseBottomSheet();
            ArrayList<String> responseArrayList = AppUtils.parseXmlText(response);
            responseArrayList = AppUtils.trimNonEmpty(responseArrayList);
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            if (responseArrayList.get(0).equals(AppUtils.trueStatus)) {
                // Rows are nine elements wide; the item takes i to i+3, then i+6, i+7 and i+5,
                // while i+4 and i+8 are not used.
                for (int i = 1; i < responseArrayList.size(); i = i + 9) {
                    transactionList.add(new
                            TransactionItem(responseArrayList.get(i),responseArrayList.get(i+1),responseArrayList.get(i+2),responseArrayList.get(i+3),responseArrayList.get(i+6),responseArrayList.get(i+7)
                            ,responseArrayList.get(i+5)));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }
            itemCount = transactionList.size();
            if (page == 1) {
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                transactionAdapter =
                        new TransactionAdapter(getContext(), transactionList);
                recyclerView.setAdapter(transactionAdapter);
            } else {
                transactionAdapter.notifyDataSetChanged();
            }
            page++;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showLogReport(String response) {
        try {
            progressDialog.dismiss();
            collapseBottomSheet();
            ArrayList<String> responseArrayList = AppUtils.parseXmlText(response);
            responseArrayList = AppUtils.trimNonEmpty(responseArrayList);
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            if (responseArrayList.get(0).equals(AppUtils.trueStatus)) {
                // Rows are nine elements wide but LogEntry takes fourteen values; the fields this
                // reply lacks are filled with empty strings, and i+8 is not used.
                for (int i = 1; i < responseArrayList.size(); i = i + 9) {
                    logList.add(new LogEntry(responseArrayList.get(i), responseArrayList.get(i + 1), responseArrayList.get(i + 2), responseArrayList.get(i + 3), responseArrayList.get(i + 4), "", "", responseArrayList.get(i + 6), "", "", "", responseArrayList.get(i + 7), "", responseArrayList.get(i + 5)));
                }
            } else {
                Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
            }
            itemCount = logList.size();
            if (page == 1) {
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                logAdapter = new CommonReportAdapter(getContext(), logList);
                recyclerView.setAdapter(logAdapter);
            } else {
                logAdapter.notifyDataSetChanged();
            }
            page++;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void showBulkTransferReport(String response) {
        try {
            progressDialog.dismiss();
            collapseBottomSheet();
            ArrayList<String> responseArrayList = AppUtils.parseXmlText(response);
            responseArrayList = AppUtils.trimNonEmpty(responseArrayList);
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            // The only renderer that checks for an empty reply; it shows the not-found message and
            // still runs the adapter setup below, so page 1 shows an empty list.
            if (responseArrayList.size()>0){
                if (responseArrayList.get(0).equals(AppUtils.trueStatus)) {
                    // Rows are eight elements wide; index i+6 is passed third, ahead of i+2 to
                    // i+5, and i+7 is unused.
                    for (int i = 1; i < responseArrayList.size(); i = i + 8) {
                        bulkTransferList.add(new
                                BulkTransferItem(responseArrayList.get(i),responseArrayList.get(i+1),responseArrayList.get(i+6),responseArrayList.get(i+2),responseArrayList.get(i+3),responseArrayList.get(i+4),
                                responseArrayList.get(i+5),"","","") {}
                        );
                    }
                } else {
                    Toast.makeText(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(getContext(), R.string.record_not_found, Toast.LENGTH_SHORT).show();
            }

            itemCount = bulkTransferList.size();
            if (page == 1) {
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                bulkTransferAdapter = new TransactionReportAdapter(getContext(), bulkTransferList);
                recyclerView.setAdapter(bulkTransferAdapter);
            } else {
                bulkTransferAdapter.notifyDataSetChanged();
            }
            page++;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }



    /**
     * Shows the progress dialog, which onScrollChange treats as the in-flight flag, and posts the
     * current page with the given clause. The label is the request code, so the reply reaches the
     * renderer for this report.
     */
    private void fetchReport(String searchParams) {
        progressDialog.show();
        apiRequest = new ApiRequest(responseListener, getContext());
        Log.e("SingleReport", "EtopUp Report  Api Called");
        HashMap<String, String> map = new HashMap<>();
        Log.e("callingUrl", reportUrl);
        map = AppUtils.addDeviceParams(map, getContext());
        map.put("PageSize", AppUtils.pageSize);
        map.put("intPage", "" + page);
        map.put("strSearch", searchParams);
        // Saved so that later page loads from onScrollChange repeat the same filter.
        searchClause = searchParams;
        // Some reports need extra fields: the log report sends the session designation under two
        // keys, the wallet request report sends a fixed user type, and the bulk transfer report
        // sends the designation under its own key spelling.
        if (reportLabel.equals("LogReport")) {
            map.put("intUserType", session.getDesignation());
            map.put("usertype_id", session.getDesignation());
        }
        if (reportLabel.equals("WalletRequestReport")) {
            map.put("intUserType", "2");
        }
        if (reportLabel.equals("BulkTransferReports")) {
            map.put("intUsertype", session.getDesignation());

        }
        Log.e("params", String.valueOf(map));
        apiRequest.sendRequest("POSTCALL", reportUrl,
                map, reportLabel);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params from XML are not applied.
        View view = inflater.inflate(R.layout.single_reports_fragment, null);
        // Without arguments the URL and label stay empty, so no headers or filters are set up and
        // the first request goes to an empty URL.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            reportUrl = bundle.getString("reportUrl", "-1");
            reportLabel = bundle.getString("label", "-1");
        }
        // The order matters: the label must be known before initViews, and the callback must exist
        // before fetchReport creates its ApiRequest.
        initDisputeListener();
        initViews(view);
        initApiListener();
        fetchReport("");
        // Hides the soft keyboard once the user starts dragging the filter sheet, so it does not
        // cover the report while the panel moves.
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING)
                    AppUtils.hideKeyboard(getActivity());
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        return view;
    }

    /**
     * The title and first header are always set, so callers must pass real string ids for them; a
     * zero for header2 or header3 leaves that header's existing text unchanged.
     */
    public void setHeaderTitles(int title, int header1, int header2, int header3) {
        titleText.setText(title);
        headerTitle1Text.setText(header1);
        if (header2 != 0) headerTitle2Text.setText(header2);
        if (header3 != 0)
            headerTitle3Text.setText(header3);
    }

    public void showViews(View[] viewsArray) {
        for (View v : viewsArray) v.setVisibility(View.VISIBLE);
    }

    /**
     * Only an expanded sheet is collapsed; a hidden or already collapsed sheet keeps its state.
     */
    public void collapseBottomSheet() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Opens at the current hour and minute in 12-hour mode, since the last argument disables the
     * 24-hour view.
     */
    public void showTimePicker() {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
            }
        }, hour, minute, false);
        mTimePicker.setTitle(getString(R.string.select_time));
        mTimePicker.show();
    }

    /**
     * Uses the same year-month-day pattern as setPickedDate, in the default locale, so
     * validateDateRange can parse both fields alike.
     */
    public String getTodayDate() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    // Writes the picked date into the active field and resets it to today if the range becomes invalid
    public void validateDateRange() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Writes the picked date into the from field first, then compares. If the from date is
            // the 12th while the to date is the 10th, to is before from, so a toast appears and
            // from goes back to today. Equal dates pass because before and after are strict.
            if (fromDateSelected) {
                setPickedDate(fromDateInput);
                Date toDate = sdf.parse(toDateInput.getText().toString());
                Date fromDate = sdf.parse(fromDateInput.getText().toString());
                if (toDate.before(fromDate)) {
                    Toast.makeText(getContext(), R.string.date_not_valid, Toast.LENGTH_SHORT).show();
                    fromDateInput.setText(getTodayDate());
                }
            } else {
                // Mirror case: the picked date goes into the to field, and if from is now after
                // it, the to field goes back to today.
                setPickedDate(toDateInput);
                Date fromDate = sdf.parse(fromDateInput.getText().toString());
                Date toDate = sdf.parse(toDateInput.getText().toString());
                if (fromDate.after(toDate)) {
                    Toast.makeText(getContext(), R.string.date_not_valid, Toast.LENGTH_SHORT).show();
                    toDateInput.setText(getTodayDate());
                }
            }
        } catch (ParseException ex) {
            Log.e("error", "parse exception");
        }

    }


    @Override
    public void onClick(View v) {
        String searchParams="";
        // Dispatches on the id of the clicked view; all listeners set in initViews route through
        // here.
        switch (v.getId()) {
            case R.id.txtBack:
                // Leaves the screen by popping the host activity's back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.fabFilter:
                Log.e("test", "test");
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.edtFromDate:
                // The flag is set before the picker opens so onDateSet writes into the from field;
                // both pickers start at the shared calendar's date.
                fromDateSelected = true;
                DatePickerDialog fromDatePicker = new DatePickerDialog(
                        getContext(), this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                fromDatePicker.show();
                break;
            case R.id.edtToDate:
                fromDateSelected = false;
                DatePickerDialog toDatePicker = new DatePickerDialog(
                        getContext(), this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                toDatePicker.show();
                break;
            case R.id.edtFromTime:
                showTimePicker();
                break;
            case R.id.edtToTime:
                showTimePicker();
                break;
            case R.id.cardFilterSearch:
                // Reset before building the clause so the reply is treated as a first page and
                // gets a new adapter over the freshly replaced list.
                page = 1;
                // Builds the filter clause sent to the server as strSearch
                switch (reportLabel) {
                    case "TransctionReport":
                        // Each branch swaps in a new empty list so filtered results do not mix
                        // with rows already shown.
                        transactionList = new ArrayList<>();
                        // Position 0 means no filter. Clauses are appended back to back, each
                        // starting with its own "and" or "AND", so a type at position 2 and an
                        // amount give "and t.trans_type ='2'and t.amount ='…'".
                        if (transactionTypeSpinner.getSelectedItemPosition() != 0) {
                            searchParams = "and t.trans_type ='" + (transactionTypeSpinner.getSelectedItemPosition()) + "'";
                        }
                        if (amountInput.length() != 0) {
                            searchParams += "and t.amount ='" + RequestsFragment.escapeSql(amountInput.getText().toString()) + "'";
                        }
                        // Both fields start at today, so this range is normally present.
                        if (fromDateInput.length() != 0 && toDateInput.length() != 0) {
                            searchParams += "AND DATE(t.trans_date_time) BETWEEN \"" + fromDateInput.getText().toString() + "\" AND \"" + toDateInput.getText().toString() + "\"";
                        }
                        break;
                    case "ETopUpReport":
                        topUpList = new ArrayList<>();
                        // Here the conditions are exclusive: only the first filter that is set
                        // applies, in this order: contact number, status, mode, API type,
                        // operator.
                        if (contactNoInput.length() != 0) {
                            searchParams = "and c.mobile_number ='" + RequestsFragment.escapeSql(contactNoInput.getText().toString()) + "'";
                        } else if (statusSpinner.getSelectedItemPosition() != 0) {
                            searchParams = "and c.status ='" + (userTypeSpinner.getSelectedItemPosition() + 1) + "'";
                        } else if (motSpinner.getSelectedItemPosition() != 0) {
                            // The spinner position is shifted by one, so position 2 sends '3'; the
                            // operator filter below sends its position unchanged.
                            searchParams = "and c.source ='" + (motSpinner.getSelectedItemPosition() + 1) + "'";
                        } else if (apiTypeSpinner.getSelectedItemPosition() != 0) {
                            searchParams = "and c.api_type ='" + (apiTypeSpinner.getSelectedItemPosition() + 1) + "'";
                        } else if (operatorSpinner.getSelectedItemPosition() != 0) {
                            searchParams = "and c.operator_id ='" + operatorSpinner.getSelectedItemPosition() + "'";
                        }
                        break;
                    case "WalletRequestReport":
                        walletRequestList = new ArrayList<>();
                        // Also exclusive: an amount wins over status, and status wins over the
                        // date range, so dates apply only when both are unset.
                        if (amountInput.length() != 0) {
                            searchParams = "and w.request_amt ='" + RequestsFragment.escapeSql(amountInput.getText().toString()) + "'";
                        } else if (walletRequestStatusSpinner.getSelectedItemPosition() != 0) {
                            // Position is shifted down by one, so the first real option, position
                            // 1, sends '0'.
                            searchParams = "and w.status ='" + (walletRequestStatusSpinner.getSelectedItemPosition() - 1) + "'";
                        } else if (fromDateInput.length() != 0 && toDateInput.length() != 0) {
                            searchParams = "AND DATE(w.created_on) BETWEEN \"" + fromDateInput.getText().toString() + "\" AND \"" + toDateInput.getText().toString() + "\"";
                        }
                        break;
                    case "BulkTransferReports":
                        bulkTransferList = new ArrayList<>();
                        // Amount and group name combine; this report adds no date range.
                        if (amountInput.length() != 0) {
                            searchParams = "and b.transfer_amt ='" + RequestsFragment.escapeSql(amountInput.getText().toString()) + "'";
                        }
                        if (groupNameInput.length() != 0) {
                            searchParams += "and g.group_name ='" + RequestsFragment.escapeSql(groupNameInput.getText().toString()) + "'";
                        }
                        break;
                    case "FundReceived":
                        fundReceivedList = new ArrayList<>();
                        if (amountInput.length() != 0) {
                            searchParams = "and w.transfer_amt ='" + RequestsFragment.escapeSql(amountInput.getText().toString()) + "'";
                        }
                        if (fromDateInput.length() != 0 && toDateInput.length() != 0) {
                            searchParams += "AND DATE(w.created_on) BETWEEN \"" + fromDateInput.getText().toString() + "\" AND \"" + toDateInput.getText().toString() + "\"";
                        }
                        break;
                    case "WalletTransferReports":
                        walletTransferList = new ArrayList<>();
                        // Every filled field adds its clause; this date clause alone starts with a
                        // space.
                        if (receiverIdInput.length() != 0) {
                            searchParams = "and t.username ='" + RequestsFragment.escapeSql(receiverIdInput.getText().toString()) + "'";
                        }
                        if (receiverNameInput.length() != 0) {
                            searchParams += "and t.full_name ='" + RequestsFragment.escapeSql(receiverNameInput.getText().toString()) + "'";
                        }
                        if (amountInput.length() != 0) {
                            searchParams += "and w.transfer_amt ='" + RequestsFragment.escapeSql(amountInput.getText().toString()) + "'";
                        }
                        if (fromDateInput.length() != 0 && toDateInput.length() != 0) {
                            searchParams += " AND DATE(w.created_on) BETWEEN \"" + fromDateInput.getText().toString() + "\" AND \"" + toDateInput.getText().toString() + "\"";
                        }
                        break;
                    case "LogReport":
                        logList = new ArrayList<>();
                        if (fromDateInput.length() != 0 && toDateInput.length() != 0) {
                            searchParams = "AND DATE(l.last_login_datetime) BETWEEN \"" + fromDateInput.getText().toString() + "\" AND \"" + toDateInput.getText().toString() + "\"";
                        }
                        break;
                    case "CommissionReport":
                        commissionList = new ArrayList<>();
                        // All five filters combine, and each one appends only when its field is
                        // filled or its spinner is past position 0.
                        if (userIdInput.length() != 0) {
                            searchParams = "and l.username ='" + RequestsFragment.escapeSql(userIdInput.getText().toString()) + "'";
                        }
                        if (operatorSpinner.getSelectedItemPosition() != 0) {
                            searchParams += "and c.operator_id ='" + operatorSpinner.getSelectedItemPosition() + "'";
                        }
                        if (userTypeSpinner.getSelectedItemPosition() != 0) {
                            searchParams += "and l.usertype_id ='" + userTypeSpinner.getSelectedItemPosition() + "'";
                        }
                        if (fromDateInput.length() != 0 && toDateInput.length() != 0) {
                            searchParams += "AND DATE(c.created_on) BETWEEN \"" + fromDateInput.getText().toString() + "\" AND \"" + toDateInput.getText().toString() + "\"";
                        }
                        if (contactNoInput.length() != 0) {
                            searchParams += "and r.mobile_number ='" + RequestsFragment.escapeSql(contactNoInput.getText().toString()) + "'";
                        }
                        break;
                    case "ReversedTransactionReports":
                        reversedTransactionList = new ArrayList<>();
                        if (amountInput.length() != 0) {
                            searchParams = "and r.amount ='" + RequestsFragment.escapeSql(amountInput.getText().toString()) + "'";
                        }
                        if (nameInput.length() != 0) {
                            searchParams += "and m.full_name ='" + RequestsFragment.escapeSql(nameInput.getText().toString()) + "'";
                        }
                        if (fromDateInput.length() != 0 && toDateInput.length() != 0) {
                            searchParams += "AND DATE(r.created_on) BETWEEN \"" + fromDateInput.getText().toString() + "\" AND \"" + toDateInput.getText().toString() + "\"";
                        }
                        break;
                    // An unknown label returns without fetching; page has already been reset to 1.
                    default:
                        return;
                }
                // Sends the clause, which fetchReport also saves for later page loads.
                fetchReport(searchParams);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePickerView, int year, int month, int day) {
        // Month arrives zero-based, the same convention Calendar uses, so it is stored unchanged.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // validateDateRange writes the calendar's date into the field picked by fromDateSelected.
        validateDateRange();
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Loads the next page only when the list cannot scroll further down, no request is
        // running, and the rows held fill every page loaded so far. If pageSize were 10, after the
        // first reply page is 2 and 10 rows are needed; a first reply of 7 rows stops further
        // loads. Before any reply, max keeps the threshold at one page.
        if (!recyclerView.canScrollVertically(1) && !progressDialog.isShowing()
                && (itemCount >= Integer.parseInt(AppUtils.pageSize) * Math.max(1, page - 1))) {
            fetchReport(searchClause);
        }
    }
}
