/*
 * Lets the user choose and save default slabs for sub-distributors and for retailers. When the
 * view is created it fetches the current defaults. That reply then starts the slab list request,
 * so the list can preselect the stored ids. The two static fields carry the default ids between
 * those replies. The list reply fills slabItems, which both spinners share and the save taps read.
 * All three requests send their replies through one callback that dispatches by tag.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import styled.toast.lib.StyledToast;
import app.com.distributor_sml_etopup.adapter.SlabSpinnerAdapter;
import app.com.distributor_sml_etopup.model.DropdownItem;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;

public class DefaultSlabFragment extends Fragment implements View.OnClickListener {
    public ApiRequest apiRequest;
    Spinner subDistSpinner, retailerSpinner;
    ImageView subDistImage, retailerImage;
    SessionManager session;
    ProgressDialog progressDialog;
    ApiCallback callback = null;
    Activity activity;
    /**
     * Null until a list reply arrives, and empty if that reply's status is not true. onClick
     * checks it before indexing.
     */
    ArrayList<DropdownItem> slabItems;
    /**
     * Kept from onAttach. fetchSlabDropdown uses it, while the other requests call getContext().
     */
    Context context;
    /**
     * Static, so the values outlive any one instance of this fragment. They stay "0" until a
     * default-slab reply with a true status sets them.
     */
    public static String defaultSubDistSlab = "0";
    public static String defaultRetailerSlab = "0";


    /**
     * Replies are dispatched by the tag passed to sendRequest, and a tag with no case is ignored.
     * Errors only log and dismiss the progress dialog.
     */
    private void createCallback() {
        callback = new ApiCallback() {
            @Override
            public void onError(String methodName, VolleyError error) {
                Log.d("DefaultSlab", "Volley requester " + methodName);
                Log.d("DefaultSlab", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String methodName, String response, String tag) {
                Log.d("DefaultSlab", "Volley requester " + methodName);
                Log.d("DefaultSlab", "Volley JSON post" + response);

                switch (tag) {
                    case "GetSlabDropdown":
                        handleDropdownResponse(response);
                        break;
                    case "SetDefaultSlabs":
                        handleSetSlabsResponse(response);
                        break;
                    case "GetDefaultSlab":
                        handleDefaultSlabResponse(response);
                        break;
                }

            }

        };

    }

    /**
     * Posts the reseller id, the user type designation and the chosen slab id. The reply is tagged
     * SetDefaultSlabs and goes to handleSetSlabsResponse.
     */
    private void saveDefaultSlabs(String userType, String slabId) {
        progressDialog.show();
        apiRequest = new ApiRequest(callback, getContext());
        Log.e("DefaultSlab", "Slab dropdown  Api Called");
        final HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> map = AppUtils.addDeviceParams(params, getContext());
        map.put("intResellerID", session.getUserId());
        map.put("intUserType", userType);
        map.put("intNewSlabId", slabId);
        Log.e("callingURL", ApiUrls.SET_DEFAULT_SLABS);
        Log.e("params", String.valueOf(map));
        apiRequest.sendRequest("POSTCALL", ApiUrls.SET_DEFAULT_SLABS, map, "SetDefaultSlabs");
    }

    /**
     * Requests the list of slabs for this reseller. It is called from handleDefaultSlabResponse,
     * so the default ids are already set when the list is matched against them.
     */
    private void fetchSlabDropdown() {
        progressDialog.show();
        apiRequest = new ApiRequest(callback, context);
        Log.e("DefaultSlab", "Slab dropdown  Api Called");
        final HashMap<String, String> params = new HashMap<String, String>();
        HashMap<String, String> map = AppUtils.addDeviceParams(params, context);
        map.put("reseller_id", session.getUserId());
        Log.e("callingURL", ApiUrls.SLAB_DROPDOWN_URL);
        Log.e("params", String.valueOf(map));
        apiRequest.sendRequest("POSTCALL", ApiUrls.SLAB_DROPDOWN_URL, map, "GetSlabDropdown");
    }

    /**
     * Sends without showing the progress dialog. Its reply starts the list request, which does
     * show it.
     */
    private void fetchDefaultSlab() {

        final HashMap<String, String> params = new HashMap<String, String>();
        apiRequest = new ApiRequest(callback, getContext());
        HashMap<String, String> map = AppUtils.addDeviceParams(params, getContext());
        map.put("intResellerID", session.getUserId());
        Log.e("callingURL", ApiUrls.GET_DEFAULT_SLAB);
        Log.e("params", String.valueOf(map));
        apiRequest.sendRequest("POSTCALL", ApiUrls.GET_DEFAULT_SLAB, map, "GetDefaultSlab");
    }


    private void initViews(View view) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        session = new SessionManager(getContext());
        subDistImage = view.findViewById(R.id.imgSetSlabSubDist);
        subDistImage.setOnClickListener(this);
        retailerImage = view.findViewById(R.id.imgSetSlabRetailer);
        retailerImage.setOnClickListener(this);
        subDistSpinner = view.findViewById(R.id.spnSubDistSlabList);
        retailerSpinner = view.findViewById(R.id.spnRetailerSlabList);
    }

    /**
     * Reads the non-blank text values by position: index 0 is the status, index 6 is taken as the
     * sub-distributor default id and index 9 as the retailer default id. A shorter list throws and
     * is caught below, which also skips the list request.
     */
    private void handleDefaultSlabResponse(String response) {
        try {
            Log.e("response", response);
            ArrayList<String> ResponseList = new ArrayList<String>();
            this.progressDialog.dismiss();
            List<String> responseArray = AppUtils.parseXmlText(response);
            for (int i = 0; i < responseArray.size(); i++) {
                String key = responseArray.get(i).toString().trim();
                key = key.replaceAll("\\s{2,}", " ");
                if (key.length() > 0) {
                    ResponseList.add(key);
                }
            }
            Log.e("Default Slabs", String.valueOf(ResponseList));
            if (ResponseList.get(0).equals(AppUtils.trueStatus)) {
                defaultSubDistSlab = ResponseList.get(6);
                defaultRetailerSlab = ResponseList.get(9);
            }
            Log.e("test", defaultSubDistSlab + " " + defaultRetailerSlab);
            // The list is requested whatever the status was, so after a failed status the earlier
            // defaults, or "0", are used for preselection.
            fetchSlabDropdown();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the first non-blank text value of the reply in a short toast. No status check is made.
     */
    private void handleSetSlabsResponse(String response) {
        try {
            this.progressDialog.dismiss();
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
            Toast.makeText(getContext(), ResponseList.get(0), Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void handleDropdownResponse(String response) {
        try {
            this.progressDialog.dismiss();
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
            if (ResponseList.get(0).equals(AppUtils.trueStatus)) {

                // entries after the status come in id/name pairs
                slabItems = new ArrayList<>();
                // For a status followed by "7", "Gold", "9", "Silver", i takes the values 1 and 3
                // and gives items (7, Gold) and (9, Silver). If an id has no value after it, get(i
                // + 1) throws and the catch leaves the spinners without an adapter.
                for (int i = 1; i < ResponseList.size(); i += 2) {
                    slabItems.add(new DropdownItem(ResponseList.get(i), ResponseList.get(i + 1)));
                }
                SlabSpinnerAdapter adapter = new SlabSpinnerAdapter(activity,
                        R.layout.spin_item, R.id.txt_name,
                        slabItems);
                // Both spinners share one adapter and item list, so a selected position in either
                // spinner indexes the same slabItems entry.
                subDistSpinner.setAdapter(adapter);
                retailerSpinner.setAdapter(adapter);
                // Selects the position whose id equals each stored default. If no id matches, the
                // spinner keeps its first item.
                for (int i = 0; i < slabItems.size(); i++) {
                    if (slabItems.get(i).getId().equals(defaultSubDistSlab)) {
                        subDistSpinner.setSelection(i);
                    }
                    if (slabItems.get(i).getId().equals(defaultRetailerSlab)) {
                        retailerSpinner.setSelection(i);
                    }
                }
                this.progressDialog.dismiss();
            }else{
                slabItems =  new ArrayList<>();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.default_slab, null);
        this.createCallback();
        this.initViews(view);
        // Only the default-slab request starts here. The list request follows from its reply.
        fetchDefaultSlab();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is always kept. It is also kept as an Activity when it is one, and the
        // spinner adapter is built with that activity.
        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgSetSlabSubDist: {
                // While no list has loaded, or the list is empty, saving is refused with an error
                // toast.
                if (slabItems != null && slabItems.size() != 0) {
                    // The sub-distributor choice is saved with AppUtils.subDistributorDesignation and the retailer
                    // choice with AppUtils.retailerDesignation. Each sends the id of the selected spinner
                    // item.
                    saveDefaultSlabs(AppUtils.subDistributorDesignation, slabItems.get(subDistSpinner.getSelectedItemPosition()).getId());
                } else {
                    StyledToast.error(getContext(), getString(R.string.no_slabs)).show();
                }
            }
            break;
            case R.id.imgSetSlabRetailer: {
                if (slabItems != null && slabItems.size() != 0) {
                    saveDefaultSlabs(AppUtils.retailerDesignation, slabItems.get(retailerSpinner.getSelectedItemPosition()).getId());
                } else {
                    StyledToast.error(getContext(), getString(R.string.no_slabs)).show();
                }
            }
            break;

        }
    }
}
