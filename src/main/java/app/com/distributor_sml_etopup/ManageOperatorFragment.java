/*
 * Lets a distributor view and change which of five operators are active for the member passed in
 * the fragment arguments. onCreateView reads the member, binds the views, builds the shared
 * callback and posts to the available-operator URL; parseOperators ticks the boxes from that reply
 * and shows rows for assigned operators. Saving runs in two steps: saveRights posts the checked
 * assigned codes with status 1 through its own Volley request. On success, handleResponse with
 * code 0 posts the unchecked assigned codes with status 0 through ApiRequest, and that reply comes
 * back to handleResponse with code 1. All steps share the checkboxes, assignedCodes and one
 * progress dialog.
 */
package app.com.distributor_sml_etopup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.com.distributor_sml_etopup.model.Member;
import app.com.distributor_sml_etopup.model.OperatorItem;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import app.com.distributor_sml_etopup.util.ValidationUtils;

public class ManageOperatorFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    TextView backText, noSlabText;
    Button saveButton;
    ScrollView scrollView;
    CheckBox  checkBox1, checkBox2, checkBox3, checkBox4, checkBox5;
    ProgressDialog progressDialog;
    /**
     * Stays null until createCallback runs, and loadOperators and updateUserRights hand it to
     * ApiRequest, so createCallback must come first.
     */
    ApiCallback callback = null;
    LinearLayout layoutOp1, layoutOp2, layoutOp3, layoutOp4, layoutOp5;
    SessionManager session;
    /**
     * Start empty so that requests still carry a value when loadUserInfo cannot read the member.
     */
    String userId = "", userName = "";
    /**
     * assignedCodes holds the operator codes stored in the session; selectedCodes collects the
     * codes that the operator reply marks active.
     */
    ArrayList<String> assignedCodes, selectedCodes;
    ArrayList<OperatorItem> operatorList;
    public ApiRequest apiRequester;

    /**
     * Reads the serialized Member under the "model" key; missing arguments or a missing model
     * raise a NullPointerException, which is caught, leaving userId and userName empty.
     */
    private void loadUserInfo() {
        try {
            Member member = (Member) getArguments().getSerializable("model");
            userId = member.getUserId();
            userName = member.getUserName();

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * responseCode 0 marks the reply to the activation request from saveRights, and 1 marks the
     * reply to the deactivation request from updateUserRights; the first list entry is the status
     * and the second the message.
     */
    private void handleResponse(String response, int responseCode) {
        try {

            // The ApiRequest path (code 1) has not closed the dialog before this point, so it is
            // dismissed here.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            Log.e("Response", response);
            ArrayList<String> responseList = new ArrayList<String>();
            ArrayList<String> total = AppUtils.parseXmlText(response);
            for (int i = 0; i < total.size(); i++) {
                // Trims each text node, collapses runs of two or more whitespace characters into
                // one space and drops blank entries, so index 0 is always the first non-empty
                // node.
                final String s = total.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (s.length() > 0)
                    responseList.add(s);
            }
            Log.e("ResponseList operator", String.valueOf(responseList));

            // An empty reply throws IndexOutOfBoundsException here, which is caught below, so the
            // screen stays open with the dialog already dismissed.
            if (responseList.get(0).equalsIgnoreCase(AppUtils.trueStatus)) {

                // The deactivation step ends the chain whether it succeeded or failed: the screen
                // closes and the server message is shown.
                if (responseCode == 1) {

                    getActivity().getSupportFragmentManager().popBackStack();

                    Toast toast = Toast.makeText(getActivity(), responseList.get(1), Toast.LENGTH_SHORT);
                    toast.show();

                } else {

                    // After activating the checked operators, deactivate the unchecked ones
                    String inactiveCodes = buildInactiveCodes();
                    if (!ValidationUtils.isNullOrEmpty(inactiveCodes)) {
                        // The string is non-empty here, so removing the last character only strips
                        // the trailing comma, e.g. "2,4," becomes "2,4".
                        updateUserRights(inactiveCodes.substring(0, inactiveCodes.length() - 1));
                    } else {

                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }

            } else {
                if (responseCode == 1) {

                    getActivity().getSupportFragmentManager().popBackStack();

                    Toast toast = Toast.makeText(getActivity(), responseList.get(1), Toast.LENGTH_SHORT);
                    toast.show();

                } else {

                    // A failed activation stops the chain: the unchecked operators are not
                    // deactivated and the screen closes after showing the message.
                    Toast.makeText(getActivity(), responseList.get(1), Toast.LENGTH_LONG).show();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs initViews and createCallback to have run first, because it uses the session, the
     * dialog and the callback; the reply is routed by the "availableoperator" tag to
     * parseOperators.
     */
    private void loadOperators() {

        if (operatorList.size() > 0)
            operatorList.clear();

        progressDialog.show();

        apiRequester = new ApiRequest(callback, getContext());
        Log.e("ManageOperator", "getoperators Api Called");
        Map<String, String> param = new HashMap<>();
        param.put("strUserName", session.getUsername());
        param.put("intUserID", userId);
        param.put("strSearch", "");
        // Requests only the first page of 15 entries, with an empty search string.
        param.put("intPage", "1");
        param.put("PageSize", "15");
        param.put("strIPAddress", AppUtils.getIpAddress());
        param.put("intDesignationType", session.getDesignation());
        param.put("strMacAddress", AppUtils.getMacAddress(getContext()));
        param.put("strOSDetails", AppUtils.getOsDetails());
        param.put("strIMEINo", AppUtils.getImei(getContext()));
        param.put("strGcmID", AppUtils.getGcmId(getContext()));
        param.put("strAPPVersion", AppUtils.getAppVersion(getContext()));
        // The designation is sent as designation type, source and created-by type alike.
        param.put("intSource", session.getDesignation());
        param.put("intCreatedByType", session.getDesignation());

        Log.e("params", String.valueOf(param));
        apiRequester.sendRequest("POSTCALL", ApiUrls.AVAILABLE_OPERATOR_URL, param, "availableoperator");
    }

    /**
     * Both ApiRequest calls share this one callback, and the tag passed to sendRequest picks the
     * handler.
     */
    private void createCallback() {
        callback = new ApiCallback() {
            @Override
            public void onResponse(String requestType, String result, String tag) {

                Log.d("ManageOperator", "Volley requester " + requestType);
                Log.d("ManageOperator", "Volley JSON post" + result);

                // Tags match the last argument passed to sendRequest, and any other tag is
                // ignored.
                switch (tag) {

                    case "availableoperator":
                        parseOperators(result);
                        break;

                    case "updateUserRights":
                        handleResponse(result, 1);
                        break;
                }
            }

            @Override
            public void onError(String requestType, VolleyError error) {

                Log.d("ManageOperator", "Volley requester " + requestType);

                Log.d("ManageOperator", "Volley JSON postThat didn't work!" + error);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        };
    }

    /**
     * Precondition: buildActiveCodes must return a non-empty string, which onClick checks, since
     * the substring below drops its last character.
     */
    private void saveRights() {
        if (!progressDialog.isShowing())
            progressDialog.show();

        Map<String, String> params = new HashMap<>();

        // Only operators that are both checked and in assignedCodes are activated.
        String oldActive = buildActiveCodes();

        params.put("strUserName", userName);
        params.put("intLoginID", session.getUserId());
        params.put("intUserID", userId);
        // Status 1 activates the listed operators; updateUserRights later sends 0 for the
        // unchecked ones.
        params.put("intStatus", "1");
        params.put("strOperatorID", oldActive.substring(0, oldActive.length() - 1));
        params.put("strIPAddress", AppUtils.getIpAddress());
        params.put("intDesignationType", session.getDesignation());
        params.put("strMacAddress", AppUtils.getMacAddress(getContext()));
        params.put("strOSDetails", AppUtils.getOsDetails());
        params.put("strIMEINo", AppUtils.getImei(getContext()));
        params.put("strGcmID", AppUtils.getGcmId(getContext()));
        params.put("strAPPVersion", AppUtils.getAppVersion(getContext()));
        params.put("intSource", session.getDesignation());
        params.put("intCreatedByType", session.getDesignation());

        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST,
                ApiUrls.UPDATE_USER_RIGHTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // Code 0 makes handleResponse continue with the deactivation step rather than
                // closing the screen.
                handleResponse(response, 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                error.printStackTrace();
                // An error here skips the deactivation step entirely; the user stays on the screen
                // and can try again.
                Toast.makeText(getActivity(), getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley reads the form fields from this override when it builds the POST body, so
                // the map built above is what is sent.
                return params;
            }
        };
        Volley.newRequestQueue(getActivity()).add(request);

        Log.e("params", String.valueOf(params));
    }

    // Assigned operators whose box is unchecked, each followed by a comma
    private String buildInactiveCodes() {
            StringBuilder stringBuilder = new StringBuilder();


        // Example: assignedCodes ["1","2","3"] with boxes 2 and 3 unchecked gives "2,3,"; an
        // unchecked box for an unassigned operator adds nothing.
        if (!checkBox1.isChecked()) {

            if (assignedCodes.contains("1"))
                stringBuilder.append("1,");
        }
        if (!checkBox2.isChecked()) {
            if (assignedCodes.contains("2"))
                stringBuilder.append("2,");
        }
        if (!checkBox3.isChecked()) {
            if (assignedCodes.contains("3"))
                stringBuilder.append("3,");
        }
        if (!checkBox4.isChecked()) {
            if (assignedCodes.contains("4"))
                stringBuilder.append("4,");
        }
        if (!checkBox5.isChecked()) {
            if (assignedCodes.contains("5"))
                stringBuilder.append("5,");
        }
        return stringBuilder.toString();
    }

    // Assigned operators whose box is checked, each followed by a comma
    private String buildActiveCodes() {
        StringBuilder oldbuilder = new StringBuilder();
        // Example: assignedCodes ["1","4"] with boxes 1, 2 and 4 checked gives "1,4,", because box
        // 2 is checked but not assigned.
        if (checkBox1.isChecked()) {
            if (assignedCodes.contains("1"))
                oldbuilder.append("1,");
        }
        if (checkBox2.isChecked()) {
            if (assignedCodes.contains("2"))
                oldbuilder.append("2,");
        }
        if (checkBox3.isChecked()) {
            if (assignedCodes.contains("3"))
                oldbuilder.append("3,");
        }
        if (checkBox4.isChecked()) {
            if (assignedCodes.contains("4"))
                oldbuilder.append("4,");
        }
        if (checkBox5.isChecked()) {
            if (assignedCodes.contains("5"))
                oldbuilder.append("5,");
        }
        return oldbuilder.toString();
    }


    /**
     * Must run before createCallback and loadOperators, which use the session and the dialog; the
     * dialog cannot be cancelled, so the user waits for each reply.
     */
    private void initViews(View view) {

        session = new SessionManager(getContext());

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        operatorList = new ArrayList<>();
        selectedCodes = new ArrayList<>();
        // Taken from the session rather than from the server reply, so it limits which boxes the
        // save requests can include.
        assignedCodes = session.getOperatorsAvailable();

        scrollView = view.findViewById(R.id.svlayout);
        noSlabText = view.findViewById(R.id.tvNoslab);
        backText = view.findViewById(R.id.txtBack);
        saveButton = view.findViewById(R.id.btnSave);

        layoutOp1 = view.findViewById(R.id.llOp1);
        layoutOp2 = view.findViewById(R.id.llOp2);
        layoutOp3 = view.findViewById(R.id.llOp3);
        layoutOp4 = view.findViewById(R.id.llOp4);
        layoutOp5 = view.findViewById(R.id.llOp5);

        checkBox1 = view.findViewById(R.id.cb1);
        checkBox2 = view.findViewById(R.id.cb2);
        checkBox3 = view.findViewById(R.id.cb3);
        checkBox4 = view.findViewById(R.id.cb4);
        checkBox5 = view.findViewById(R.id.cb5);

        backText.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Registered before parseOperators runs, so the ticks set from the server reply also
        // update the labels.
        checkBox1.setOnCheckedChangeListener(this);
        checkBox2.setOnCheckedChangeListener(this);
        checkBox3.setOnCheckedChangeListener(this);
        checkBox4.setOnCheckedChangeListener(this);
        checkBox5.setOnCheckedChangeListener(this);
    }

    /**
     * Expects the status followed by five flags for operators 1 to 5. Example: entries
     * [status,"1","0","0","1","0"] with assignedCodes ["1","2","4"] check boxes 1 and 4, show row
     * 2 unchecked, and leave rows 3 and 5 as the layout declares them.
     */
    private void parseOperators(String response) {
        try{
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Log.e("Response", response);
            ArrayList<String> responseList = new ArrayList<String>();
            ArrayList<String> total = AppUtils.parseXmlText(response);
            for (int i = 0; i < total.size(); i++) {
                final String s = total.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (s.length() > 0)
                    responseList.add(s);
            }
            Log.e("ResponseList operator", String.valueOf(responseList));

            // If the status is not true, or fewer than six entries arrive, nothing on screen
            // changes apart from the dialog closing.
            if (responseList.get(0).equalsIgnoreCase(AppUtils.trueStatus)) {

                if (responseList.size() >= 6) {

                    // Checks every entry, not only indexes 1 to 5; if none equals "1", the list
                    // and save button are hidden and the empty-state text is shown.
                    if (responseList.contains("1")) {

                        // Entries 1 to 5 tell whether operators 1 to 5 are active
                        if (responseList.get(1).equalsIgnoreCase("1")) {
                            selectedCodes.add("1");
                            operatorList.add(new OperatorItem("1", true));
                            layoutOp1.setVisibility(View.VISIBLE);
                            checkBox1.setChecked(true);
                        } else {
                            checkBox1.setChecked(false);
                        }

                        if (responseList.get(2).equalsIgnoreCase("1")) {
                            selectedCodes.add("2");
                            operatorList.add(new OperatorItem("2", true));
                            layoutOp2.setVisibility(View.VISIBLE);
                            checkBox2.setChecked(true);
                        } else {
                            checkBox2.setChecked(false);
                        }
                        if (responseList.get(3).equalsIgnoreCase("1")) {
                            selectedCodes.add("3");
                            operatorList.add(new OperatorItem("3", true));
                            layoutOp3.setVisibility(View.VISIBLE);
                            checkBox3.setChecked(true);
                        } else {
                            checkBox3.setChecked(false);
                        }
                        if (responseList.get(4).equalsIgnoreCase("1")) {
                            selectedCodes.add("4");
                            operatorList.add(new OperatorItem("4", true));
                            layoutOp4.setVisibility(View.VISIBLE);
                            checkBox4.setChecked(true);
                        } else {
                            checkBox4.setChecked(false);
                        }
                        if (responseList.get(5).equalsIgnoreCase("1")) {
                            selectedCodes.add("5");
                            operatorList.add(new OperatorItem("5", true));
                            layoutOp5.setVisibility(View.VISIBLE);
                            checkBox5.setChecked(true);

                        } else {
                            checkBox5.setChecked(false);
                        }
                        // Assigned operators that are not active get a visible row with an
                        // unchecked box, so the user can switch them on.
                        if (assignedCodes != null && assignedCodes.size() > 0) {
                            for (int i = 0; i < assignedCodes.size(); i++) {
                                if (!selectedCodes.contains(assignedCodes.get(i))) {

                                    operatorList.add(new OperatorItem(assignedCodes.get(i), false));

                                    if (assignedCodes.get(i).equals("1")) {
                                        layoutOp1.setVisibility(View.VISIBLE);
                                        checkBox1.setChecked(false);
                                    }
                                    if (assignedCodes.get(i).equals("2")) {
                                        layoutOp2.setVisibility(View.VISIBLE);
                                        checkBox2.setChecked(false);
                                    }
                                    if (assignedCodes.get(i).equals("3")) {
                                        layoutOp3.setVisibility(View.VISIBLE);
                                        checkBox3.setChecked(false);
                                    }
                                    if (assignedCodes.get(i).equals("4")) {
                                        layoutOp4.setVisibility(View.VISIBLE);
                                        checkBox4.setChecked(false);
                                    }
                                    if (assignedCodes.get(i).equals("5")) {
                                        layoutOp5.setVisibility(View.VISIBLE);
                                        checkBox5.setChecked(false);

                                    }

                                }
                            }
                        }
                    } else {
                        scrollView.setVisibility(View.GONE);
                        saveButton.setVisibility(View.GONE);
                        noSlabText.setVisibility(View.VISIBLE);
                    }
                }
            }

        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }
    /**
     * Sends status 0 for the given comma-separated codes; the "updateUserRights" tag routes the
     * reply to handleResponse with code 1, which closes the screen.
     */
    private void updateUserRights(String operatorCode) {

        // Shown again because the activation listener in saveRights dismissed the dialog before
        // calling handleResponse.
        progressDialog.show();

        apiRequester = new ApiRequest(callback, getContext());
        Log.e("ManageOperator", "getoperators Api Called");
        Map<String, String> param = new HashMap<>();
        param.put("strUserName", userName);
        param.put("intLoginID", session.getUserId());
        param.put("intUserID", userId);
        param.put("intStatus", "0");
        param.put("strOperatorID", operatorCode);
        param.put("strIPAddress", AppUtils.getIpAddress());
        param.put("intDesignationType", session.getDesignation());
        param.put("strMacAddress", AppUtils.getMacAddress(getContext()));
        param.put("strOSDetails", AppUtils.getOsDetails());
        param.put("strIMEINo", AppUtils.getImei(getContext()));
        param.put("strGcmID", AppUtils.getGcmId(getContext()));
        param.put("strAPPVersion", AppUtils.getAppVersion(getContext()));
        param.put("intSource", session.getDesignation());
        param.put("intCreatedByType", session.getDesignation());

        Log.e("params", String.valueOf(param));

        apiRequester.sendRequest("POSTCALL", ApiUrls.UPDATE_USER_RIGHTS, param, "updateUserRights");

    }


    /**
     * The call order matters: arguments first, then views and session, then the callback, and only
     * then the first request that uses them all.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_manage_operator, container, false);
        loadUserInfo();
        initViews(view);
        createCallback();
        loadOperators();
        return view;
    }


    /**
     * Only changes the label text; the checked state itself is read later by buildActiveCodes and
     * buildInactiveCodes when saving.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == R.id.cb1) {
            if (isChecked) {
                checkBox1.setText("   Active");
            } else {
                checkBox1.setText("In-active");
            }
        }
        if (buttonView.getId() == R.id.cb2) {
            if (isChecked) {
                checkBox2.setText("   Active");
            } else {
                checkBox2.setText("In-active");
            }
        }
        if (buttonView.getId() == R.id.cb3) {
            if (isChecked) {
                checkBox3.setText("   Active");
            } else {
                checkBox3.setText("In-active");
            }
        }
        if (buttonView.getId() == R.id.cb4) {
            if (isChecked) {
                checkBox4.setText("   Active");
            } else {
                checkBox4.setText("In-active");
            }
        }
        if (buttonView.getId() == R.id.cb5) {
            if (isChecked) {
                checkBox5.setText("   Active");
            } else {
                checkBox5.setText("In-active");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txtBack:
                getActivity().getSupportFragmentManager().popBackStack();

                break;

            // Saving needs at least one checked, assigned operator; otherwise a toast asks for one
            // and no request is sent.
            case R.id.btnSave:

                try {

                   buildInactiveCodes();
                    String actives = buildActiveCodes();
                    // An empty result means no checked box belongs to an assigned operator, so
                    // saveRights would have no codes to send with status 1.
                    if (ValidationUtils.isNullOrEmpty(actives)) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.atleast_one_operator), Toast.LENGTH_SHORT).show();
                    } else {
                        saveRights();
                    }

                }catch (NullPointerException e){
                    e.printStackTrace();
                }catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }

                break;
        }
    }
}
