/*
 * Lets a user create a commission slab. When the view is created it requests the user's own
 * commission for each operator and shows it beside five entry fields. A tap on Create posts the
 * entered values as a new slab. onCreateView must build the callback before binding views and
 * sending the first request, because both requests pass their replies to that callback and
 * initViews creates the progress dialog they show. The commission reply fills commissionMap, keyed
 * by operator number 1 to 5. That map then decides which rows stay visible and which fields
 * validateCommissions checks. A successful create reply clears the form.
 */
package app.com.distributor_sml_etopup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import styled.toast.lib.StyledToast;
import app.com.distributor_sml_etopup.model.SlabCommission;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import app.com.distributor_sml_etopup.util.ValidationUtils;

public class CreateSlabFragment extends Fragment implements View.OnClickListener{
    CardView createCard,cancelCard;
    EditText slabNameField;
    /**
     * Index i holds the entry field for operator i + 1. initViews fills both arrays by building
     * resource names such as edtOperator1Commn and edtOperator1MyCommn.
     */
    EditText[] commissionFields = new EditText[5];
    /**
     * Display fields for the user's own commission, written as the value followed by "%".
     * isCommissionValid strips that last character before parsing.
     */
    EditText[] myCommissionFields = new EditText[5];
    SessionManager session;
    ApiCallback callback = null;
    ProgressDialog progressDialog;
    public ApiRequest requester;
    /**
     * Maps operator number to own commission text. initViews creates it anew, and the commission
     * reply fills it. A key already present is not overwritten by a later entry.
     */
    HashMap<Integer, String> commissionMap;
    ScrollView scrollView;
    TextView noSlabText;
    LinearLayout op1Layout, op2Layout, op3Layout, op4Layout, op5Layout,mainLayout;
    double amounts[] = new double[5];
    /**
     * Set in onAttach only when the context is an Activity. The keyboard-hiding touch listener
     * reads it.
     */
    Activity activity;

    /**
     * Responses are routed by the tag passed as the last argument to sendRequest, so each case
     * label must match that tag exactly. Errors are logged and close the progress dialog.
     */
    private void createCallback() {
        callback = new ApiCallback() {
            @Override
            public void onError(String methodName, VolleyError error) {
                Log.d("createSlab", "Volley requester " + methodName);
                Log.d("createSlab", "Volley JSON postThat didn't work!" + error);
                // The dialog is not cancelable, so this dismissal keeps a failed request from
                // leaving the screen blocked.
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String methodName, String response, String tag) {
                Log.d("createSlab", "Volley requester " + methodName);
                Log.d("createSlab", "Volley JSON post" + response);
                switch (tag) {
                    case "GetCommissionPerOperator":
                        handleCommissionResponse(response);
                        break;
                    case "CreateSlab":
                        handleSlabResponse(response);
                        break;
                }

            }

        };

    }


    /**
     * Sends only the device parameters added by AppUtils.addDeviceParams. The reply is tagged
     * GetCommissionPerOperator, so the callback routes it to handleCommissionResponse.
     */
    private void fetchCommissions() {
        progressDialog.show();
        // A new ApiRequest is built for each call and bound to the current callback, so
        // createCallback must have run first.
        requester = new ApiRequest(callback, getContext());
        Log.e("createSlab", "callGetCommissionPerOperator Api Called");
        final HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> map = AppUtils.addDeviceParams(params, getContext());
        Log.e("callingURL", ApiUrls.GET_COMMISSION_PER_OPERATOR);
        Log.e("params", String.valueOf(map));
        requester.sendRequest("POSTCALL", ApiUrls.GET_COMMISSION_PER_OPERATOR, map, "GetCommissionPerOperator");
    }

