/*
 * Collects the details of a new direct member or retailer, checks them, and posts them encrypted
 * to the server. onCreateView builds one shared ApiCallback, binds the views, and then requests
 * the province and slab dropdowns, plus the sub-distributor dropdown for users that
 * isSubDistributor does not flag. Each reply comes back through that callback and is routed by its
 * request tag to a handler. The handler parses the reply into a flat string list and fills a
 * DropdownItem list and its spinner. mainView's text is the mode flag: toggleMemberType flips it,
 * and onClick and submitMember read it back before building and sending a comma-joined field
 * string.
 */
package app.com.distributor_sml_etopup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.com.distributor_sml_etopup.adapter.SpinnerAdapter;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import app.com.distributor_sml_etopup.model.DropdownItem;
import app.com.distributor_sml_etopup.util.ValidationUtils;

public class AddMemberFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AddMember";
    EditText area, email, fullName, mobile, city, alternateMob;
    LinearLayout designationLayout, subDistributorLayout, slabLayout;
    Spinner genderSpinner, designationTypeSpinner, operatorSpinner, stateSpinner, subDistributorSpinner, alternateOperatorSpinner, slabSpinner;
    ProgressDialog progressDialog;
    TextView subView, mainView;
    /**
     * Set in onAttach only when the attached context is an Activity; the response handlers pass it
     * to SpinnerAdapter and getResources.
     */
    Activity activity;
    Context context;
    /**
     * Each of these lists backs one spinner's adapter, and submitMember indexes them by that
     * spinner's selected position, so a list and its adapter must hold the same entries.
     */
    ArrayList<DropdownItem> states = new ArrayList<>();
    ArrayList<DropdownItem> subDistributors = new ArrayList<>();
    ArrayList<DropdownItem> slabs = new ArrayList<>();
    /**
     * Stays null until createResponseListener runs; onCreateView calls that first, so every
     * ApiRequest built later gets this callback.
     */
    ApiCallback responseListener = null;
    /**
     * Replaced on every request, so it only ever refers to the most recent call.
     */
    public ApiRequest requester;
    SessionManager session;
    CardView submitCard, cancelCard;

    // Checks the number against the pattern of the operator selected in the spinner
    private boolean validateSpinnerInput(Spinner spinner, EditText editText) {
        String pattern = "";
        // Positions 0 and anything above 2 return false without matching, so only the first two
        // operators after position 0 can pass.
        switch (spinner.getSelectedItemPosition()) {
            case 1: {
                pattern = AppUtils.phonePatternB;
                break;
            }

            case 2: {
                pattern = AppUtils.phonePatternA;
                break;
            }

            default:
                return false;
        }
        // The raw field text is matched with no trimming, so surrounding spaces reach the pattern
        // as typed.
        return AppUtils.matchesPattern(pattern, editText.getText().toString());
    }

    /**
     * Fields are checked in a fixed order, and the first empty one gets focus and an error before
     * any request is built. After that, values are added in a fixed order and sent only by
     * position in a comma-joined string, so the order of the add calls is the payload layout.
     */
    private void submitMember() {
        if (ValidationUtils.isEmpty(fullName.getText().toString())) {
            fullName.requestFocus();
            fullName.setError(getString(R.string.enter_full_name));
            return;
        }

        if (ValidationUtils.isEmpty(mobile.getText().toString())) {
            mobile.requestFocus();
            mobile.setError(getString(R.string.enter_phone_no));
            return;
        }

        // This only counts characters; the operator-specific pattern check on this number has
        // already passed in onClick.
        if (mobile.getText().toString().length() < 6) {
            mobile.requestFocus();
            mobile.setError(getString(R.string.invalid_phone));
            return;
        }


        if (ValidationUtils.isEmpty(area.getText().toString())) {
            area.requestFocus();
            area.setError(getString(R.string.enter_area));
            return;
        }

        if (ValidationUtils.isEmpty(city.getText().toString())) {
            city.requestFocus();
            city.setError(getString(R.string.enter_city_name));
            return;
        }

        // Without the Province response there is no province to send.
        if (states.isEmpty()) {
            Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }

        // The list starts as username, user id, email or "NA", mobile, gender code, a fixed "0",
        // full name and designation, followed by location and operator fields.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(session.getUsername());
        arrayList.add(session.getUserId());
        // An empty email sends "NA" instead of an empty field, so the positions that follow stay
        // in place.
        arrayList.add((email.length() > 0) ? email.getText().toString() : "NA");
        arrayList.add(mobile.getText().toString());
        // The gender spinner position is sent as a string, so position 2 sends "2".
        switch (genderSpinner.getSelectedItemPosition()) {
            case 0: {
                arrayList.add("0");
                break;
            }
            case 1: {
                arrayList.add("1");
                break;
            }
            case 2: {
                arrayList.add("2");
                break;
            }
        }
        arrayList.add("0");
        arrayList.add(fullName.getText().toString());
        // Non-designated users in direct-member mode pick a designation: position 1 sends
        // subDistributorDesignation, position 2 sends retailerDesignation. Position 0 adds nothing, but onClick rejects it
        // before this runs. Designated users and retailer mode always send retailerDesignation.
        if (!AppUtils.isSubDistributor(session) && !mainView.getText().equals(getResources().getString(R.string.add_new_retailer)))
            switch (designationTypeSpinner.getSelectedItemPosition()) {
                case 1: {
                    arrayList.add(AppUtils.subDistributorDesignation);
                    break;
                }
                case 2: {
                    arrayList.add(AppUtils.retailerDesignation);
                    break;
                }
            }
        else
            arrayList.add(AppUtils.retailerDesignation);
        arrayList.add(session.getUserId());
        // states is known to be non-empty here, and the state spinner's adapter is built over it,
        // so the selected position indexes the list directly; both id and name are sent.
        DropdownItem item = states.get(stateSpinner.getSelectedItemPosition());
        arrayList.add(item.getId());
        arrayList.add(item.getName());
        arrayList.add(city.getText().toString());
        arrayList.add(area.getText().toString());
        // The int addition happens before the string concatenation, so position 1 becomes 1 + 1 =
        // 2 and then "2". Position 0 never reaches here, because onClick rejects it.
        arrayList.add(operatorSpinner.getSelectedItemPosition() + 1 + "");
        // The list is replaced by what addDeviceInfo returns, so the designation below follows
        // the device fields.
        arrayList = AppUtils.addDeviceInfo(arrayList, getContext(), session.getDesignation(), false);
        arrayList.add(session.getDesignation());

        String callingUrl = "";
        String finalString;
        // Three payloads are possible. Retailer mode for a non-sub-distributor goes to
        // ADD_RETAILER with the chosen sub-distributor. Retailer mode for a sub-distributor goes
        // to ADD_MEMBER with a required slab. Direct mode goes to ADD_MEMBER with a slab only when
        // commission rights are set.
        if (mainView.getText().equals(getResources().getString(R.string.add_new_retailer))) {
            if (!AppUtils.isSubDistributor(session)) {
                arrayList.add(session.getUserId());
                // onClick has already required a position above 0, so the placeholder entry with
                // id "0" is never sent from here.
                arrayList.add(subDistributors.get(subDistributorSpinner.getSelectedItemPosition()).getId());
                arrayList.add(session.getUserId());
                arrayList.add((alternateMob.length() > 0) ? alternateMob.getText().toString() : "0");
                // Position 0 of the alternate operator sends "0"; any other position uses the same
                // +1 offset as the main operator, so position 2 sends "3".
                arrayList.add((alternateOperatorSpinner.getSelectedItemPosition() == 0 ? "0" : alternateOperatorSpinner.getSelectedItemPosition() + 1 + ""));

                callingUrl = ApiUrls.ADD_RETAILER;

                finalString = AppUtils.joinWithComma(arrayList);

                addMember(finalString, callingUrl);

                Log.e("arrayList", String.valueOf(arrayList.size()));
            } else {
                arrayList.add(session.getUserId());
                arrayList.add((alternateMob.length() > 0) ? alternateMob.getText().toString() : "0");
                arrayList.add((alternateOperatorSpinner.getSelectedItemPosition() == 0 ? "0" : alternateOperatorSpinner.getSelectedItemPosition() + 1 + ""));
                String slabId;
                // In this branch a slab is required whatever the commission rights, and the form
                // is not sent when none were loaded.
                if (slabs.size() <= 0) {
                    Toast.makeText(getContext(), R.string.create_slab_first, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    slabId = slabs.get(slabSpinner.getSelectedItemPosition()).getId();
                }
                arrayList.add(slabId);
                arrayList.add("2");

                callingUrl = ApiUrls.ADD_MEMBER;

                finalString = AppUtils.joinWithComma(arrayList);

                addMember(finalString, callingUrl);

                Log.e("arrayList", String.valueOf(arrayList.size()));
            }
        } else {
            arrayList.add(session.getUserId());
            arrayList.add((alternateMob.length() > 0) ? alternateMob.getText().toString() : "0");
            arrayList.add((alternateOperatorSpinner.getSelectedItemPosition() == 0 ? "0" : alternateOperatorSpinner.getSelectedItemPosition() + 1 + ""));
            // Stays "0" without commission rights. With rights, onClick has already rejected an
            // empty slab list in direct mode, so the get has an entry to read.
            String slabId = "0";
            if (session.getCommissionRights()) {
                slabId = slabs.get(slabSpinner.getSelectedItemPosition()).getId();
            }
            arrayList.add(slabId);
            arrayList.add("2");

            callingUrl = ApiUrls.ADD_MEMBER;

            finalString = AppUtils.joinWithComma(arrayList);

            addMember(finalString, callingUrl);

            Log.e("arrayList", String.valueOf(arrayList.size()));

        }
    }

    /**
     * Swaps the texts of subView and mainView, which makes mainView's text the mode read by
     * onClick and submitMember. Retailer mode hides the slab and designation pickers and shows the
     * sub-distributor picker. Direct mode shows the designation picker and shows the slab picker
     * only when the session has commission rights.
     */
    private void toggleMemberType() {
        if (subView.getText().toString().equals(getResources().getString(R.string.add_new_retailer))) {
            subView.setText(getResources().getString(R.string.direct_member));
            mainView.setText(getResources().getString(R.string.add_new_retailer));
            slabLayout.setVisibility(View.GONE);
            designationLayout.setVisibility(View.GONE);
            subDistributorLayout.setVisibility(View.VISIBLE);
        } else {
            subView.setText(getResources().getString(R.string.add_new_retailer));
            mainView.setText(getResources().getString(R.string.direct_member));
            if (session.getCommissionRights()) {
                slabLayout.setVisibility(View.VISIBLE);
            } else {
                slabLayout.setVisibility(View.GONE);
            }
            designationLayout.setVisibility(View.VISIBLE);
            subDistributorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every request is built with the shared responseListener, and its last argument is the tag
     * onResponse switches on. Tag strings must match the cases there.
     */
    private void fetchSubDistributors() {
        requester = new ApiRequest(responseListener, getContext());
        Log.e(TAG, "GetSubDistributerFilldropdown Api Called");
        HashMap<String, String> postMap = new HashMap<>();

        // addDeviceParams returns the map that is actually sent, and the user id is added to that
        // returned map.
        postMap = AppUtils.addDeviceParams(postMap, getContext());

        postMap.put("intSubDistributer", session.getUserId());
        Log.e("PostParams", String.valueOf(postMap));
        requester.sendRequest("POSTCALL", ApiUrls.SUB_DISTRIBUTOR_DROPDOWN, postMap, "GetSubDistributerFilldropdown");
    }

    /**
     * Sends an empty map with no device parameters and shows no progress dialog; the reply is
     * routed by the "Province" tag.
     */
    private void fetchProvinces() {
        requester = new ApiRequest(responseListener, getContext());
        Log.e(TAG, "GetProvince Api Called");
        Map<String, String> postMap = new HashMap<>();
        requester.sendRequest("POSTCALL", ApiUrls.provincesUrl, postMap, "Province");
    }

    private void fetchSlabs() {
        // The dialog is not cancelable and is only dismissed in handleSlabResponse or onError.
        progressDialog.show();
        requester = new ApiRequest(responseListener, getContext());
        Log.e(TAG, "Slab dropdown  Api Called");
        HashMap<String, String> postMap = new HashMap<>();
        postMap = AppUtils.addDeviceParams(postMap, getContext());
        postMap.put("reseller_id", session.getUserId());
        Log.e("callingURL", ApiUrls.SLAB_DROPDOWN_URL);
        Log.e("params", String.valueOf(postMap));
        requester.sendRequest("POSTCALL", ApiUrls.SLAB_DROPDOWN_URL, postMap, "GetSlabDropdown");
    }

    /**
     * Must run before any fetch, because the fetches read session and progressDialog, and both are
     * created here.
     */
    private void bindViews(View v) {
        session = new SessionManager(getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);

        progressDialog.setMessage(getResources().getString(R.string.loading));
        designationLayout = v.findViewById(R.id.lynSelectDesignation);
        subDistributorLayout = v.findViewById(R.id.lynSelectSubDistributor);
        slabLayout = v.findViewById(R.id.lynSelectSlab);
        genderSpinner = v.findViewById(R.id.spnGender);
        designationTypeSpinner = v.findViewById(R.id.spnDesignationType);
        operatorSpinner = v.findViewById(R.id.spnOperator);
        stateSpinner = v.findViewById(R.id.spnState);
        subDistributorSpinner = v.findViewById(R.id.spnSubDistributor);
        alternateOperatorSpinner = v.findViewById(R.id.spnAlternateOperator);
        slabSpinner = v.findViewById(R.id.spnSlabsList);
        submitCard = v.findViewById(R.id.cardSubmit);
        submitCard.setOnClickListener(this);
        cancelCard = v.findViewById(R.id.cardCancel);
        cancelCard.setOnClickListener(this);
        subView = v.findViewById(R.id.txt_sub_view);
        mainView = v.findViewById(R.id.txt_main_view);
        area = v.findViewById(R.id.edtArea);
        email = v.findViewById(R.id.edtEmail);
        fullName = v.findViewById(R.id.edtFullName);
        mobile = v.findViewById(R.id.edtMob);
        city = v.findViewById(R.id.edtCity);
        alternateMob = v.findViewById(R.id.edtAlternateMob);
        Log.e("status", String.valueOf(session.getCommissionRights()));

        subView.setOnClickListener(this);
        // Users flagged as sub-distributors lose the mode toggle, so they stay in the mode given
        // by mainView's text in the layout. Only the sub-distributor spinner is hidden here, not
        // its layout.
        if (AppUtils.isSubDistributor(session)) {
            subView.setVisibility(View.GONE);
            subDistributorSpinner.setVisibility(View.GONE);
        }
        // Sets the starting visibility from the text the layout gives mainView, using the same
        // rules toggleMemberType applies after a toggle.
        if (mainView.getText().equals(getResources().getString(R.string.direct_member))) {
            designationLayout.setVisibility(View.VISIBLE);
            if (!session.getCommissionRights()) {
                slabLayout.setVisibility(View.GONE);
            } else {
                slabLayout.setVisibility(View.VISIBLE);
            }
        } else {
            designationLayout.setVisibility(View.GONE);
            slabLayout.setVisibility(View.GONE);
            subDistributorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is dismissed before parsing, so it closes even when the reply is malformed. Each
     * parsed entry is trimmed, runs of two or more whitespace characters collapse to one space,
     * and empty entries are dropped; for example "  a   b " becomes "a b". Entry 0 is the status
     * and entry 1 is the message shown.
     */
    private void handleAddMemberResponse(String response) {
        try {
            Log.e("Response", response);
            progressDialog.dismiss();
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> responseArray = AppUtils.parseXmlText(response);
            for (int i = 0; i < responseArray.size(); i++) {
                String object = responseArray.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (object.length() > 0) {
                    responseList.add(object);
                }
            }

            String status = responseList.get(0);
            // On success the form is cleared.
            if (status.equals(AppUtils.trueStatus)) {
                styled.toast.lib.StyledToast.success(getContext(), responseList.get(1)).show();
                // Only a success reply clears the form, which leaves the entries in place after an
                // error so they can be corrected.
                clearForm();
            } else {
                styled.toast.lib.StyledToast.error(getContext(), responseList.get(1)).show();
            }


        } catch (NullPointerException en) {
            en.printStackTrace();
        } catch (IndexOutOfBoundsException io) {
            io.printStackTrace();
        }
    }

    /**
     * Needs at least two parsed entries. After the status at index 0, entries are read as id/name
     * pairs, so [status, id1, name1, id2, name2] yields the placeholder plus two items. The
     * adapter is rebuilt after each pair, so if a trailing unpaired entry throws, the pairs added
     * so far are still shown.
     */
    private void handleSubDistributorResponse(String response) {
        try {
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> responseArray = AppUtils.parseXmlText(response);
            for (int i = 0; i < responseArray.size(); i++) {
                String object = responseArray.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (object.length() > 0) {
                    responseList.add(object);
                }
            }

            if (responseList.size() > 1) {
                String status = responseList.get(0);
                if (status.equals(AppUtils.trueStatus)) {
                    // A placeholder with id "0" takes position 0, so position 0 means "none
                    // chosen", which onClick rejects in retailer mode, as it does an unloaded list.
                    subDistributors.add(new DropdownItem("0", activity.getResources().getString(R.string.select_sub_distributor_msg)));
                    for (int i = 1; i < responseList.size(); i += 2) {
                        subDistributors.add(new DropdownItem(responseList.get(i), responseList.get(i + 1)));
                        SpinnerAdapter adapter = new SpinnerAdapter(activity, R.layout.spin_item, R.id.txt_name, subDistributors);
                        subDistributorSpinner.setAdapter(adapter);
                    }
                } else {
                    // On a non-success status, entry 1 is shown as a toast and the list keeps
                    // whatever it already held.
                    Toast.makeText(getContext(), String.valueOf(responseList.get(1)) + "", Toast.LENGTH_SHORT).show();
                }
            }


        } catch (NullPointerException en) {
            en.printStackTrace();
        } catch (IndexOutOfBoundsException io) {

            io.printStackTrace();
        }

    }

    /**
     * slabs is replaced with a new list before the status is read, so earlier slabs are dropped. A
     * non-success status leaves it empty, which later triggers the create-slab messages in onClick
     * and submitMember. Pairs start at index 1 after the status, as in the sub-distributor reply.
     */
    private void handleSlabResponse(String response) {
        try {
            progressDialog.dismiss();

            Log.e("Response DropDown", response);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> responseArray = AppUtils.parseXmlText(response);
            for (int i = 0; i < responseArray.size(); i++) {
                String object = responseArray.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (object.length() > 0) {
                    responseList.add(object);
                }
            }
            Log.e("ResponseListttt", String.valueOf(responseList));
            slabs = new ArrayList<>();

            String status = responseList.get(0);
            if (status.equals(AppUtils.trueStatus)) {
                Log.e("size", String.valueOf(responseList.size()));
                for (int pos = 1; pos < responseList.size(); pos += 2) {
                    slabs.add(new DropdownItem(responseList.get(pos), responseList.get(pos + 1)));
                }
                // The adapter is only set on success; if pairing throws first, the spinner keeps
                // its previous adapter while slabs holds the partial list.
                SpinnerAdapter adapter = new SpinnerAdapter(activity, R.layout.spin_item, R.id.txt_name, slabs);
                slabSpinner.setAdapter(adapter);
            } else {
                slabs = new ArrayList<>();
            }
        } catch (
                NullPointerException en) {
            en.printStackTrace();
        } catch (
                IndexOutOfBoundsException io) {
            io.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the callback must exist before bindViews and the fetches, and bindViews
        // creates session and progressDialog, which the fetches use.
        View view = inflater.inflate(R.layout.add_retailer_fragment, null);
        createResponseListener();
        bindViews(view);
        fetchProvinces();
        fetchSlabs();
        // The sub-distributor list is only requested for users whose sub-distributor picker is
        // shown.
        if (!AppUtils.isSubDistributor(session))
            fetchSubDistributors();
        return view;
    }


    void createResponseListener() {
        responseListener = new ApiCallback() {
            @Override
            public void onError(String methodType, com.android.volley.VolleyError volleyError) {
                // Any failed request dismisses the dialog, whichever tag it carries, so a failed
                // add or slab call does not leave the non-cancelable dialog on screen.
                Log.d(TAG, "Volley requester " + methodType);
                Log.d(TAG, "Volley JSON postThat didn't work!" + volleyError);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String methodType, String response, String requestTag) {
                Log.d(TAG, "Volley requester " + methodType);
                Log.d(TAG, "Volley JSON post" + response);
                // The request tag tells which call the response belongs to
                switch (requestTag) {
                    case "Province": {

                        AddMemberFragment.this.handleStateResponse(response);
                        break;
                    }

                    case "GetSubDistributerFilldropdown": {

                        handleSubDistributorResponse(response);
                        break;
                    }

                    // ADD_RETAILER and ADD_MEMBER calls both use this tag, so one handler covers
                    // both replies.
                    case "AddMemberOrRetailer": {
                        handleAddMemberResponse(response);
                        break;
                    }

                    case "GetSlabDropdown": {
                        handleSlabResponse(response);
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            this.activity = (Activity) activity;
            this.context = activity;
        }
    }

    /**
     * The comma-joined data is AES-encrypted with the session's member key and salt before
     * sending, while the username goes alongside in plain text. The dialog shown here is dismissed
     * by handleAddMemberResponse or onError.
     */
    public void addMember(String data, String callingUrl) {
        progressDialog.show();
        requester = new ApiRequest(responseListener, getContext());
        Log.e(TAG, "AddMember Api Called");
        Map<String, String> postMap = new HashMap<>();
        postMap.put("strUserName", session.getUsername());
        postMap.put("strData", AppUtils.encryptAes(data, session.getMemberKey().toCharArray(), session.getMemberSalt().getBytes()));
        postMap.put("intEUserType", AppUtils.appSource);
        postMap.put("intType", "1");
        postMap.put("intSource", AppUtils.appSource);
        Log.e("callingUrl", callingUrl);
        Log.e("params", String.valueOf(postMap));

        requester.sendRequest("POSTCALL", callingUrl, postMap, "AddMemberOrRetailer");
    }

    /**
     * Resets the five text fields and the sub-distributor, state, operator and gender spinners to
     * position 0. Designation, alternate mobile, alternate operator and slab are left as they are.
     * Resetting the operator to position 0 means the next submit is rejected until an operator is
     * chosen again.
     */
    public void clearForm() {
        city.setText("");
        fullName.setText("");
        mobile.setText("");
        email.setText("");
        area.setText("");
        subDistributorSpinner.setSelection(0);
        stateSpinner.setSelection(0);
        operatorSpinner.setSelection(0);
        genderSpinner.setSelection(0);
    }

    /**
     * This reply has no status entry, so pairs start at index 0. An unpaired last entry is skipped
     * by the bounds check; for example ["1","A","2","B","3"] yields two states and ignores "3".
     * New entries are appended to states without clearing it.
     */
    public void handleStateResponse(String response) {
        try {
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> responseArray = AppUtils.parseXmlText(response);
            for (int i = 0; i < responseArray.size(); i++) {
                String object = responseArray.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (object.length() > 0) {
                    responseList.add(object);
                }
            }
            // Entries come in id/name pairs
            for (int i = 0; i < responseList.size(); i++)
                if (i % 2 == 0) {
                    String first = responseList.get(i);
                    if (i < responseList.size() - 1) {
                        String second = responseList.get(i + 1);
                        states.add(new DropdownItem(first, second));
                    }
                }
            SpinnerAdapter adapter = new SpinnerAdapter(activity, R.layout.spin_item, R.id.txt_name, states);
            stateSpinner.setAdapter(adapter);

        } catch (NullPointerException en) {
            en.printStackTrace();
        } catch (IndexOutOfBoundsException io) {
            io.printStackTrace();
        }

    }

    /**
     * Submit checks run in a fixed order, and the first failure shows its message and stops. The
     * order is: a missing slab list in direct mode with commission rights, no operator, no
     * designation in direct mode, no sub-distributor in retailer mode for non-sub-distributors,
     * and a mobile number that does not match the operator's pattern.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardSubmit: {
                Log.e("status_commission", String.valueOf(session.getCommissionRights()));

                if (mainView.getText().equals(getString(R.string.direct_member)) && slabs.size() <= 0 && session.getCommissionRights()) {
                    Toast.makeText(context, R.string.create_slb_first_msg, Toast.LENGTH_SHORT).show();
                } else if (operatorSpinner.getSelectedItemPosition() == 0) {
                    styled.toast.lib.StyledToast.error(context, getString(R.string.invalid_operator)).show();
                } else if (!mainView.getText().equals(getString(R.string.add_new_retailer)) && designationTypeSpinner.getSelectedItemPosition() == 0) {
                    styled.toast.lib.StyledToast.error(context, getString(R.string.valid_member_msg)).show();
                } else if (mainView.getText().equals(getString(R.string.add_new_retailer)) && !AppUtils.isSubDistributor(session) && subDistributorSpinner.getSelectedItemPosition() <= 0) {
                    styled.toast.lib.StyledToast.error(context, getString(R.string.valid_subdistributor)).show();
                } else if (!validateSpinnerInput(operatorSpinner, mobile)) {
                    mobile.setError(getString(R.string.valid_mob_no));
                } else {


                    // Email is validated only when entered; the alternate number either way.
                    if (email.length() > 0) {
                        if (!AppUtils.isValidEmail(email.getText().toString())) {
                            email.setError(getString(R.string.email_id_not_valid));
                        } else {
                            // Once an alternate operator is chosen, the alternate number has to
                            // match that operator's pattern.
                            if (alternateOperatorSpinner.getSelectedItemPosition() > 0) {
                                if (validateSpinnerInput(alternateOperatorSpinner, alternateMob)) {
                                    submitMember();
                                } else {
                                    alternateMob.setError(getString(R.string.valid_mob_no));
                                }
                            } else if (alternateMob.length() <= 0) {
                                submitMember();
                            } else {
                                if (validateSpinnerInput(alternateOperatorSpinner, alternateMob)) {
                                    submitMember();
                                } else {
                                    alternateMob.setError(getString(R.string.valid_mob_no));
                                }

                            }
                        }

                    } else if (alternateOperatorSpinner.getSelectedItemPosition() == 0 && alternateMob.length() <= 0
                            || validateSpinnerInput(alternateOperatorSpinner, alternateMob)) {
                        submitMember();
                    } else {
                        alternateMob.setError(getString(R.string.valid_mob_no));
                    }
                }
                break;
            }
            // Flips between direct-member and retailer modes; the fields already filled are kept.
            case R.id.txt_sub_view:
                toggleMemberType();
                break;
            // Cancel only clears the form; the fragment stays open and the loaded dropdown lists
            // are kept.
            case R.id.cardCancel: {
                clearForm();
                break;
            }
        }
    }
}
