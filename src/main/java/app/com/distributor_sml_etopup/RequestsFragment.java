/*
 * Shows the requests sent to the logged-in user, lets the user act on one, and filters the list
 * through a server-side search. Every network call builds a new ApiRequest that shares one
 * ApiCallback, and that callback passes each response by tag to one of three handlers. Loading the
 * list is followed by a wallet-balance fetch, and acting on a request reloads the list, so the
 * balance refreshes whenever the list does. One non-cancelable progress dialog is shown before
 * each call and dismissed by the matching handler or by onError. Responses are XML text, flattened
 * into trimmed, non-empty values that are read by position.
 */
package app.com.distributor_sml_etopup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.com.distributor_sml_etopup.adapter.RequestAdapter;
import app.com.distributor_sml_etopup.model.RequestItem;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestsFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    /**
     * Gets a new RequestAdapter each time a requests response arrives, including an empty one when
     * the status is not the success value.
     */
    private RecyclerView requestList;
    EditText nameInput, contactInput, emailInput, amountInput, userIdInput;
    TextView backButton, balanceText;
    FloatingActionButton filterButton;
    androidx.fragment.app.FragmentManager fragmentManager;
    public ApiRequest apiClient;
    Context context;
    LinearLayout bottomLayout;
    ApiCallback apiCallback = null;
    CardView filterSearchCard;
    /**
     * Replaced, not appended to, on each successful or failed load, so the adapter always gets the
     * latest server snapshot.
     */
    private ArrayList<RequestItem> requests;
    /**
     * Built before the adapters so that every RequestAdapter created in handleRequestsResponse
     * receives a non-null listener.
     */
    ItemSelectListener requestListener = null;
    /**
     * Shared by all calls; it is non-cancelable, so only a handler or onError can close it.
     */
    ProgressDialog progressDialog;
    /**
     * Taken from bottomLayout in setupViews; onCreateView needs it set before it adds the drag
     * callback.
     */
    BottomSheetBehavior bottomSheetBehavior;

    /**
     * Created in setupViews; loadRequests and the item listener read the user id, keys and
     * designation from it.
     */
    SessionManager session;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for fetchWalletBalance, which uses this stored context rather than getContext().
        this.context = context;

    }

    /**
     * The order matters: the listener and callback must exist before setupViews and loadRequests
     * hand them on, and setupViews must create the dialog, session and bottom sheet before
     * loadRequests("") and addBottomSheetCallback use them.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        View view;
        view = layoutInflater.inflate(R.layout.requests_fragment, null);
        initRequestListener();
        initApiCallback();
        setupViews(view);
        // An empty search string asks the server for the unfiltered list.
        loadRequests("");
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Hides the soft keyboard once the user starts dragging the filter sheet, so the
                // keyboard does not cover it while it moves.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    AppUtils.hideKeyboard(getActivity());
                }
            }
        });

        return view;
    }

    private void initRequestListener() {
        // Runs when the user picks a request in the adapter and sends an accept/reject call for
        // that item.
        requestListener = new ItemSelectListener() {
            @Override
            public void onItemSelected(final RequestItem selectedItem, final int position) {
                Log.e("okay", "Okay");
                final ArrayList arrayList = new ArrayList();
                // The payload order is user id, request id, list position as text and amount, then
                // the device info added by AppUtils, then the app source and the user id again.
                arrayList.add(session.getUserId());
                arrayList.add(selectedItem.getRequestId());
                arrayList.add("" + position);
                arrayList.add(selectedItem.getRequestAmount());
                ArrayList<String> params = AppUtils.addDeviceInfo(arrayList, getContext(), session.getDesignation(), true);
                params.add(AppUtils.appSource);
                params.add(session.getUserId());
                Log.e("arrayList", String.valueOf(params));
                // The values are joined with commas into one string, which acceptRejectRequest
                // then encrypts.
                acceptRejectRequest(AppUtils.joinWithComma(params));
            }
        };
    }

    private void setupViews(View view) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        session = new SessionManager(getContext());
        fragmentManager = getActivity().getSupportFragmentManager();
        requestList = view.findViewById(R.id.recy_requestCardList);
        requestList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        requestList.setLayoutManager(linearLayoutManager);
        nameInput = view.findViewById(R.id.edtName);
        emailInput = view.findViewById(R.id.edtEmail);
        contactInput = view.findViewById(R.id.edtContactNo);
        amountInput = view.findViewById(R.id.edtAmount);
        userIdInput = view.findViewById(R.id.edtUserId);
        backButton = view.findViewById(R.id.back);
        backButton.setOnClickListener(this);
        balanceText = view.findViewById(R.id.txtBalance);
        // Starts with the balance held by HomeFragment; handleBalanceResponse overwrites it after
        // each list load.
        balanceText.setText(HomeFragment.totalBalance);
        filterButton = view.findViewById(R.id.fabFilter);
        filterButton.setOnClickListener(this);
        bottomLayout = view.findViewById(R.id.bottomLayout);
        // BottomSheetBehavior.from needs bottomLayout to be a child of a CoordinatorLayout with a
        // bottom-sheet behavior, or it throws.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomLayout);
        filterSearchCard = view.findViewById(R.id.cardFilterSearch);
        filterSearchCard.setOnClickListener(this);
    }

    void initApiCallback() {
        apiCallback = new ApiCallback() {
            @Override
            public void onResponse(String requestType, String response, final String tag) {
                Log.d("Request Fragment", "Volley requester " + requestType);
                Log.d("Request Fragment", "Volley JSON post" + response);
                // The tag given to sendRequest picks the handler; a response with any other tag is
                // only logged and leaves the dialog open.
                switch (tag) {
                    case "AcceptRejectRequest":
                        handleAcceptRejectResponse(response);
                        break;
                    case "GetRequests":
                        handleRequestsResponse(response);
                        break;
                    case "GetWalletBalance":
                        handleBalanceResponse(response);
                        break;
                }
            }

            @Override
            public void onError(String requestType, com.android.volley.VolleyError volleyError) {
                Log.d("Request Fragment", "Volley requester " + requestType);
                Log.d("Request Fragment", "Volley JSON postThat didn't work!" + volleyError);
                // Any failed call only closes the dialog, so the screen keeps showing its previous
                // list and balance.
                progressDialog.dismiss();
            }
        };
    }


    /**
     * Called only from handleRequestsResponse, so the balance is refreshed after every list load,
     * whether it succeeds or fails.
     */
    private void fetchWalletBalance() {
        progressDialog.show();
        apiClient = new ApiRequest(apiCallback, context);
        HashMap<String, String> params = new HashMap<String, String>();
        params = AppUtils.addDeviceParams(params, context);
        Log.e("calling url", ApiUrls.WALLET_BALANCE_URL);
        Log.e("params", String.valueOf(params));
        apiClient.sendRequest("POSTCALL", ApiUrls.WALLET_BALANCE_URL, params, "GetWalletBalance");
    }

    /**
     * The search text is sent as-is in strSearch; onClick builds it from the filter fields and
     * passes "" for the full list.
     */
    public void loadRequests(String search) {
        progressDialog.show();
        apiClient = new ApiRequest(apiCallback, getContext());
        HashMap<String, String> params = new HashMap<String, String>();
        params = AppUtils.addDeviceParams(params, getContext());
        params.put("intUID", session.getUserId());
        params.put("strSearch", search);
        Log.e("callingURL", ApiUrls.requestsUrl);
        Log.e("params", String.valueOf(params));
        apiClient.sendRequest("POSTCALL", ApiUrls.requestsUrl, params, "GetRequests");
    }

    /**
     * If the response is empty, responseList.get(0) throws IndexOutOfBoundsException, which is
     * caught, so the screen is left unchanged.
     */
    private void handleRequestsResponse(String response) {
        try {
            progressDialog.dismiss();
            Log.e("Response", response);
            ArrayList responseList = new ArrayList();
            ArrayList temp = AppUtils.parseXmlText(response);
            for (int i = 0; i < temp.size(); i++) {
                String singleValue = temp.get(i).toString().trim();
                // Collapses runs of two or more whitespace characters into one space, so "A   B"
                // becomes "A B" before the value is compared or shown.
                singleValue = singleValue.replaceAll("\\s{2,}", " ");
                if (singleValue.length() > 0) {
                    responseList.add(singleValue);
                }
            }
            Log.e("responseList", String.valueOf(responseList));
            // The first value is the status; only when it equals AppUtils.trueStatus are the
            // remaining values read as records.
            if (responseList.get(0).equals(AppUtils.trueStatus)) {
                requests = new ArrayList<>();
                // Each request record spans 13 values after the status entry
                for (int i = 1; i < responseList.size(); i += 13) {
                    // Offsets i+6 and i+12 of each record are not passed to RequestItem. For
                    // example, with a status plus 26 values, i takes 1 and 14, which builds two
                    // items.
                    requests.add(new RequestItem(
                            (String) responseList.get(i),
                            (String) responseList.get(i + 1),
                            (String) responseList.get(i + 2),
                            (String) responseList.get(i + 3),
                            (String) responseList.get(i + 4),
                            (String) responseList.get(i + 5),
                            (String) responseList.get(i + 7),
                            (String) responseList.get(i + 8),
                            (String) responseList.get(i + 9),
                            (String) responseList.get(i + 10),
                            (String) responseList.get(i + 11)
                    ));
                }
                RequestAdapter requestAdapter = new RequestAdapter(getContext(), requests, requestListener);
                requestList.setAdapter(requestAdapter);

                // Starts the balance call right after the list is shown; that call shows the
                // progress dialog again until its own response arrives.
                fetchWalletBalance();

            } else {
                // On a non-success status the list is cleared, and the second value is shown as
                // the server's error text.
                fetchWalletBalance();
                requests = new ArrayList<>();
                RequestAdapter requestAdapter = new RequestAdapter(getContext(), requests, requestListener);
                requestList.setAdapter(requestAdapter);
                styled.toast.lib.StyledToast.error(getContext(), (String) responseList.get(1)).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the comma-joined payload from the item listener; the payload is AES-encrypted with
     * the session's member key and salt, and only the username travels as plain text.
     */
    public void acceptRejectRequest(String arrayString) {
        progressDialog.show();
        apiClient = new ApiRequest(apiCallback, getContext());
        HashMap<String, String> params = new HashMap();
        params.put("strUserName", session.getUsername());
        params.put("strData", AppUtils.encryptAes(arrayString, session.getMemberKey().toCharArray(), session.getMemberSalt().getBytes()));
        // intType is fixed at "1", and both intSource and intUtype carry the same app-source
        // value.
        params.put("intType", "1");
        params.put("intSource", AppUtils.appSource);
        params.put("intUtype", AppUtils.appSource);
        Log.e("callingURL", ApiUrls.acceptRejectRequestUrl);
        Log.e("params", String.valueOf(params));
        apiClient.sendRequest("POSTCALL", ApiUrls.acceptRejectRequestUrl, params, "AcceptRejectRequest");
    }

    private void handleAcceptRejectResponse(String response) {
        try {
            progressDialog.dismiss();
            Log.e("Response", response);
            ArrayList responseList = new ArrayList();
            ArrayList temp = AppUtils.parseXmlText(response);
            for (int i = 0; i < temp.size(); i++) {
                String singleValue = temp.get(i).toString().trim();
                singleValue = singleValue.replaceAll("\\s{2,}", " ");
                if (singleValue.length() > 0) {
                    responseList.add(singleValue);
                }
            }
            // Shows the first non-empty response value as the result message, then reloads the
            // unfiltered list, which clears any active filter.
            Toast.makeText(getContext(), (CharSequence) responseList.get(0), Toast.LENGTH_SHORT).show();
            loadRequests("");
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void handleBalanceResponse(String response) {
        try {
            Log.e("response", response);
            progressDialog.dismiss();
            ArrayList responseList = new ArrayList();
            ArrayList temp = AppUtils.parseXmlText(response);
            for (int i = 0; i < temp.size(); i++) {
                String singleValue = temp.get(i).toString().trim();
                singleValue = singleValue.replaceAll("\\s{2,}", " ");
                if (singleValue.length() > 0) {
                    responseList.add(singleValue);
                }
            }
            // The first non-empty value of the balance response replaces the balance text.
            balanceText.setText((CharSequence) responseList.get(0));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    // Doubles single quotes so a filter value stays inside its SQL string literal
    static String escapeSql(String value) {
        return value.replace("'", "''");
    }


    @Override
    public void onClick(View view) {
        // Back replaces this fragment with a new HomeFragment; the filter button opens the sheet;
        // the search card runs the filtered load.
        switch (view.getId()) {
            case R.id.back:
                fragmentManager.beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
                break;
            case R.id.fabFilter:
                Log.e("test", "test");
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                break;
            case R.id.cardFilterSearch:
                // Builds the SQL filter clause sent for the server-side search
                String search = "";
                // Each non-empty field adds one clause, in the order email, amount, contact, user
                // id, name. For example, email a@b and amount 50 give "and b.emailid  ='a@b'and
                // a.request_amt ='50'". If all fields are empty, the search stays "", which loads
                // the full list.
                if (emailInput.length() != 0) {
                    search = "and b.emailid  ='" + escapeSql(emailInput.getText().toString()) + "'";
                }
                if (amountInput.length() != 0) {
                    search = search + "and a.request_amt ='" + escapeSql(amountInput.getText().toString()) + "'";
                }
                if (contactInput.length() != 0) {
                    search = search + "and b.mobile ='" + escapeSql(contactInput.getText().toString()) + "'";
                }
                if (userIdInput.length() != 0) {
                    search = search + "and b.username ='" + escapeSql(userIdInput.getText().toString()) + "'";
                }
                if (nameInput.length() != 0) {
                    search = search + "and b.full_name ='" + escapeSql(nameInput.getText().toString()) + "'";
                }
                loadRequests(search);
                break;
        }
    }
}