    /**
     * Builds the create request from the slab name and the five entered commissions. A field that
     * ValidationUtils.isEmpty treats as empty is sent as "0".
     */
    private void createSlab() {
        progressDialog.show();
        requester = new ApiRequest(callback, getContext());
        Log.e("createSlab", "Create Slab Api Called");
        final HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> map = AppUtils.addDeviceParams(params, getContext());
        Log.e("callingURL", ApiUrls.CREATE_SLAB);
        Log.e("params", String.valueOf(map));
        // The parent id comes from the session, and the slab name is sent as typed, without
        // trimming.
        map.put("intParentID", session.getUserId());
        map.put("strPackageName", slabNameField.getText().toString());
        map.put("dblCommOP1", ValidationUtils.isEmpty(commissionFields[0].getText().toString()) ? "0" : commissionFields[0].getText().toString());
        map.put("dblCommOP2", ValidationUtils.isEmpty(commissionFields[1].getText().toString()) ? "0" : commissionFields[1].getText().toString());
        map.put("dblCommOP3", ValidationUtils.isEmpty(commissionFields[2].getText().toString()) ? "0" : commissionFields[2].getText().toString());
        map.put("dblCommOP4", ValidationUtils.isEmpty(commissionFields[3].getText().toString()) ? "0" : commissionFields[3].getText().toString());
        map.put("dblCommOP5", ValidationUtils.isEmpty(commissionFields[4].getText().toString()) ? "0" : commissionFields[4].getText().toString());
        // Target amounts, target rewards and target statuses are sent as "0" for all five
        // operators, so this screen never sets targets.
        map.put("dblTargetAmtOP1","0");
        map.put("dblTargetAmtOP2","0");
        map.put("dblTargetAmtOP3","0");
        map.put("dblTargetAmtOP4","0");
        map.put("dblTargetAmtOP5","0");
        map.put("dblTargetRewardOP1","0");
        map.put("dblTargetRewardOP2","0");
        map.put("dblTargetRewardOP3","0");
        map.put("dblTargetRewardOP4","0");
        map.put("dblTargetRewardOP5","0");
        map.put("intTarStatusOP1","0");
        map.put("intTarStatusOP2","0");
        map.put("intTarStatusOP3","0");
        map.put("intTarStatusOP4","0");
        map.put("intTarStatusOP5","0");

        // The reply is tagged CreateSlab and is routed to handleSlabResponse.
        requester.sendRequest("POSTCALL", ApiUrls.CREATE_SLAB, map, "CreateSlab");
    }

