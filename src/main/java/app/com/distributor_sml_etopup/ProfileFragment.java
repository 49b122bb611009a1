/*
 * Shows and edits the signed-in user's profile. On creation it requests the province list and the
 * profile at the same time, and the profile reply then triggers a request for the stored mobile
 * details. Every request shares one callback, which dispatches each reply by its tag to a handler
 * that cleans the XML text list and fills the views. Saving checks the email, then the other
 * fields, then builds a comma-joined record from the form, the device info and the stored mobile
 * details. It encrypts that record with the member key and salt and posts it, and the reply is
 * shown as a toast.
 */
package app.com.distributor_sml_etopup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.com.distributor_sml_etopup.adapter.SpinnerAdapter;
import app.com.distributor_sml_etopup.model.DropdownItem;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import app.com.distributor_sml_etopup.util.ValidationUtils;
import styled.toast.lib.StyledToast;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Replaced by a new instance for each request. Every instance is built with the shared
     * responseListener, so replies reach the same dispatcher whichever request sent them.
     */
    public ApiRequest apiRequester;
    Spinner genderSpinner;
    Spinner provinceSpinner;
    Spinner operatorSpinner;
    Spinner alternateOperatorSpinner;
    SessionManager session;
    ProgressDialog progressDialog;
    LinearLayout mainLayout;
    Activity activity;
    Context context;
    TextView saveButton;
    EditText emailField;
    EditText uidField;
    EditText alternateMobileField;
    EditText fullNameField;
    EditText contactField;
    EditText cityField;
    EditText addressField;
    /**
     * Must be set by createResponseListener before any request is built, because ApiRequest
     * receives it in its constructor.
     */
    ApiCallback responseListener = null;

    /**
     * Filled from the provinces reply in id and name pairs. The province spinner position indexes
     * straight into this list when saving.
     */
    ArrayList<DropdownItem> provinceList = new ArrayList<>();
    /**
     * The cleaned mobile details reply: index 0 is the status, 2 the number, 3 the operator code,
     * and 6 and 7 the alternate number and operator code when present. It stays empty until that
     * reply arrives.
     */
    ArrayList<String> mobileDetails = new ArrayList<>();
    /**
     * Province spinner position taken from the profile reply. It is kept so the provinces reply
     * can apply it whichever reply arrives first.
     */
    int provincePosition = 0;


    /**
     * Null or empty input gives false before the pattern is tried.
     */
    public static boolean isValidEmail(CharSequence target) {
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, focusing that field and
     * setting its error. Only when all pass does it build the record and call updateProfile.
     */
    private void submitProfile() {
        if (ValidationUtils.isEmpty(fullNameField.getText().toString())) {
            fullNameField.requestFocus();
            fullNameField.setError(getString(R.string.enter_full_name));
        } else if (ValidationUtils.isEmpty(contactField.getText().toString())) {
            contactField.requestFocus();
            contactField.setError(getString(R.string.enter_phone_no));
        } else if (contactField.getText().toString().length() < 6) {
            contactField.requestFocus();
            contactField.setError(getString(R.string.invalid_phone));
        } else if (ValidationUtils.isEmpty(addressField.getText().toString())) {
            addressField.requestFocus();
            addressField.setError(getString(R.string.enter_the_address));
        } else if (ValidationUtils.isEmpty(cityField.getText().toString())) {
            cityField.requestFocus();
            cityField.setError(getString(R.string.enter_city_name));
        } else if (mobileDetails.size() < 4) {
            // The stored number and operator sent below come from the mobile details reply.
            StyledToast.error(activity, getString(R.string.something_went_wrong)).show();
        } else {
            // The server reads this record by position, so the order of the adds below must not
            // change: user id, name, email, gender, contact, province id and name, city, address,
            // designation.
            ArrayList<String> arrayList = new ArrayList<String>();

            arrayList.add(session.getUserId());
            arrayList.add(fullNameField.getText().toString());
            // An empty email is sent as "NA"; onProfileResponse turns an "NA" value back into an
            // empty field.
            arrayList.add(emailField.length() > 0 ? emailField.getText().toString() : "NA");

            String gen = "0";

            // The gender position is sent as the code itself, so position 1 becomes "1".
            switch (genderSpinner.getSelectedItemPosition()) {
                case 0:
                    gen = "0";
                    arrayList.add(gen);
                    break;
                case 1:
                    gen = "1";
                    arrayList.add(gen);
                    break;
                case 2:
                    gen = "2";
                    arrayList.add(gen);
                    break;
            }
            arrayList.add(contactField.getText().toString());
            // The province id and its name are both taken from the list entry at the spinner's
            // position.
            DropdownItem item = provinceList.get(provinceSpinner.getSelectedItemPosition());
            arrayList.add(item.getId());
            arrayList.add(item.getName());
            arrayList.add(cityField.getText().toString());
            // Commas are swapped for semicolons because joinWithComma separates the fields with
            // commas, and a comma inside the address would split it into extra fields.
            arrayList.add(addressField.getText().toString().replaceAll(",", ";"));
            arrayList.add(session.getDesignation());


            // Position 0 of the operator spinner is the prompt; the operator code sent is the position plus one
            if (operatorSpinner.getSelectedItemPosition() != 0) {

                switch (operatorSpinner.getSelectedItemPosition()) {
                    case 1:
                        // Position 1 sends operator code 2, and the contact must match
                        // phonePatternB. A mismatch shows the pattern error toast and sends
                        // nothing.
                        if (AppUtils.matchesPattern(AppUtils.phonePatternB,contactField.getText().toString())) {
                            // Device details are appended after the form fields, and the operator
                            // and mobile fields follow them in the order the server expects.
                            ArrayList<String> profileData = AppUtils.addDeviceInfo(arrayList, getContext(), session.getDesignation(),true);
                            profileData.add(String.valueOf(operatorSpinner.getSelectedItemPosition() + 1));
                            // Index 3 and index 2 of mobileDetails are the stored operator and
                            // number. Saving is refused above until the mobile details reply has
                            // loaded them.
                            profileData.add(mobileDetails.get(3));
                            // The alternate values at indices 7 and 6 are read only when the
                            // details reply holds them. Otherwise "0" is sent.
                            profileData.add(mobileDetails.size() > 7?mobileDetails.get(7):"0");
                            profileData.add(alternateMobileField.length() > 0?alternateMobileField.getText().toString():"0");
                            profileData.add(mobileDetails.get(2));
                            profileData.add(mobileDetails.size() > 6?mobileDetails.get(6):"0");
                            // Alternate operator position 0 is the prompt and is sent as "0". Any
                            // other position is sent plus one, so position 2 sends "3".
                            String alternateOperatorCode = alternateOperatorSpinner.getSelectedItemPosition() == 0 ? "0" : String.valueOf(alternateOperatorSpinner.getSelectedItemPosition() + 1);
                            profileData.add(alternateOperatorCode);
                            Log.e("arrayList", String.valueOf(profileData));
                            updateProfile(AppUtils.joinWithComma(profileData));

                        }else{
                            StyledToast.error(activity,getString(R.string.regex_error_msg)).show();
                        }
                        break;
                    case 2:
                        // Position 2 sends operator code 3 and checks the contact against
                        // phonePatternA. Otherwise it builds the same record as position 1.
                        if (AppUtils.matchesPattern(AppUtils.phonePatternA,contactField.getText().toString())) {


                            ArrayList<String> profileData = AppUtils.addDeviceInfo(arrayList, getContext(), session.getDesignation(),true);
                            profileData.add(String.valueOf(operatorSpinner.getSelectedItemPosition() + 1));
                            profileData.add(mobileDetails.get(3));
                            profileData.add(mobileDetails.size() > 7?mobileDetails.get(7):"0");
                            profileData.add(alternateMobileField.length() > 0?alternateMobileField.getText().toString():"0");
                            profileData.add(mobileDetails.get(2));
                            profileData.add(mobileDetails.size() > 6?mobileDetails.get(6):"0");
                            String alternateOperatorCode = alternateOperatorSpinner.getSelectedItemPosition() == 0 ? "0" : String.valueOf(alternateOperatorSpinner.getSelectedItemPosition() + 1);
                            profileData.add(alternateOperatorCode);
                            Log.e("arrayList", String.valueOf(profileData));
                            updateProfile(AppUtils.joinWithComma(profileData));

                        }else{
                            StyledToast.error(activity,getString(R.string.regex_error_msg)).show();
                        }
                        break;
                }
            } else {
                StyledToast.error(activity, getString(R.string.select_operator_msg)).show();
            }


        }
    }

    /**
     * Shows the blocking dialog, which the profile reply handler or onError dismisses. The params
     * carry the user identity and the device details.
     */
    private void fetchProfile() {

        progressDialog.show();

        apiRequester = new ApiRequest(responseListener, context);

        Log.e(VolleyLog.TAG, "get Profile Api Called");
        Map<String, String> params = new HashMap<>();
        params.put("strUserName", session.getUsername());
        params.put("intUserId", session.getUserId());
        params.put("intType", "1");
        params.put("strIPAddress", AppUtils.getIpAddress());
        params.put("intDesignationType", session.getDesignation());
        params.put("strMacAddress", AppUtils.getMacAddress(getContext()));
        params.put("strOSDetails", AppUtils.getOsDetails());
        params.put("strIMEINo", AppUtils.getImei(getContext()));
        params.put("strGcmID", AppUtils.getGcmId(getContext()));
        params.put("strAPPVersion", AppUtils.getAppVersion(getContext()));
        params.put("intSource", AppUtils.appSource);
        params.put("intCreatedByType", AppUtils.appSource);
        Log.e("params", String.valueOf(params));
        Log.e("callingUrl", ApiUrls.profileUrl);
        // The last argument comes back as tag and picks the handler.
        apiRequester.sendRequest("POSTCALL", ApiUrls.profileUrl, params, "GetProfile");
    }

    /**
     * Runs without the progress dialog and with empty params. Its reply only fills the province
     * spinner.
     */
    private void fetchProvinces() {

        apiRequester = new ApiRequest(responseListener, context);
        Log.e(VolleyLog.TAG, "GetProvince Api Called");

        Map<String, String> params = new HashMap<>();
        apiRequester.sendRequest("POSTCALL", ApiUrls.provincesUrl, params, "Province");
    }

    /**
     * Called from onProfileResponse, so it runs only after the profile has loaded. It shows the
     * dialog again for this second request.
     */
    private void fetchMobileDetails() {

        progressDialog.show();

        apiRequester = new ApiRequest(responseListener, context);
        Log.e(VolleyLog.TAG, "get Mobile Details Api Called");


        HashMap<String, String> params = new HashMap<>();
        // The device params are added first, and intType is added after them.
        params = AppUtils.addDeviceParams(params, context);
        params.put("intType", "1");

        Log.e("params", String.valueOf(params));
        Log.e("callingUrl", ApiUrls.mobileDetailsUrl);
        apiRequester.sendRequest("POSTCALL", ApiUrls.mobileDetailsUrl, params, "GetMobileDetails");
    }

    /**
     * The dialog is not cancellable, so the screen stays blocked until a response handler or
     * onError dismisses it.
     */
    private void bindViews(View parent) {

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        session = new SessionManager(getContext());

        saveButton = parent.findViewById(R.id.txt_save);
        saveButton.setOnClickListener(this);
        fullNameField = parent.findViewById(R.id.edt_full_name);
        addressField = parent.findViewById(R.id.edt_address);
        emailField = parent.findViewById(R.id.edt_email);
        contactField = parent.findViewById(R.id.edt_contact);
        cityField = parent.findViewById(R.id.edt_city);
        uidField = parent.findViewById(R.id.edt_uid);
        alternateMobileField = parent.findViewById(R.id.edtAlternateMob);
        mainLayout = parent.findViewById(R.id.lay_main_layout);
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                AppUtils.hideKeyboard(activity);
                // Returning false leaves the touch unconsumed, so the views under it still receive
                // it after the keyboard is hidden.
                return false;
            }
        });
        genderSpinner = parent.findViewById(R.id.spn_gender);
        provinceSpinner = parent.findViewById(R.id.spn_province);
        operatorSpinner = parent.findViewById(R.id.spn_operator);
        alternateOperatorSpinner = parent.findViewById(R.id.spnAlternateOperator);
    }

    /**
     * Stores the cleaned list in mobileDetails even when the status is not true, and only then
     * fills the views. Missing indexes or a null view throw, and the throw is caught and logged.
     */
    private void onMobileDetailsResponse(String results) {

        try {
            progressDialog.dismiss();

            ArrayList<String> repoList = new ArrayList<>();
            ArrayList<String> temp = AppUtils.parseXmlText(results);
            for (int i = 0; i < temp.size(); i++) {

                // Each entry is trimmed, runs of two or more whitespace characters become one
                // space, and empty results are dropped. For example "  12   ab " becomes "12 ab".
                String addedString = temp.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (addedString.length() > 0) {
                    repoList.add(addedString);
                }
            }
            mobileDetails = repoList;
            Log.e("repoListMobileDetails", "" + repoList);
            if (repoList.get(0).equals(AppUtils.trueStatus)) {
                contactField.setText(repoList.get(2));
                // Operator codes start at 1 while spinner positions start at 0. Stored code 2
                // selects position 1, which submitProfile sends back as 2.
                operatorSpinner.setSelection(Integer.parseInt(repoList.get(3)) - 1);

                // When the list is longer than 5, indexes 6 and 7 are read as the alternate number
                // and the alternate operator code.
                if (repoList.size() > 5) {

                    alternateMobileField.setText(repoList.get(6));
                    alternateOperatorSpinner.setSelection(Integer.parseInt(repoList.get(7)) - 1);
                }


            }
        } catch (NullPointerException n) {

            // A malformed reply is only logged, so the fields keep whatever they showed before.
            n.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }


    }

    /**
     * Cleans the reply the same way as the other handlers. Index 0 is the status and index 1 the
     * message shown to the user.
     */
    private void onUpdateProfileResponse(String results) {

        try {
            Log.e("response", results);
            progressDialog.dismiss();

            ArrayList<String> repoList = new ArrayList<>();
            ArrayList<String> temp = AppUtils.parseXmlText(results);
            for (int i = 0; i < temp.size(); i++) {

                String addedString = temp.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (addedString.length() > 0) {
                    repoList.add(addedString);
                }
            }
            // A true status shows the message as a success toast, and anything else shows it as an
            // error toast.
            Log.e("temp", String.valueOf(temp));

            (repoList.get(0).equals(AppUtils.trueStatus) ? StyledToast.success(getContext(), repoList.get(1)) : StyledToast.error(getContext(), repoList.get(1))).show();
        } catch (NullPointerException n) {

            n.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }


    }

    /**
     * Turns the cleaned reply into DropdownItems and binds them to the province spinner. Items are
     * appended to provinceList.
     */
    private void onProvincesResponse(String results) {

        try {
            ArrayList<String> repoList = new ArrayList<>();
            ArrayList<String> temp = AppUtils.parseXmlText(results);
            for (int m = 0; m < temp.size(); m++) {

                String addedString = temp.get(m).toString().trim().replaceAll("\\s{2,}", " ");
                if (addedString.length() > 0) {
                    repoList.add(addedString);
                }
            }

            // The response alternates province id and name
            for (int i = 0; i < repoList.size(); i++) {
                // Even indexes are ids, each paired with the name that follows. For example
                // "1","North","2","South" gives two items.
                if (i % 2 == 0) {
                    String id = repoList.get(i);
                    // A trailing id that has no name after it is skipped.
                    if (i < repoList.size() - 1) {
                        String name = repoList.get(i + 1);
                        DropdownItem item = new DropdownItem(id, name);
                        provinceList.add(item);
                    }
                }
            }
            SpinnerAdapter adapter = new SpinnerAdapter(activity, R.layout.spin_item, R.id.txt_name, provinceList);
            provinceSpinner.setAdapter(adapter);
            // A profile reply that came first selected on a spinner without items; its province is selected now.
            provinceSpinner.setSelection(provincePosition);


        } catch (NullPointerException n) {

            n.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }


    }

    /**
     * Fills the form from fixed reply positions: 0 email, 1 contact, 2 full name, 4 province code,
     * 6 city, 7 address, 8 uid and 9 gender.
     */
    private void onProfileResponse(String results) {

        try {
            progressDialog.dismiss();

            ArrayList<String> repoList = new ArrayList<>();
            ArrayList<String> temp = AppUtils.parseXmlText(results);
            for (int i = 0; i < temp.size(); i++) {

                String addedString = temp.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (addedString.length() > 0) {
                    repoList.add(addedString);
                }
            }
            Log.e("ResponseList", String.valueOf(repoList));

            emailField.setText(repoList.get(0).endsWith("NA")?"":repoList.get(0));
            fullNameField.setText(repoList.get(2));
            // Province codes start at 1, so code 3 selects position 2. If the provinces reply has
            // not arrived yet, onProvincesResponse applies this position later.
            provincePosition = Integer.parseInt(repoList.get(4)) - 1;
            provinceSpinner.setSelection(provincePosition);
            cityField.setText(repoList.get(6));
            addressField.setText(repoList.get(7));
            // Unlike the province and operator codes, the gender code is used as the spinner
            // position unchanged.
            genderSpinner.setSelection(Integer.parseInt(repoList.get(9)));
            contactField.setText(repoList.get(1));
            uidField.setText(repoList.get(8));

            // Chained here so the mobile details load only after a parsed profile. A parse failure
            // above skips this call.
            fetchMobileDetails();
        } catch (NullPointerException n) {

            n.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }


    }

    /**
     * Shows the dialog and sends the record encrypted with the session's member key and salt. The
     * trimmed ciphertext goes in strData.
     */
    private void updateProfile(String data) {
        progressDialog.show();

        apiRequester = new ApiRequest(responseListener, context);
        Log.e(VolleyLog.TAG, "Update Profile Api Called");
        Map<String, String> params = new HashMap<>();
        params.put("strUserName", session.getUsername());
        params.put("strData", AppUtils.encryptAes(data, session.getMemberKey().toCharArray(), session.getMemberSalt().getBytes()).trim());
        params.put("intType", "1");
        params.put("intSource", AppUtils.appSource);
        Log.e("callingUrl", ApiUrls.updateProfileUrl);
        Log.e("params", String.valueOf(params));
        apiRequester.sendRequest("POSTCALL", ApiUrls.updateProfileUrl, params, "UpdateProfile");
    }


    /**
     * The order is needed: the callback must exist before the requests are built, and the views
     * must be bound before any reply can fill them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_fragment, null);
        createResponseListener();
        bindViews(rootView);
        // Both requests are in flight at once, so their replies can arrive in either order.
        fetchProvinces();
        fetchProfile();
        return rootView;
    }

    /**
     * Both callbacks run on replies from every ApiRequest built in this fragment.
     */
    void createResponseListener() {
        responseListener = new ApiCallback() {

            @Override
            public void onError(String requestType, VolleyError error) {
                Log.d(VolleyLog.TAG, "Volley requester " + requestType);
                Log.d(VolleyLog.TAG, "Volley JSON postThat didn't work!" + error);
                // A failed request only closes the dialog and shows nothing to the user.
                progressDialog.dismiss();

            }

            @Override
            public void onResponse(String requestType, String result, String tag) {
                Log.d(VolleyLog.TAG, "Volley requester " + requestType);
                Log.d(VolleyLog.TAG, "Volley JSON post" + result);
                // Dispatch by the name the request was sent with
                switch (tag) {

                    case "GetProfile":
                        onProfileResponse(result);
                        break;

                    case "GetMobileDetails":
                        onMobileDetailsResponse(result);
                        break;

                    case "UpdateProfile":
                        onUpdateProfileResponse(result);
                        break;

                    case "Province":
                            onProvincesResponse(result);
                        break;
                }


            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        // activity and context are set only when the host is an Activity. The requests, toasts and
        // keyboard hiding all use these fields.
        if (context instanceof Activity) {

            activity = (Activity) context;
            this.context = context;
        }

    }

    @Override
    public void onClick(final View v) {
        // Only the save button is registered, so only that id is handled.
        switch (v.getId()) {

            case R.id.txt_save:
                // The email is required here and checked against the email pattern before
                // submitProfile runs its own checks.
                if (ValidationUtils.isEmpty(emailField.getText().toString())) {
                    emailField.requestFocus();
                    emailField.setError("Enter E-mail ID");
                } else {
                    if (isValidEmail(emailField.getText().toString())) {
                        submitProfile();
                    } else {
                        emailField.setError(getString(R.string.email_id_not_valid));
                    }
                }
                break;
        }
    }


}
