/*
 * Runs the distributor home screen: it loads a dashboard of balance, member counts and commission
 * figures, lets the user send funds to another member by user id or phone number, and submits
 * wallet purchase requests with an optional receipt image. Every server call builds a parameter
 * map, creates a fresh ApiRequest bound to the shared responseListener, and sends it with a tag.
 * The listener routes each reply by that tag to a handler, which flattens the reply into a list of
 * non-empty strings and reads values by position. A fund transfer takes two steps: checkValidUser
 * confirms the recipient and fills the confirmation panel, then the confirm card sends the
 * encrypted transfer, and that reply reloads the dashboard. The dashboard reply also stores
 * permission and status flags in SessionManager, and the add-retailer action reads one of them.
 */
package app.com.distributor_sml_etopup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.com.distributor_sml_etopup.adapter.CommissionExpandableAdapter;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class HomeFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
    /**
     * Static, so the last balance read from the dashboard outlives this fragment instance and can
     * be read without a reference to it. It stays empty until a successful dashboard reply
     * arrives.
     */
    public static String totalBalance = "";
    /**
     * Replaced with a new ApiRequest before each call, so it refers only to the most recent
     * request.
     */
    public ApiRequest apiClient;
    CardView fundRequestCard, dashboardOptionsCard, submitRequestCard, verifyConfirmCard, purchaseWalletCard;
    TextView confirmUsernameText, confirmAmountText, confirmPhoneText, uploadReceiptText, attachmentText,
            refreshText, totalBalanceText, totalRetailersText, totalSubDistributorsText, addRetailerText;
    ImageView selectedUserIdImage, selectedMobileImage, verifyBackImage, closeImage;
    LinearLayout fundTransferLayout, verifyDetailsLayout, fundRequestLayout, mainLayout, requestsLayout,
            userIdTransferLayout, numberTransferLayout;
    ScrollView requestMoneyScroll;
    EditText userIdOrMobileInput, amountInput, requestAmountInput, referenceNoInput, commentInput;
    /**
     * Shared non-cancelable dialog. Every call except the operator check shows it, and the
     * matching reply handler or onError dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Starts null and is set by createResponseListener. It must be set before any ApiRequest is
     * built, because each request receives this field's value when it is constructed.
     */
    ApiCallback responseListener = null;
    androidx.fragment.app.FragmentManager fragmentManager;
    ExpandableListView expandableListView;
    SessionManager sessionManager;
    View rootView;
    Context context;
    private ExpandableListAdapter expandableAdapter;
    /**
     * Group headings in insertion order from buildGroupedItems. summaryValues holds one summary
     * per heading at the same position, so the two lists must stay aligned.
     */
    private List<String> groupTitles;
    private List<String> summaryValues;
    private LinkedHashMap<String, List<String>> groupedItems;
    // Accepts only ASCII letters and digits
    InputFilter alphanumericFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Any character outside the pattern rejects the whole inserted chunk by returning an
            // empty replacement, while returning null keeps the input as typed. Pasting "ab-1"
            // therefore inserts nothing.
            for (int i = start; i < end; i++) {
                if (!Pattern.compile("[ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890]*").matcher(String.valueOf(source.charAt(i))).matches()) {
                    return "";
                }
            }
            return null;
        }
    };
    /**
     * Sent as the third field of each purchase request.
     */
    int requestType = 1;
    /**
     * Base64 text of the attached receipt; empty means no attachment. It is sent as it stands with
     * each purchase request and reset by clearInputs or the close icon.
     */
    String base64Image = "";
    /**
     * True when the transfer panel is in user id mode. It decides which validation
     * cardSubmitRequest applies and how the two mode buttons toggle the panel.
     */
    boolean isUserIdMode = false;
    /**
     * Recipient id and name taken from the last successful user check. The confirm card sends this
     * id as the recipient, not the typed text.
     */
    String verifiedUserId;
    String verifiedUserName;

    /**
     * Updates the panel title and the input caption for the chosen mode. It does not change the
     * input type or filters; onClick sets those separately.
     */
    private void setTransferLabels(View view, boolean isUserId) {
        TextView heading = view.findViewById(R.id.txt_fund_transfer_title);
        TextView hint = view.findViewById(R.id.txt_userId_number);
        if (isUserId) {
            heading.setText(R.string.fund_transfer_by_user_id);
            hint.setText(R.string.enter_user_id);
        } else {
            heading.setText(R.string.fund_transfer_by_Number);
            hint.setText(R.string.enter_phone_no);
        }
    }

    /**
     * Requests which operators are enabled for this user. It runs from onCreateView before
     * initViews creates progressDialog, so it shows no dialog and its reply handler dismisses
     * none. The search is empty, the page is fixed at 1, and the designation is sent under three
     * keys.
     */
    private void fetchAvailableOperators() {
        apiClient = new ApiRequest(responseListener, getContext());
        Log.e("Home", "TopUp Api Called");

        Map<String, String> params = new HashMap<>();
        params.put("strUserName", sessionManager.getUsername());
        params.put("intUserID", sessionManager.getUserId());
        params.put("strSearch", "");
        params.put("intPage", "1");
        params.put("PageSize", AppUtils.pageSize);
        params.put("strIPAddress", AppUtils.getIpAddress());
        params.put("intDesignationType", sessionManager.getDesignation());
        params.put("strMacAddress", AppUtils.getMacAddress(getContext()));
        params.put("strOSDetails", AppUtils.getOsDetails());
        params.put("strIMEINo", AppUtils.getImei(getContext()));
        params.put("strGcmID", AppUtils.getGcmId(getContext()));
        params.put("strAPPVersion", AppUtils.getAppVersion(getContext()));

        params.put("intSource", sessionManager.getDesignation());
        params.put("intCreatedByType", sessionManager.getDesignation());
        Log.e("params", String.valueOf(params));
        apiClient.sendRequest("POSTCALL", ApiUrls.AVAILABLE_OPERATOR_URL, params, "availableoperator");

    }

    /**
     * Binds view fields and click listeners, then loads the dashboard last, because loadDashboard
     * shows progressDialog, which must already be created at the top of this method.
     */
    private void initViews() {
        fragmentManager = getActivity().getSupportFragmentManager();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        fundRequestLayout = rootView.findViewById(R.id.linFunRequest);
        requestMoneyScroll = rootView.findViewById(R.id.lin_expand_requestMoney);
        verifyDetailsLayout = rootView.findViewById(R.id.lin_verify_details);
        fundRequestCard = rootView.findViewById(R.id.card_fund_request);
        fundRequestCard.setOnClickListener(this);
        dashboardOptionsCard = rootView.findViewById(R.id.card_dashboard_options);
        submitRequestCard = rootView.findViewById(R.id.cardSubmitRequest);
        submitRequestCard.setOnClickListener(this);

        verifyConfirmCard = rootView.findViewById(R.id.cardVerifyConfirm);
        verifyConfirmCard.setOnClickListener(this);

        purchaseWalletCard = rootView.findViewById(R.id.cardFundRequest);
        purchaseWalletCard.setOnClickListener(this);

        userIdTransferLayout = rootView.findViewById(R.id.lin_fund_transfer_userid);
        userIdTransferLayout.setOnClickListener(this);
        fundTransferLayout = rootView.findViewById(R.id.lin_fund_transfer);
        numberTransferLayout = rootView.findViewById(R.id.lin_fund_transfer_by_number);
        numberTransferLayout.setOnClickListener(this);
        requestsLayout = rootView.findViewById(R.id.lay_requests);
        requestsLayout.setOnClickListener(this);

        expandableListView = rootView.findViewById(R.id.expandableListView);

        addRetailerText = rootView.findViewById(R.id.add_retailer);
        addRetailerText.setOnClickListener(this);

        confirmAmountText = rootView.findViewById(R.id.txtConfirmAmount);
        confirmPhoneText = rootView.findViewById(R.id.txtConfirmPhoneNo);
        confirmUsernameText = rootView.findViewById(R.id.txtConfirmUname);
        totalBalanceText = rootView.findViewById(R.id.txtTotalBal);
        refreshText = rootView.findViewById(R.id.txtRefresh);
        totalRetailersText = rootView.findViewById(R.id.txtTotalRetails);
        totalSubDistributorsText = rootView.findViewById(R.id.txtTotalSubDistributors);
        refreshText.setOnClickListener(this);
        uploadReceiptText = rootView.findViewById(R.id.txtUploadReceipt);
        uploadReceiptText.setOnClickListener(this);
        attachmentText = rootView.findViewById(R.id.txtAttchment);
        userIdOrMobileInput = rootView.findViewById(R.id.edtUserIDOrMobile);
        amountInput = rootView.findViewById(R.id.edtAmount);
        requestAmountInput = rootView.findViewById(R.id.edtRequestAmount);
        referenceNoInput = rootView.findViewById(R.id.edtReferenceNo);
        commentInput = rootView.findViewById(R.id.edtComment);
        verifyBackImage = rootView.findViewById(R.id.imgVerifyBack);
        verifyBackImage.setOnClickListener(this);
        closeImage = rootView.findViewById(R.id.close);
        closeImage.setOnClickListener(this);

        selectedUserIdImage = rootView.findViewById(R.id.imgSelectedUserID);
        selectedMobileImage = rootView.findViewById(R.id.imgSelectedMob);
        mainLayout = rootView.findViewById(R.id.mainLay);
        // Each of these touch listeners hides the keyboard and returns false. The event is
        // therefore not consumed, so scrolling and clicks on child views still work.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppUtils.hideKeyboard(getActivity());
                return false;
            }
        });

        fundTransferLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppUtils.hideKeyboard(getActivity());
                return false;
            }
        });
        fundRequestLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppUtils.hideKeyboard(getActivity());
                return false;
            }
        });

        requestMoneyScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                AppUtils.hideKeyboard(getActivity());
                return false;
            }
        });

        loadDashboard();
    }

    /**
     * Asks the server whether the typed user id or phone number belongs to a valid member. Device
     * parameters come from AppUtils.addDeviceParams, and the raw input is sent as strUserDetails.
     * The reply comes back under the checkValidUser tag.
     */
    private void checkValidUser() {
        progressDialog.show();
        apiClient = new ApiRequest(responseListener, getContext());
        Log.e("Home", "checkValidUser Api Called");

        HashMap<String, String> params = AppUtils.addDeviceParams(new HashMap<String, String>(), getContext());
        params.put("strUserDetails", userIdOrMobileInput.getText().toString());
        Log.e("callingUrl", ApiUrls.checkValidUserUrl);
        Log.e("params", String.valueOf(params));
        apiClient.sendRequest("POSTCALL", ApiUrls.checkValidUserUrl, params, "checkValidUser");

    }

    /**
     * Fetches the dashboard figures using only device parameters. It is called at start, on
     * refresh and after each fund transfer reply.
     */
    private void loadDashboard() {
        progressDialog.show();
        apiClient = new ApiRequest(responseListener, getContext());
        Log.e("Home", "Dashboard Api Called");

        HashMap<String, String> params = AppUtils.addDeviceParams(new HashMap<String, String>(), getContext());
        Log.e("callingUrl", ApiUrls.dashboardUrl);
        Log.e("params", String.valueOf(params));
        apiClient.sendRequest("POSTCALL", ApiUrls.dashboardUrl, params, "DashBoard");

    }

    /**
     * The reply holds a status at position 0 and five flags at positions 1 to 5. Each flag equal
     * to "1" adds its position number as an operator id, so flags 1,0,1,0,0 save ["1","3"]. A
     * non-true status, or fewer than six values, leaves the saved operators unchanged.
     */
    private void handleOperatorsResponse(String response) {
        try {

            Log.e("Response", response);
            ArrayList<String> responseList = new ArrayList<String>();
            ArrayList<String> data = AppUtils.parseXmlText(response);
            for (int a = 0; a < data.size(); a++) {
                // Trims each value and collapses runs of whitespace into one space, so "  12   50
                // " becomes "12 50". Empty values are dropped, so positions count only the
                // non-empty values.
                String line = data.get(a).toString().trim().replaceAll("\\s{2,}", " ");
                if (line.length() > 0) {
                    responseList.add(line);
                }
            }
            Log.e("ResponseList operator", String.valueOf(responseList));
            if (responseList.get(0).equalsIgnoreCase(AppUtils.trueStatus)) {
                ArrayList<String> operatorList = new ArrayList<String>();
                if (responseList.size() >= 6) {
                    if (responseList.get(1).equalsIgnoreCase("1")) {
                        operatorList.add("1");
                    }
                    if (responseList.get(2).equalsIgnoreCase("1")) {
                        operatorList.add("2");
                    }
                    if (responseList.get(3).equalsIgnoreCase("1")) {
                        operatorList.add("3");
                    }
                    if (responseList.get(4).equalsIgnoreCase("1")) {
                        operatorList.add("4");
                    }
                    if (responseList.get(5).equalsIgnoreCase("1")) {
                        operatorList.add("5");
                    }
                    sessionManager.saveOperators(operatorList);
                }
            }
        } catch (NullPointerException e) {
            // A reply too short for the positions read ends the handler here. Because
            // saveOperators is the last step, nothing is saved.
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts the comma-joined transfer payload with AES, using the member key and salt from
     * SessionManager. Only the user name, type and source are sent in clear. The reply comes back
     * under the FundTransfer tag.
     */
    private void submitFundTransfer(String data) {
        progressDialog.show();
        apiClient = new ApiRequest(responseListener, getContext());
        Log.e("Home", "Login Api Called");

        Map<String, String> params = new HashMap<>();
        params.put("strUserName", sessionManager.getUsername());
        params.put("strData", AppUtils.encryptAes(data, sessionManager.getMemberKey().toCharArray(), sessionManager.getMemberSalt().getBytes()));
        params.put("intType", "1");
        params.put("intSource", AppUtils.appSource);
        params.put("intUtype", AppUtils.appSource);
        Log.e("callingURL", ApiUrls.fundTransferUrl);

        Log.e("params", String.valueOf(params));
        apiClient.sendRequest("POSTCALL", ApiUrls.fundTransferUrl, params, "FundTransfer");

    }

    /**
     * Sends a purchase request built like the fund transfer, adding the receipt as strBase64Image,
     * which is empty when no receipt is attached.
     */
    private void submitPurchaseWallet(String data) {
        progressDialog.show();
        apiClient = new ApiRequest(responseListener, getContext());
        Log.e("Home", "Purchase Api Called");

        Map<String, String> params = new HashMap<>();
        params.put("strUserName", sessionManager.getUsername());
        params.put("strData", AppUtils.encryptAes(data, sessionManager.getMemberKey().toCharArray(), sessionManager.getMemberSalt().getBytes()));
        params.put("intType", "1");
        params.put("intSource", AppUtils.appSource);
        params.put("strBase64Image", base64Image);
        params.put("intUtype", AppUtils.appSource);
        Log.e("callingUrl", ApiUrls.purchaseWalletUrl);
        Log.e("strData", AppUtils.encryptAes(data, sessionManager.getMemberKey().toCharArray(), sessionManager.getMemberSalt().getBytes()));
        apiClient.sendRequest("POSTCALL", ApiUrls.purchaseWalletUrl, params, "PurchaseWallet");

    }

    private void handleCheckUserResponse(String response) {
        try {
            // The dialog is dismissed before parsing, so it closes even when the reply turns out
            // too short.
            progressDialog.dismiss();
            Log.e("Response", response);
            ArrayList<String> responseList = new ArrayList<String>();
            ArrayList<String> data = AppUtils.parseXmlText(response);

            for (int a = 0; a < data.size(); a++) {
                String line = data.get(a).toString().trim().replaceAll("\\s{2,}", " ");
                if (line.length() > 0) {
                    responseList.add(line);
                }
            }

            Log.e("ResponseList", String.valueOf(responseList));
            Log.e("ResponseList", String.valueOf(responseList.get(0)));

            // On success, position 1 is the recipient id, 3 the name and 4 the phone number;
            // position 2 is not read. The entry panel is swapped for the confirmation panel, which
            // echoes the typed amount. On failure, position 1 holds the message that is shown.
            if (responseList.get(0).equals(AppUtils.trueStatus)) {
                verifyDetailsLayout.setVisibility(View.VISIBLE);
                fundTransferLayout.setVisibility(View.GONE);
                verifiedUserId = responseList.get(1);
                verifiedUserName = responseList.get(3);
                confirmUsernameText.setText(verifiedUserName);
                confirmAmountText.setText(amountInput.getText().toString());
                confirmPhoneText.setText(responseList.get(4));
            } else {
                styled.toast.lib.StyledToast.error(getContext(), responseList.get(1)).show();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the dashboard reply by position: 1 is the balance, 2 and 15 are group summaries, 16
     * and 17 are the sub-distributor and retailer counts, 18 to 22 are flags and 23 is the
     * notification count. buildGroupedItems reads further positions, up to 28.
     */
    private void handleDashboardResponse(String response) {
        try {
            progressDialog.dismiss();
            Log.e("ResponseDashboard", response);
            ArrayList<String> responseList = new ArrayList<String>();
            ArrayList<String> data = AppUtils.parseXmlText(response);

            for (int a = 0; a < data.size(); a++) {
                String line = data.get(a).toString().trim().replaceAll("\\s{2,}", " ");
                if (line.length() > 0) {
                    responseList.add(line);
                }
            }

            Log.e("ResponseList", String.valueOf(responseList));
            Log.e("ResponseList", String.valueOf(responseList.get(0)));

            if (responseList.get(0).equals(AppUtils.trueStatus)) {
                // The balance is set before anything else is read. A reply with fewer than 29
                // values therefore still updates the balance, but the list and flags stay
                // unchanged once buildGroupedItems throws.
                totalBalance = responseList.get(1);
                totalBalanceText.setText(responseList.get(1));


                groupedItems = buildGroupedItems(responseList);
                groupTitles = new ArrayList<>(groupedItems.keySet());
                summaryValues = new ArrayList<>();
                // The first two groups both take position 2 as their summary and the third takes
                // position 15. This matches the heading order of total commission, commission by
                // carrier and total top-ups.
                summaryValues.add(responseList.get(2));
                summaryValues.add(responseList.get(2));
                summaryValues.add(responseList.get(15));

                // Flags 19, 20 and 21 turn their setting off only when they equal "0", and flag 18
                // turns auth status off only when it equals "2". Any other value turns these four
                // on. Flag 22 logs the session out when it equals "1".
                if (responseList.get(19).equals("0")) {
                    sessionManager.setAddMemberPermission(false);
                } else {
                    sessionManager.setAddMemberPermission(true);
                }
                if (responseList.get(18).equals("2")) {
                    sessionManager.setAuthStatus(false);
                } else {
                    sessionManager.setAuthStatus(true);
                }
                if (responseList.get(20).equals("0")) {
                    sessionManager.setCommissionRights(false);
                } else {
                    sessionManager.setCommissionRights(true);
                }
                if (responseList.get(21).equals("0")) {
                    sessionManager.setBulkTransferStatus(false);
                } else {
                    sessionManager.setBulkTransferStatus(true);
                }
                if (responseList.get(22).equals("1")) {
                    sessionManager.logout();
                }

                // Counts above 99 show as "99+", so 150 shows "99+" while 42 shows "42". parseInt
                // requires an integer string at this position.
                if (Integer.parseInt(responseList.get(23)) > 99) {
                    MainActivity.notificationCountText.setText("99+");
                } else {
                    MainActivity.notificationCountText.setText(responseList.get(23));
                }

                // Sub-distributors see only their retailer count; other users see both counts.
                if (AppUtils.isSubDistributor(sessionManager)) {
                    totalSubDistributorsText.setVisibility(View.GONE);
                    totalRetailersText.setVisibility(View.VISIBLE);
                    totalRetailersText.setText(getResources().getString(R.string.total_retailers) + " " + responseList.get(17));
                } else {
                    totalRetailersText.setVisibility(View.VISIBLE);
                    totalSubDistributorsText.setVisibility(View.VISIBLE);
                    totalRetailersText.setText(context.getResources().getString(R.string.total_retailers) + " " + responseList.get(17));
                    totalSubDistributorsText.setText(context.getResources().getString(R.string.total_sub_distributors) + " " + responseList.get(16));
                }


                // A new adapter is built on each reload, so the list reflects the latest
                // successful reply.
                expandableAdapter = new CommissionExpandableAdapter(getContext(), groupTitles, groupedItems, summaryValues);
                expandableListView.setAdapter(expandableAdapter);


            } else {
                // A non-true status shows a generic message rather than any text from the reply.
                styled.toast.lib.StyledToast.error(getContext(), getString(R.string.something_went_wrong)).show();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * The form is reset whatever the status: back to the entry panel, inputs cleared, the mode
     * kept as shown. The first reply value is shown as a toast, and the dashboard is reloaded so the balance
     * refreshes.
     */
    private void handleFundTransferResponse(String response) {
        try {
            progressDialog.dismiss();

            Log.e("Response", response);
            ArrayList<String> responseList = new ArrayList<String>();
            ArrayList<String> data = AppUtils.parseXmlText(response);

            for (int a = 0; a < data.size(); a++) {
                String line = data.get(a).toString().trim().replaceAll("\\s{2,}", " ");
                if (line.length() > 0) {
                    responseList.add(line);
                }
            }
            fundTransferLayout.setVisibility(View.VISIBLE);
            verifyDetailsLayout.setVisibility(View.GONE);
            clearInputs();
            Log.e("ResponseList", String.valueOf(responseList));
            Log.e("ResponseList", String.valueOf(responseList.get(0)));


            Toast.makeText(getContext(), responseList.get(0), Toast.LENGTH_SHORT).show();
            // Reloading here shows progressDialog again until the dashboard reply dismisses it.
            loadDashboard();


        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the reply has at least one value, this clears the purchase form and its attachment and
     * shows the first value. Unlike the transfer reply, it does not reload the dashboard.
     */
    private void handlePurchaseResponse(String response) {
        try {
            progressDialog.dismiss();

            Log.e("Response", response);
            ArrayList<String> responseList = new ArrayList<String>();
            ArrayList<String> data = AppUtils.parseXmlText(response);

            for (int a = 0; a < data.size(); a++) {
                String line = data.get(a).toString().trim().replaceAll("\\s{2,}", " ");
                if (line.length() > 0) {
                    responseList.add(line);
                }
            }

            Log.e("ResponseList", String.valueOf(responseList));
            Log.e("ResponseList", String.valueOf(responseList.get(0)));

            clearInputs();

            Toast.makeText(getContext(), responseList.get(0), Toast.LENGTH_SHORT).show();


        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        rootView = inflater.inflate(R.layout.home_fragment, null);
        sessionManager = new SessionManager(getContext());


        // The listener must exist before either call builds an ApiRequest. The operator call does
        // not depend on the views, so it can run before initViews.
        createResponseListener();
        fetchAvailableOperators();
        initViews();
        return rootView;
    }

    /**
     * Builds the three list groups from fixed reply positions: total commission from 8 to 11,
     * commission by carrier from 3 to 7 and then 24 to 28, and total top-ups from 12 to 15. The
     * reply needs at least 29 values; otherwise get throws and the caller's catch ends the update.
     */
    public LinkedHashMap<String, List<String>> buildGroupedItems(ArrayList<String> responseList) {
        LinkedHashMap<String, List<String>> data = new LinkedHashMap<>();

        List<String> totalTopUps = new ArrayList<>();
        totalTopUps.add(responseList.get(12));
        totalTopUps.add(responseList.get(13));
        totalTopUps.add(responseList.get(14));
        totalTopUps.add(responseList.get(15));

        List<String> commissionByCarrier = new ArrayList<>();
        commissionByCarrier.add(responseList.get(3));
        commissionByCarrier.add(responseList.get(4));
        commissionByCarrier.add(responseList.get(5));
        commissionByCarrier.add(responseList.get(6));
        commissionByCarrier.add(responseList.get(7));
        commissionByCarrier.add(responseList.get(24));
        commissionByCarrier.add(responseList.get(25));
        commissionByCarrier.add(responseList.get(26));
        commissionByCarrier.add(responseList.get(27));
        commissionByCarrier.add(responseList.get(28));

        List<String> totalByCommission = new ArrayList<>();
        totalByCommission.add(responseList.get(8));
        totalByCommission.add(responseList.get(9));
        totalByCommission.add(responseList.get(10));
        totalByCommission.add(responseList.get(11));

        // LinkedHashMap keeps this insertion order, which the caller turns into group titles and
        // pairs with summaryValues by position. The headings use the context stored in onAttach.
        data.put(context.getResources().getString(R.string.total_commision), totalByCommission);
        data.put(context.getResources().getString(R.string.commission_by_carrier), commissionByCarrier);
        data.put(context.getResources().getString(R.string.total_topups), totalTopUps);

        return data;
    }


    /**
     * Routes each reply by the tag passed to sendRequest; any other tag is ignored.
     */
    void createResponseListener() {
        responseListener = new ApiCallback() {
            @Override
            public void onError(String methodType, com.android.volley.VolleyError error) {
                Log.d("Home", "Volley requester " + methodType);
                Log.d("Home", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String methodType, String response, String requestTag) {
                Log.d("Home", "Volley requester " + methodType);
                Log.d("Home", "Volley JSON post" + response);
                switch (requestTag) {
                    case "availableoperator":

                        handleOperatorsResponse(response);
                        break;

                    case "checkValidUser":
                        handleCheckUserResponse(response);
                        break;

                    case "DashBoard":
                        handleDashboardResponse(response);
                        break;

                    case "FundTransfer":
                        handleFundTransferResponse(response);
                        break;

                    case "PurchaseWallet":
                        handlePurchaseResponse(response);
                        break;
                    default:
                        break;
                }

            }
        };


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes the first picked image, stores its Base64 text for the next purchase request, and
        // shows its file name with the close icon. A later pick replaces the earlier attachment.
        if (com.esafirm.imagepicker.features.ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            com.esafirm.imagepicker.model.Image image = com.esafirm.imagepicker.features.ImagePicker.getFirstImageOrNull(data);
            base64Image = AppUtils.fileToBase64(image.getPath());
            closeImage.setVisibility(View.VISIBLE);
            attachmentText.setText(image.getName());
            attachmentText.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    /**
     * Empties both forms and the confirmation panel and drops the attachment. It leaves
     * isUserIdMode and panel visibility as they are.
     */
    public void clearInputs() {
        userIdOrMobileInput.setText("");
        amountInput.setText("");
        confirmPhoneText.setText("");
        confirmAmountText.setText("");
        confirmUsernameText.setText("");
        requestAmountInput.setText("");
        referenceNoInput.setText("");
        commentInput.setText("");
        closeImage.setVisibility(View.GONE);
        attachmentText.setText("");
        attachmentText.setVisibility(View.GONE);
        base64Image = "";
    }

    /**
     * Opens the picker for a single image with the camera option offered. The result arrives in
     * onActivityResult.
     */
    public void openImagePicker() {
        com.esafirm.imagepicker.features.ImagePicker.create(this).limit(1).showCamera(true).start();

    }

    /**
     * True only for one or more ASCII digits, so "123" is true while "" and "12a" are false.
     */
    public boolean isNumeric(String strNum) {
        return strNum.matches("[0-9]+");
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view id. Each case matches a listener set in initViews.
        switch (view.getId()) {
            case R.id.add_retailer:
                // The permission comes from position 19 of the last dashboard reply, as stored in
                // SessionManager.
                if (sessionManager.getAddMemberPermission()) {
                    fragmentManager.beginTransaction().replace(R.id.fragment_container, new AddMemberFragment()).commit();
                } else {
                    Toast.makeText(context, R.string.no_permission_available_msg, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.lay_requests:
                AppUtils.hideKeyboard(getActivity());
                // Toggles the request-money panel. The dashboard options card is hidden while the
                // panel is open and shown again when it collapses.
                dashboardOptionsCard.setVisibility(View.GONE);
                if (requestMoneyScroll.getVisibility() == View.VISIBLE) {
                    ViewAnimator.collapse(requestMoneyScroll);
                    dashboardOptionsCard.setVisibility(View.VISIBLE);
                } else {
                    ViewAnimator.expand(requestMoneyScroll);
                }

                break;
            case R.id.lin_fund_transfer_userid:
                // User id mode takes text input, letters and digits only, up to 15 characters.
                // setFilters replaces the earlier filters, so number mode's 9-character limit is
                // removed.
                userIdOrMobileInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                userIdOrMobileInput.setFilters(new InputFilter[]{alphanumericFilter, new InputFilter.LengthFilter(15)});
                selectedUserIdImage.setVisibility(View.VISIBLE);
                selectedMobileImage.setVisibility(View.INVISIBLE);
                // clearInputs runs on each tap, so switching modes discards typed values and any
                // attachment.
                clearInputs();
                fundRequestCard.setVisibility(View.GONE);
                // From the confirmation panel, everything closes. With the panel open in user id
                // mode, it collapses; open in number mode, only the labels switch; when closed, it
                // opens in user id mode.
                if (verifyDetailsLayout.getVisibility() == View.VISIBLE) {
                    verifyDetailsLayout.setVisibility(View.GONE);
                    Log.e("test", "2");
                    selectedUserIdImage.setVisibility(View.INVISIBLE);
                    selectedMobileImage.setVisibility(View.INVISIBLE);
                    AppUtils.hideKeyboard(getActivity());
                    ViewAnimator.collapse(fundTransferLayout);
                    fundRequestCard.setVisibility(View.VISIBLE);
                } else {
                    Log.e("isByUSer", String.valueOf(isUserIdMode));
                    if (fundTransferLayout.getVisibility() == View.VISIBLE && isUserIdMode) {
                        selectedUserIdImage.setVisibility(View.INVISIBLE);
                        selectedMobileImage.setVisibility(View.INVISIBLE);
                        AppUtils.hideKeyboard(getActivity());
                        ViewAnimator.collapse(fundTransferLayout);
                        fundRequestCard.setVisibility(View.VISIBLE);
                        verifyDetailsLayout.setVisibility(View.GONE);
                    } else if (fundTransferLayout.getVisibility() == View.VISIBLE && !isUserIdMode) {

                        setTransferLabels(rootView, true);
                        isUserIdMode = true;

                    } else {
                        setTransferLabels(rootView, true);
                        isUserIdMode = true;
                        ViewAnimator.expand(fundTransferLayout);
                    }
                }
                break;
            case R.id.lin_fund_transfer_by_number:
                // Number mode uses a numeric keyboard and allows at most 9 characters, which still
                // pass through the letters-and-digits filter.
                userIdOrMobileInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                userIdOrMobileInput.setFilters(new InputFilter[]{alphanumericFilter, new InputFilter.LengthFilter(9)});
                selectedUserIdImage.setVisibility(View.INVISIBLE);
                selectedMobileImage.setVisibility(View.VISIBLE);
                clearInputs();
                fundRequestCard.setVisibility(View.GONE);
                // Same outcomes as the user id button, with the modes swapped: open in user id
                // mode switches the labels, open in number mode collapses, and closed opens in
                // number mode.
                if (verifyDetailsLayout.getVisibility() == View.VISIBLE) {
                    AppUtils.hideKeyboard(getActivity());
                    verifyDetailsLayout.setVisibility(View.GONE);
                    Log.e("test", "2");
                    selectedUserIdImage.setVisibility(View.INVISIBLE);
                    selectedMobileImage.setVisibility(View.INVISIBLE);
                    ViewAnimator.collapse(fundTransferLayout);
                    fundRequestCard.setVisibility(View.VISIBLE);
                } else {
                    if (fundTransferLayout.getVisibility() == View.VISIBLE && isUserIdMode) {
                        Log.e("test", "1");
                        setTransferLabels(rootView, false);
                        isUserIdMode = false;
                    } else if (fundTransferLayout.getVisibility() == View.VISIBLE && !isUserIdMode) {

                        Log.e("test", "2");
                        selectedUserIdImage.setVisibility(View.INVISIBLE);
                        selectedMobileImage.setVisibility(View.INVISIBLE);
                        AppUtils.hideKeyboard(getActivity());
                        ViewAnimator.collapse(fundTransferLayout);
                        fundRequestCard.setVisibility(View.VISIBLE);
                    } else {
                        Log.e("test", "3");
                        isUserIdMode = false;
                        setTransferLabels(rootView, false);
                        verifyDetailsLayout.setVisibility(View.GONE);
                        ViewAnimator.expand(fundTransferLayout);
                    }


                }
                break;
            case R.id.txtRefresh:
                loadDashboard();
                break;
            case R.id.txtUploadReceipt:
                openImagePicker();
                break;
            case R.id.imgVerifyBack:
                // Returns to the entry panel and keeps the typed values, so the user can edit them
                // and check again.
                verifyDetailsLayout.setVisibility(View.GONE);
                fundTransferLayout.setVisibility(View.VISIBLE);
                break;
            // Payload order is sender id, verified recipient id, amount, device info, the appSource
            // value, then sender id again. It is comma-joined, so the position of each value must
            // match what the server expects.
            case R.id.cardVerifyConfirm:
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(sessionManager.getUserId());
                arrayList.add(verifiedUserId);
                arrayList.add(amountInput.getText().toString());
                // The list returned by addDeviceInfo replaces the local one, so the values added
                // next follow the device fields.
                arrayList = AppUtils.addDeviceInfo(arrayList, getContext(), sessionManager.getDesignation(), true);
                arrayList.add(AppUtils.appSource);
                arrayList.add(sessionManager.getUserId());
                Log.e("arraylist", String.valueOf(arrayList));
                submitFundTransfer(AppUtils.joinWithComma(arrayList));
                break;
            case R.id.cardFundRequest:
                // Only the amount is checked; the reference and comment may be empty. The field
                // order is sender id, amount, requestType, reference, "0", comment, device info
                // and "2", comma-joined for the server.
                if (requestAmountInput.length() > 0) {
                    ArrayList<String> purchaseFields = new ArrayList<>();
                    purchaseFields.add(sessionManager.getUserId());
                    purchaseFields.add(requestAmountInput.getText().toString());
                    purchaseFields.add(requestType + "");
                    purchaseFields.add(referenceNoInput.getText().toString());
                    purchaseFields.add("0");
                    purchaseFields.add(commentInput.getText().toString());
                    purchaseFields = AppUtils.addDeviceInfo(purchaseFields, getContext(), sessionManager.getDesignation(), true);
                    purchaseFields.add("2");
                    Log.e("arrayList", String.valueOf(purchaseFields));
                    submitPurchaseWallet(AppUtils.joinWithComma(purchaseFields));
                } else {
                    requestAmountInput.setError(getString(R.string.invalid_amount));
                }

                break;

            case R.id.cardSubmitRequest:
                Log.e("test", String.valueOf(isUserIdMode));

                // User id mode rejects an all-digit entry, so a user id must contain a letter. An
                // empty entry passes that test and is caught by the length check after the amount
                // check.
                if (isUserIdMode) {
                    if (isNumeric(userIdOrMobileInput.getText().toString())) {
                        userIdOrMobileInput.setError(getString(R.string.invalid_userName));
                    } else if (amountInput.length() > 0) {
                        if (userIdOrMobileInput.length() > 0) {
                            checkValidUser();
                        } else {
                            userIdOrMobileInput.setError(getString(R.string.invalid_userName));
                        }
                    } else {
                        amountInput.setError(getResources().getString(R.string.please_enter_amount));
                    }

                } else {

                    // Number mode needs at least 9 characters, and the filter caps input at 9, so
                    // only exactly 9 pass; "12345678" is rejected. A passing entry starts only the
                    // recipient check, and the transfer waits for cardVerifyConfirm.
                    if (userIdOrMobileInput.length() < 9) {
                        userIdOrMobileInput.setError(getResources().getString(R.string.valid_mob_no));
                    } else if (amountInput.length() > 0) {
                        checkValidUser();
                    } else {
                        amountInput.setError(getResources().getString(R.string.please_enter_amount));
                    }
                }

                break;
            // The attachment is dropped, and its name and close icon hidden.
            case R.id.close:
                base64Image = "";
                closeImage.setVisibility(View.GONE);
                attachmentText.setText("");
                attachmentText.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

}