    /**
     * The touch listener below reads activity, which is only set once onAttach(Context) has
     * received an Activity.
     */
    private void initViews(View view) {

        // Because the dialog cannot be cancelled, each show() depends on a response or error
        // handler to dismiss it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        this.progressDialog.setMessage(getResources().getString(R.string.loading));
        session = new SessionManager(getContext());
        commissionMap = new HashMap<>();
        op1Layout = view.findViewById(R.id.llOp1);
        op2Layout = view.findViewById(R.id.llOp2);
        op3Layout = view.findViewById(R.id.llOp3);
        op4Layout = view.findViewById(R.id.llOp4);
        op5Layout = view.findViewById(R.id.llOp5);
        slabNameField = view.findViewById(R.id.edtSlabName);
        createCard = view.findViewById(R.id.cardCreate);
        createCard.setOnClickListener(this);
        cancelCard = view.findViewById(R.id.cardCancel);
        cancelCard.setOnClickListener(this);
        scrollView = view.findViewById(R.id.svlayout);
        noSlabText = view.findViewById(R.id.tvNoslab);
        mainLayout = view.findViewById(R.id.lay_main_layout);
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
                // Returning false lets the touch go on to other handlers after the keyboard is
                // hidden.
                return false;
            }
        });
        // For i = 2, num is 3, so the ids looked up are edtOperator3Commn and edtOperator3MyCommn.
        // Each entry field starts at "0".
        for (int i = 0; i < commissionFields.length; i++) {
            int num = i + 1;
            int id = getResources().getIdentifier("edtOperator" + num + "Commn", "id", getContext().getPackageName());
            commissionFields[i] = view.findViewById(id);
            id = getResources().getIdentifier("edtOperator" + num + "MyCommn", "id", getContext().getPackageName());
            myCommissionFields[i] = view.findViewById(id);
            commissionFields[i].setText("0");
        }
    }

    /**
     * AppUtils.parseXmlText gives the reply's text values. Blank values are dropped and the rest
     * are trimmed. The first kept value is compared with AppUtils.trueStatus, and the second is
     * the message shown in the toast.
     */
    private void handleSlabResponse(String response) {
        Log.e("response", response);
        progressDialog.dismiss();
        Toast toast;
        Log.e("Response", response);
        ArrayList<String> ResponseList = new ArrayList<String>();
        List<String> responseArray = AppUtils.parseXmlText(response);
        for (int i = 0; i < responseArray.size(); i++) {
            String key = responseArray.get(i).toString().trim();
            // Collapses runs of two or more whitespace characters into one space, so "Slab
            // created" becomes "Slab created".
            key = key.replaceAll("\\s{2,}", " ");
            if (key.length() > 0) {
                ResponseList.add(key);
            }
        }
        Log.e("ResponseList", String.valueOf(ResponseList));
        // On a true status the form is cleared before the success toast shows. Otherwise only an
        // error toast with the same second value appears.
        if (ResponseList.get(0).equals(AppUtils.trueStatus)) {
            clearFields();
            toast = StyledToast.success(getContext(), ResponseList.get(1));
        } else {
            toast = StyledToast.error(getContext(), ResponseList.get(1));
        }
        toast.show();
    }

    /**
     * The first non-blank text value of the reply is parsed as JSON. It holds an "error" object
     * whose "status" must be "1", and an "er_android_MySlab" array of operator commissions. If the
     * "error" object or the array is missing, the method returns without changing visibility. An
     * empty reply, a status other than "1" or an empty list hides the form and shows the no-slab
     * text.
     */
    private void handleCommissionResponse(String response) {
        Log.e("response", response);
        progressDialog.dismiss();
        Log.e("Response", response);
        ArrayList<String> ResponseList = new ArrayList<String>();
        List<String> responseArray = AppUtils.parseXmlText(response);
        for (int i = 0; i < responseArray.size(); i++) {
            String key = responseArray.get(i).toString().trim();
            key = key.replaceAll("\\s{2,}", " ");
            if (key.length() > 0) {
                ResponseList.add(key);
            }
        }
        Log.e("ResponseList", String.valueOf(ResponseList));
        try {
            if (ResponseList.size() > 0) {
                String commissionResponse = ResponseList.get(0).toString();
                JSONObject mainObj = new JSONObject(commissionResponse);
                JSONObject response_Obj = mainObj.optJSONObject("error");
                if(response_Obj==null)
                {
                    return;
                }
                String status_code = response_Obj.optString("status");
                if (status_code.equals("1")) {
                    JSONArray slabArray = mainObj.optJSONArray("er_android_MySlab");
                    if(slabArray==null)
                    {
                        return;
                    }
                    // The TypeToken keeps the generic element type, so Gson maps each array
                    // element to a SlabCommission.
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<SlabCommission>>() {
                    }.getType();
                     ArrayList<SlabCommission> slabCommissions = gson
                            .fromJson(slabArray.toString(), type);
                     // Only operator ids found in the session's available list are accepted into
                     // commissionMap below.
                     ArrayList<String> availableOperators = session.getOperatorsAvailable();
                    if (slabCommissions.size() > 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        noSlabText.setVisibility(View.GONE);
                        for (int j = 0; j < slabCommissions.size(); j++) {

                            // An operator is kept only if its id is non-empty and in the session's
                            // available list. The id must parse as an integer, and it becomes the
                            // map key that decides the row below. The user's own commission comes
                            // first; a Mega-Slab reply's later (downline) entries do not replace it.
                            if(availableOperators!=null && availableOperators.contains(slabCommissions.get(j).getOperatorId())&&!ValidationUtils.isEmpty(slabCommissions.get(j).getOperatorId())&&!commissionMap.containsKey(Integer.parseInt(slabCommissions.get(j).getOperatorId()))) {
                                commissionMap.put(Integer.parseInt(slabCommissions.get(j).getOperatorId()), slabCommissions.get(j).getCommission());
                            }
                        }
                        // Each of rows 1 to 5 shows the own commission with "%" when the map has a
                        // non-empty value, and is hidden otherwise. For example, a map {1:"2.5",
                        // 3:"1"} fills rows 1 and 3 as "2.5%" and "1%" and hides rows 2, 4 and 5.
                        if (!ValidationUtils.isEmpty(commissionMap.get(1))) {

                            myCommissionFields[0].setText(commissionMap.get(1) + "%");

                        } else {
                            op1Layout.setVisibility(View.GONE);
                        }
                        if (!ValidationUtils.isEmpty(commissionMap.get(2))) {

                            myCommissionFields[1].setText(commissionMap.get(2) + "%");

                        } else {
                            op2Layout.setVisibility(View.GONE);
                        }
                        if (!ValidationUtils.isEmpty(commissionMap.get(3))) {

                            myCommissionFields[2].setText(commissionMap.get(3) + "%");

                        } else {
                            op3Layout.setVisibility(View.GONE);
                        }
                        if (!ValidationUtils.isEmpty(commissionMap.get(4))) {

                            myCommissionFields[3].setText(commissionMap.get(4) + "%");

                        } else {
                            op4Layout.setVisibility(View.GONE);
                        }
                        if (!ValidationUtils.isEmpty(commissionMap.get(5))) {

                            myCommissionFields[4].setText(commissionMap.get(5) + "%");

                        } else {
                            op5Layout.setVisibility(View.GONE);
                        }

                    }else{
                        scrollView.setVisibility(View.GONE);
                        noSlabText.setVisibility(View.VISIBLE);
                    }
                } else {
                    scrollView.setVisibility(View.GONE);
                    noSlabText.setVisibility(View.VISIBLE);
                }

            }else{
                scrollView.setVisibility(View.GONE);
                noSlabText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("test", "createSlab");
        // Inflating with a null parent means the root's XML layout parameters are not resolved
        // against a container.
        View view = inflater.inflate(R.layout.create_slab_fragment, null);
        this.createCallback();
        this.initViews(view);
        this.fetchCommissions();
        return view;
    }
    /**
     * Empties the name and entry fields but leaves the own-commission text and row visibility
     * unchanged. Entries become "" here, not the "0" that initViews sets, and createSlab sends
     * them as "0" anyway.
     */
    public void clearFields() {
        slabNameField.setText("");
        for (int i = 0; i < commissionFields.length; i++) {
            commissionFields[i].setText("");
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The Activity reference is kept only when the host is an Activity. Otherwise activity
        // stays null.
        if (context instanceof Activity){
            this.activity = (Activity) context;}
    }

    // edt1 holds the own commission with a trailing "%", edt2 the entered commission
    public boolean isCommissionValid(EditText edt1, EditText edt2) {
        boolean isValid = true;
        String oper1 = edt1.getText().toString();
        int length = edt1.length();
        // For "2.5%", the length is 4, so substring(0, 3) gives "2.5" and ownCommission is 2.5.
        double ownCommission = Double.parseDouble(oper1.substring(0, length - 1));
        // An empty entry counts as 0, which passes. Entry text that does not parse becomes NaN.
        double enteredCommission = 0.0;
        if (edt2.length() > 0) {
            try {
                enteredCommission = Double.parseDouble(edt2.getText().toString());
            } catch (NumberFormatException e) {
                enteredCommission = Double.NaN;
            }
        }
        // The comparisons are negated so that NaN fails, since every comparison with NaN is false.
        // With an own commission of 2.5, entries 2.5 and 0 pass, while 3 and -1 fail.
        if (!(enteredCommission <= ownCommission) || !(enteredCommission >= 0.0)) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Checks only operators with a non-empty own commission in commissionMap, which are the rows
     * left visible. All five are checked without stopping early, so every bad field gets its error
     * mark in one pass.
     */
    public boolean validateCommissions() {
        boolean isCommnsValid = true;
        if (!ValidationUtils.isEmpty(commissionMap.get(1))) {
            if (!isCommissionValid(myCommissionFields[0], commissionFields[0])) {
                isCommnsValid = false;
                commissionFields[0].setError(getString(R.string.invalid_commision));
            }
        }
        if (!ValidationUtils.isEmpty(commissionMap.get(2))) {
            if (!isCommissionValid(myCommissionFields[1], commissionFields[1])) {
                isCommnsValid = false;
                commissionFields[1].setError(getString(R.string.invalid_commision));
            }
        }
        if (!ValidationUtils.isEmpty(commissionMap.get(3))) {
            if (!isCommissionValid(myCommissionFields[2], commissionFields[2])) {
                isCommnsValid = false;
                commissionFields[2].setError(getString(R.string.invalid_commision));
            }
        }
        if (!ValidationUtils.isEmpty(commissionMap.get(4))) {
            if (!isCommissionValid(myCommissionFields[3], commissionFields[3])) {
                isCommnsValid = false;
                commissionFields[3].setError(getString(R.string.invalid_commision));
            }
        }
        if (!ValidationUtils.isEmpty(commissionMap.get(5))) {
            if (!isCommissionValid(myCommissionFields[4], commissionFields[4])) {
                isCommnsValid = false;
                commissionFields[4].setError(getString(R.string.invalid_commision));
            }
        }
        return isCommnsValid;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel only resets the form. It sends no request.
            case R.id.cardCancel: {
              clearFields();
            }
            break;
            case R.id.cardCreate: {
                // An empty name is flagged before any commission is checked. createSlab runs only
                // when the name is present and every checked commission passes.
                if(slabNameField.length()>0){
                    if (validateCommissions()) {
                        createSlab();
                    }
                }else{
                    slabNameField.setError(getString(R.string.invalid_slab));
                }
            }
            break;
        }

    }
}
