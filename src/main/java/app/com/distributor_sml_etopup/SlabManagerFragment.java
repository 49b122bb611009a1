/*
 * Lets the signed-in user view and edit the commission each operator gets under a chosen slab.
 * Calls run as a chain: onCreateView builds the shared listener and asks for the active operators.
 * That reply fills TopupOperatorList and always starts the slab list request. The slab list fills
 * the spinner, and choosing a slab requests its details, which fill up to five commission rows.
 * Tapping a row's image sends that row's value through submitCommission and updateSlab. Each
 * request reports to one listener that routes replies by tag, and each fetch shows the shared
 * progress dialog that the reply handlers dismiss.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.com.distributor_sml_etopup.adapter.SpinnerAdapter;
import app.com.distributor_sml_etopup.model.DropdownItem;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import app.com.distributor_sml_etopup.util.ValidationUtils;

public class SlabManagerFragment extends androidx.fragment.app.Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Set in onAttach only when the context is an Activity; handleDropdownResponse passes it to
     * the spinner adapter.
     */
    Activity activity;

    /**
     * One row container per operator. handleSlabDetailsResponse shows every row, then hides each
     * row the selected slab has no commission for.
     */
    LinearLayout llOperator1, llOperator2, llOperator3, llOperator4, llOperator5;

    /**
     * The three arrays are indexed by row, and index i belongs to operator id i + 1. For example,
     * index 2 holds the image, field and slab id for operator "3".
     */
    ImageView[] imgOperatorList = new ImageView[5];
    EditText[] edtOperatorCommissionlist = new EditText[5];
    /**
     * Every entry gets the same parsed selectedSlabId once details load. The values stay 0 until a
     * slab id parses as a number.
     */
    int[] slabIdList = new int[5];
    SessionManager session;
    Spinner spnSlab;
    TextView tvNoslab;
    ScrollView svlayout;
    ProgressDialog progressDialog;
    /**
     * Built by handleDropdownResponse in spinner order, so a spinner position indexes this list
     * directly in onItemSelected.
     */
    ArrayList<DropdownItem> slabs;
    /**
     * Ids "1" to "5" of the operators the server reports as active. onClick sends a row's
     * commission only if its id is in this list.
     */
    ArrayList<String> TopupOperatorList;
    /**
     * Maps an operator id (1 to 5) to the commission text of the current slab. It is created in
     * bindViews and cleared before each slab's details are parsed.
     */
    private HashMap<Integer, String> hMap;
    private String selectedSlabId = "";
    /**
     * Built once by initListener and handed to every ApiRequest. It must exist before the first
     * fetch in onCreateView runs.
     */
    ApiCallback listener = null;
    /**
     * Replaced by a new instance on each call, so only the latest request object is kept here.
     */
    public ApiRequest requester;

    /**
     * This Method will Initilise the interactions with Service response
     **/
    private void initListener() {
        // All four request types share this callback, so the reply handler is chosen by the tag
        // and not by the request object.
        listener = new ApiCallback() {
            @Override
            public void onError(String requestType, com.android.volley.VolleyError volleyError) {
                Log.d("slabManager", "Volley requester " + requestType);
                Log.d("slabManager", "Volley JSON postThat didn't work!" + volleyError);
                // The guard keeps a dialog that is already closed from being dismissed again.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onResponse(String requestType, String response, String tag) {
                Log.d("slabManager", "Volley requester " + requestType);
                Log.d("slabManager", "Volley JSON post" + response);

                // tag is the last argument given to sendRequest in each fetch method. A tag
                // not listed here is ignored, and onError closes the progress dialog.
                switch (tag) {
                    case "GetSlabDetails":
                        handleSlabDetailsResponse(response);
                        break;

                    case "GetSlabDropdown":
                        handleDropdownResponse(response);
                        break;

                    case "UpdateSlab":
                        handleUpdateResponse(response);
                        break;

                    case "availableoperator":
                        handleOperatorsResponse(response);
                        break;
                }
            }
        };
    }

    /**
     * This method will call the commission updation API.
     *
     * @param slabId        selected slab id
     * @param commission    selected commission percentage
     * @param operatorId id of the selected operator
     */
    private void updateSlab(String slabId, String commission, String operatorId) {
        // No check is made on whether the dialog is already showing; handleUpdateResponse
        // dismisses it.
        progressDialog.show();
        requester = new ApiRequest(listener, getContext());
        Log.e("slabManager", "Slab details Api Called");

        // The device fields come from AppUtils.addDeviceParams, and the slab fields are added on
        // top. The operator id is the row number, "1" to "5", taken from onClick.
        HashMap<String, String> params = AppUtils.addDeviceParams(new HashMap<String, String>(), getContext());
        params.put("intSlabID", slabId);
        params.put("intResellerID", session.getUserId());
        params.put("intOperatorID", operatorId);
        params.put("dblComm", commission);
        // Only the commission is editable here, so the target, target status and reward fields are
        // always sent as "0".
        params.put("dblTraget", "0");
        params.put("intTragetstatus", "0");
        params.put("dblRewards", "0");

        Log.e("callingURL", ApiUrls.UPDATE_SLAB_URL);
        Log.e("params", String.valueOf(params));
        requester.sendRequest("POSTCALL", ApiUrls.UPDATE_SLAB_URL, params, "UpdateSlab");
    }

    /**
     * This method will call the operator listing API.
     */
    private void fetchAvailableOperators() {

        // The dialog is shown only when it is not already up. handleOperatorsResponse dismisses it
        // before the next fetch shows it again.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        requester = new ApiRequest(listener, getContext());
        Log.e("slabManager", "TopUp Api Called");

        // These parameters are built by hand instead of through addDeviceParams. They ask for the
        // first page of 15 results with an empty search, and the designation is sent in three
        // fields.
        Map<String, String> params = new HashMap<>();
        params.put("strUserName", session.getUsername());
        params.put("intUserID", session.getUserId());
        params.put("strSearch", "");
        params.put("intPage", "1");
        params.put("PageSize", "15");
        params.put("strIPAddress", AppUtils.getIpAddress());
        params.put("intDesignationType", session.getDesignation());
        params.put("strMacAddress", AppUtils.getMacAddress(getContext()));
        params.put("strOSDetails", AppUtils.getOsDetails());
        params.put("strIMEINo", AppUtils.getImei(getContext()));
        params.put("strGcmID", AppUtils.getGcmId(getContext()));
        params.put("strAPPVersion", AppUtils.getAppVersion(getContext()));
        params.put("intSource", session.getDesignation());
        params.put("intCreatedByType", session.getDesignation());
        Log.e("params", String.valueOf(params));
        requester.sendRequest("POSTCALL", ApiUrls.AVAILABLE_OPERATOR_URL, params, "availableoperator");
    }

    /**
     * This method will call the slab listing API.
     */
    private void fetchSlabDropdown() {

        // This runs right after handleOperatorsResponse has dismissed the dialog, so the dialog is
        // shown again for the slab list request.
        progressDialog.show();
        requester = new ApiRequest(listener, getContext());
        Log.e("slabManager", "Slab dropdown  Api Called");

        HashMap<String, String> params = AppUtils.addDeviceParams(new HashMap<String, String>(), getContext());
        params.put("reseller_id", session.getUserId());

        Log.e("callingURL", ApiUrls.SLAB_DROPDOWN_URL);
        Log.e("params", String.valueOf(params));
        requester.sendRequest("POSTCALL", ApiUrls.SLAB_DROPDOWN_URL, params, "GetSlabDropdown");
    }

    /**
     * This  method binds the layout views to fields.
     *
     * @param view View
     */
    private void bindViews(View view) {
        // hMap must exist before any slab details reply arrives, because handleSlabDetailsResponse
        // clears it without a null check.
        hMap = new HashMap<>();
        // View ids are looked up by name, for example "imgOperatorCommn3" and "edtOperator3Commn"
        // for i = 2. The layout must define all five of each, or findViewById returns null and
        // setOnClickListener throws.
        for (int i = 0; i < 5; i++) {

            final int imgId = getResources().getIdentifier("imgOperatorCommn" + (i + 1), "id", getContext().getPackageName());
            imgOperatorList[i] = view.findViewById(imgId);
            imgOperatorList[i].setOnClickListener(this);

            final int edtId = getResources().getIdentifier("edtOperator" + (i + 1) + "Commn", "id", getContext().getPackageName());
            edtOperatorCommissionlist[i] = view.findViewById(edtId);
        }
        llOperator1 = view.findViewById(R.id.llOp1);
        llOperator2 = view.findViewById(R.id.llOp2);
        llOperator3 = view.findViewById(R.id.llOp3);
        llOperator4 = view.findViewById(R.id.llOp4);
        llOperator5 = view.findViewById(R.id.llOp5);

        spnSlab = view.findViewById(R.id.spnSlabsList);
        svlayout = view.findViewById(R.id.svlayout);
        tvNoslab = view.findViewById(R.id.tvNoslab);
        // Choosing a slab calls onItemSelected, which starts the details request.
        spnSlab.setOnItemSelectedListener(this);
    }

    /**
     * This method will update the UI based on availble operators
     *
     * @param response API Response
     */
    private void handleOperatorsResponse(String response) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // The list is emptied before parsing. A failed status or a short reply therefore leaves no
        // operator active, and every row is then refused in onClick.
        try {
            if (TopupOperatorList.size() > 0)
                TopupOperatorList.clear();

            Log.e("Response", response);
            ArrayList<String> dataList = new ArrayList<>();
            // Each parsed value is trimmed, and runs of two or more spaces are collapsed. Empty
            // values are dropped, so the positions below count only non-empty entries; for example
            // "  a   b " becomes "a b".
            ArrayList<String> valueList = AppUtils.parseXmlText(response);

            for (int i = 0; i < valueList.size(); i++) {
                String res = valueList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (res.length() > 0)
                    dataList.add(res);
            }
            Log.e("ResponseList operator", String.valueOf(dataList));

            // Entry 0 is the status, and entries 1 to 5 are flags for operators 1 to 5. For
            // example, [status, "1", "0", "1", "0", "0"] leaves ["1", "3"] and saves that list to
            // the session.
            if (dataList.get(0).equalsIgnoreCase(AppUtils.trueStatus)) {
                if (dataList.size() >= 6) {
                    if (dataList.get(1).equalsIgnoreCase("1"))
                        TopupOperatorList.add("1");

                    if (dataList.get(2).equalsIgnoreCase("1"))
                        TopupOperatorList.add("2");

                    if (dataList.get(3).equalsIgnoreCase("1"))
                        TopupOperatorList.add("3");

                    if (dataList.get(4).equalsIgnoreCase("1"))
                        TopupOperatorList.add("4");

                    if (dataList.get(5).equalsIgnoreCase("1"))
                        TopupOperatorList.add("5");

                    session.saveOperators(TopupOperatorList);

                }
            }

        } catch (NullPointerException ignored) {
            ignored.printStackTrace();
        } catch (IndexOutOfBoundsException ignored) {
            ignored.printStackTrace();
        }
        // With no active operator, all five commission fields are made read-only.
        if (TopupOperatorList.size() <= 0) {
            edtOperatorCommissionlist[0].setEnabled(false);
            edtOperatorCommissionlist[1].setEnabled(false);
            edtOperatorCommissionlist[2].setEnabled(false);
            edtOperatorCommissionlist[3].setEnabled(false);
            edtOperatorCommissionlist[4].setEnabled(false);
        }
        // This is called on every path, so the slab list loads whatever the operator reply was.
        fetchSlabDropdown();
    }

    /**
     * This method will handle the Commission Updation API response
     *
     * @param response API response
     */
    private void handleUpdateResponse(String response) {

        try {
            progressDialog.dismiss();
            Log.e("Response", response);
            ArrayList<String> dataList = new ArrayList<>();
            ArrayList<String> valueList = AppUtils.parseXmlText(response);

            for (int i = 0; i < valueList.size(); i++) {
                String res = valueList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (res.length() > 0)
                    dataList.add(res);
            }
            Log.e("ResponseList", String.valueOf(dataList));
            // The first non-empty parsed value is shown to the user as the result message,
            // whatever the status.
            Toast.makeText(getContext(), dataList.get(0), Toast.LENGTH_SHORT).show();

        } catch (NullPointerException ignored) {
            ignored.printStackTrace();
        } catch (IndexOutOfBoundsException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * This Method will handle the slab dropdown API response and fill the
     * slab spinner, or show the empty view when the response status is invalid
     *
     * @param response API response
     */
    private void handleDropdownResponse(String response) {

        try {
            progressDialog.dismiss();
            Log.e("Response DropDown", response);
            ArrayList<String> dataList = new ArrayList<>();
            ArrayList<String> valueList = AppUtils.parseXmlText(response);

            for (int i = 0; i < valueList.size(); i++) {
                String res = valueList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (res.length() > 0)
                    dataList.add(res);
            }
            Log.e("ResponseListttt", String.valueOf(dataList));

            // After the status, values come in pairs, each pair making one DropdownItem. For
            // example, [status, "7", "x", "9", "y"] gives two slabs.
            if (dataList.get(0).equals(AppUtils.trueStatus)) {
                Log.e("size", String.valueOf(dataList.size()));
                slabs = new ArrayList<>();

                // An odd count after the status makes get(i + 1) throw. The exception is caught
                // below, and the spinner keeps its old adapter.
                for (int i = 1; i < dataList.size(); i += 2) {
                    slabs.add(new DropdownItem(dataList.get(i), dataList.get(i + 1)));
                }
                svlayout.setVisibility(View.VISIBLE);
                tvNoslab.setVisibility(View.GONE);
                SpinnerAdapter adapter = new SpinnerAdapter(activity,
                        R.layout.spin_item, R.id.txt_name, slabs);
                spnSlab.setAdapter(adapter);
            } else {
                svlayout.setVisibility(View.GONE);
                tvNoslab.setVisibility(View.VISIBLE);
            }

        } catch (NullPointerException ignored) {
            ignored.printStackTrace();
        } catch (IndexOutOfBoundsException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * This Method will handle the response of
     * Slab Details
     *
     * @param response API Response
     */
    private void handleSlabDetailsResponse(String response) {
        try {
            progressDialog.dismiss();
            Log.e("Response", response);
            ArrayList<String> dataList = new ArrayList<>();
            ArrayList<String> valueList = AppUtils.parseXmlText(response);

            for (int i = 0; i < valueList.size(); i++) {
                String res = valueList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (res.length() > 0)
                    dataList.add(res);
            }
            Log.e("ResponseList", String.valueOf(dataList));
            // The reply holds up to five records of five values each, starting at index 1. In each
            // record, the second value is the operator id and the third is its commission. The
            // loop acts only at i = 1, 6, 11, 16 and 21, and only if the list is long enough to
            // hold that record.
            if (dataList.get(0).equals(AppUtils.trueStatus)) {
                hMap.clear();
                for (int i = 1; i <= dataList.size(); i++) {
                    if (i == 1) {
                        // For example, [status, a, "3", "2.5", b, c] has size 6, so hMap becomes
                        // {3: "2.5"}. An id outside 1 to 5 is not stored, and a later record with
                        // the same id overwrites an earlier one.
                        if (dataList.size() > 5) {
                            if (dataList.get(2).equals("1"))
                                hMap.put(1, dataList.get(3));

                            if (dataList.get(2).equals("2"))
                                hMap.put(2, dataList.get(3));

                            if (dataList.get(2).equals("3"))
                                hMap.put(3, dataList.get(3));

                            if (dataList.get(2).equals("4"))
                                hMap.put(4, dataList.get(3));

                            if (dataList.get(2).equals("5"))
                                hMap.put(5, dataList.get(3));
                        }
                    }
                    if (i == 6) {
                        if (dataList.size() > 10) {
                            if (dataList.get(7).equals("1"))
                                hMap.put(1, dataList.get(8));

                            if (dataList.get(7).equals("2"))
                                hMap.put(2, dataList.get(8));

                            if (dataList.get(7).equals("3"))
                                hMap.put(3, dataList.get(8));

                            if (dataList.get(7).equals("4"))
                                hMap.put(4, dataList.get(8));

                            if (dataList.get(7).equals("5"))
                                hMap.put(5, dataList.get(8));
                        }
                    }
                    if (i == 11) {
                        if (dataList.size() > 15) {
                            if (dataList.get(12).equals("1"))
                                hMap.put(1, dataList.get(13));

                            if (dataList.get(12).equals("2"))
                                hMap.put(2, dataList.get(13));

                            if (dataList.get(12).equals("3"))
                                hMap.put(3, dataList.get(13));

                            if (dataList.get(12).equals("4"))
                                hMap.put(4, dataList.get(13));

                            if (dataList.get(12).equals("5"))
                                hMap.put(5, dataList.get(13));
                        }
                    }
                    if (i == 16) {
                        if (dataList.size() > 20) {
                            if (dataList.get(17).equals("1"))
                                hMap.put(1, dataList.get(18));

                            if (dataList.get(17).equals("2"))
                                hMap.put(2, dataList.get(18));

                            if (dataList.get(17).equals("3"))
                                hMap.put(3, dataList.get(18));

                            if (dataList.get(17).equals("4"))
                                hMap.put(4, dataList.get(18));

                            if (dataList.get(17).equals("5"))
                                hMap.put(5, dataList.get(18));
                        }
                    }
                    if (i == 21) {
                        if (dataList.size() > 25) {
                            if (dataList.get(22).equals("1"))
                                hMap.put(1, dataList.get(23));

                            if (dataList.get(22).equals("2"))
                                hMap.put(2, dataList.get(23));

                            if (dataList.get(22).equals("3"))
                                hMap.put(3, dataList.get(23));

                            if (dataList.get(22).equals("4"))
                                hMap.put(4, dataList.get(23));

                            if (dataList.get(22).equals("5"))
                                hMap.put(5, dataList.get(23));
                        }
                    }
                }

                // Commissions are shown with a trailing "%". submitCommission strips every "%"
                // before sending, so "2.5%" goes out as "2.5". hMap is cleared above and the rows
                // shown again, so nothing from an earlier slab stays.
                llOperator1.setVisibility(View.VISIBLE);
                llOperator2.setVisibility(View.VISIBLE);
                llOperator3.setVisibility(View.VISIBLE);
                llOperator4.setVisibility(View.VISIBLE);
                llOperator5.setVisibility(View.VISIBLE);
                // A row is filled only when hMap holds a non-empty commission for its operator.
                // Otherwise the row is hidden and its field keeps its earlier text.
                if (!ValidationUtils.isEmpty(hMap.get(1))) {
                    edtOperatorCommissionlist[0].setText(hMap.get(1) + "%");

                } else {
                    llOperator1.setVisibility(View.GONE);
                }

                if (!ValidationUtils.isEmpty(hMap.get(2)))
                    edtOperatorCommissionlist[1].setText(hMap.get(2) + "%");

                else
                    llOperator2.setVisibility(View.GONE);

                if (!ValidationUtils.isEmpty(hMap.get(3)))
                    edtOperatorCommissionlist[2].setText(hMap.get(3) + "%");

                else
                    llOperator3.setVisibility(View.GONE);

                if (!ValidationUtils.isEmpty(hMap.get(4)))
                    edtOperatorCommissionlist[3].setText(hMap.get(4) + "%");

                else
                    llOperator4.setVisibility(View.GONE);

                if (!ValidationUtils.isEmpty(hMap.get(5)))
                    edtOperatorCommissionlist[4].setText(hMap.get(5) + "%");

                else
                    llOperator5.setVisibility(View.GONE);

                // Every row is updated against the one selected slab. If selectedSlabId is not
                // numeric, the exception is printed and the earlier ids stay.
                try {
                    slabIdList[0] = Integer.parseInt(selectedSlabId);
                    slabIdList[1] = Integer.parseInt(selectedSlabId);
                    slabIdList[2] = Integer.parseInt(selectedSlabId);
                    slabIdList[3] = Integer.parseInt(selectedSlabId);
                    slabIdList[4] = Integer.parseInt(selectedSlabId);
                } catch (NumberFormatException | NullPointerException ignored) {
                    ignored.printStackTrace();
                }
            } else {
                // On a failed status, entry 1 is shown as the error. If the reply held only a
                // status, get(1) throws, and the exception is caught silently.
                styled.toast.lib.StyledToast.error(getContext(), dataList.get(1)).show();
            }
        } catch (NullPointerException ignored) {
            ignored.printStackTrace();
        } catch (IndexOutOfBoundsException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * This method will call the API of slab details
     *
     * @param slabId id of the slab
     */
    private void fetchSlabDetails(String slabId) {
        // The dialog is dismissed by handleSlabDetailsResponse.
        progressDialog.show();
        requester = new ApiRequest(listener, getContext());
        Log.e("slabManager", "Slab details Api Called");

        HashMap<String, String> params = AppUtils.addDeviceParams(new HashMap<String, String>(), getContext());
        params.put("intParentID", session.getUserId());
        // The value comes from selectedSlabId, which onItemSelected sets just before calling here.
        params.put("intSlabID", slabId);

        Log.e("callingURL", ApiUrls.SLAB_DETAILS_URL);
        Log.e("params", String.valueOf(params));
        requester.sendRequest("POSTCALL", ApiUrls.SLAB_DETAILS_URL, params, "GetSlabDetails");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("test", "slabManager");
        // The order below matters: the session, operator list and dialog must exist before
        // fetchAvailableOperators uses them, and initListener must run first so the request gets a
        // non-null listener.
        View rootView = inflater.inflate(R.layout.slab_manager_fragment, null);
        session = new SessionManager(getContext());
        TopupOperatorList = new ArrayList<>();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // The dialog cannot be dismissed by the user, so it closes only when a reply handler or
        // onError dismisses it.
        progressDialog.setCancelable(false);
        initListener();
        fetchAvailableOperators();

        // Views are bound after the first request is sent. The reply handler uses the commission
        // fields, and slab details use hMap, both of which bindViews sets up.
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * This method will check that a commission is entered
     * and call the commission updation api by passing parameters
     *
     * @param commision Selected Commission
     * @param slabId    Selected slab id
     * @param operatorId  id of the selected Operator
     */
    public void submitCommission(EditText commision, String slabId, String operatorId) {
        // An empty field gets an error message and sends nothing. Otherwise every "%" is removed
        // before sending, so "2.5%" goes out as "2.5".
        if (commision.getText().length() > 0) {
            String com = commision.getText().toString().replaceAll("%", "").trim();
            updateSlab(slabId, com, operatorId);
        } else
            commision.setError(getString(R.string.invalid_commision));
    }

    @Override
    public void onClick(View view) {
        // Each image maps to the row and operator of the same number, and the slab id is turned
        // into text before it is sent. For example, image 2 sends edtOperatorCommissionlist[1]
        // with operator "2".
        switch (view.getId()) {
            case R.id.imgOperatorCommn1:
                // A row's submit works only for an active operator; any other row shows the
                // deactivated message instead.
                if (TopupOperatorList.contains("1")) {
                    submitCommission(edtOperatorCommissionlist[0], "" + slabIdList[0], "1");
                }
                else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.operator_deactivated), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgOperatorCommn2:
                if (TopupOperatorList.contains("2"))
                    submitCommission(edtOperatorCommissionlist[1], "" + slabIdList[1], "2");

                else
                    Toast.makeText(getActivity(), getActivity().getString(R.string.operator_deactivated), Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgOperatorCommn3:
                if (TopupOperatorList.contains("3"))
                    submitCommission(edtOperatorCommissionlist[2], "" + slabIdList[2], "3");

                else
                    Toast.makeText(getActivity(), getActivity().getString(R.string.operator_deactivated), Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgOperatorCommn4:
                if (TopupOperatorList.contains("4"))
                    submitCommission(edtOperatorCommissionlist[3], "" + slabIdList[3], "4");

                else
                    Toast.makeText(getActivity(), getActivity().getString(R.string.operator_deactivated), Toast.LENGTH_SHORT).show();
                break;
            case R.id.imgOperatorCommn5:
                if (TopupOperatorList.contains("5"))
                    submitCommission(edtOperatorCommissionlist[4], "" + slabIdList[4], "5");

                else
                    Toast.makeText(getActivity(), getActivity().getString(R.string.operator_deactivated), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Selections made before the slab list loads are ignored. Otherwise the chosen position
        // indexes slabs, and its id starts the details request.
        if (slabs != null && slabs.size() > 0) {
            selectedSlabId = slabs.get(i).getId();
            fetchSlabDetails(selectedSlabId);
        }
    }

    /**
     * Nothing is reset here, so the rows of the last loaded slab stay on screen.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
