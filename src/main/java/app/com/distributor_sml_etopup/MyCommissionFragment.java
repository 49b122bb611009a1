/*
 * Fetches the user's per-operator commission slabs when the view is created and shows them in up
 * to three lists: own rates, sub-level rates and retailer rates. fetchCommissions posts the
 * request, and apiListener routes the reply by tag to handleCommissionResponse. That method reads
 * a JSON payload out of the XML reply, maps it to SlabCommission objects with Gson and passes them
 * to showSlabs. showSlabs splits the slabs between the lists according to the first slab's type
 * and the designation stored in SessionManager. It keeps only operators that the session lists as
 * available.
 */
package app.com.distributor_sml_etopup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import app.com.distributor_sml_etopup.adapter.CommissionAdapter;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import app.com.distributor_sml_etopup.model.CommissionItem;
import app.com.distributor_sml_etopup.model.SlabCommission;

public class MyCommissionFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView before fetchCommissions, since the ApiRequest is built with the value
     * this field holds at that time.
     */
    ApiCallback apiListener = null;
    public ApiRequest apiRequest;

    /**
     * Created in initViews; showSlabs reads the designation and the available operator IDs from
     * it.
     */
    SessionManager sessionManager;

    ProgressDialog progressDialog;

    // Recyclerviews for showing the data

    private RecyclerView myCommissionList;
    private RecyclerView subCommissionList;
    private RecyclerView retailerCommissionList;

    RelativeLayout slabLayout;
    TextView noSlabText;
    TextView subText;
    TextView retailerText;
    TextView retailer2Text;

    Context context;

    public MyCommissionFragment() {
        // Required empty public constructor
    }

    private void createApiListener() {
        apiListener = new ApiCallback() {
            @Override
            public void onError(String requester, VolleyError error) {
                Log.d("createSlab", "Volley requester " + requester);
                Log.d("createSlab", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String requester, String result, String tag) {
                Log.d("createSlab", "Volley requester " + requester);
                Log.d("createSlab", "Volley JSON post" + result);


                // Must match the tag passed to sendRequest in fetchCommissions.
                switch (tag) {
                    case "GetCommissionPerOperator":
                        handleCommissionResponse(result);
                        break;

                    default:
                        break;
                }
            }

        };
    }

    /**
     * Precondition: parsedSlabs is not empty, since the first slab's type decides the layout, and
     * handleCommissionResponse only calls this with at least one slab. A slab is kept only when
     * its operator ID is in the session's available-operator list, and a null list keeps none.
     * Each kept slab shows its commission followed by "%".
     */
    private void showSlabs(ArrayList<SlabCommission> parsedSlabs){

        CommissionAdapter myCommissionAdapter, subCommissionAdapter, retailerCommissionAdapter;
        ArrayList<CommissionItem> myCommissionItems = new ArrayList<>();
        ArrayList<CommissionItem> subCommissionItems = new ArrayList<>();
        ArrayList<CommissionItem> retailerCommissionItems = new ArrayList<>();
        ArrayList<String> operatorsAvailibility = sessionManager.getOperatorsAvailable();

//        Check if there are multiple slabs
        boolean multipleSlab;
        // A first slab of type "Mega-Slab", in any letter case, means the list holds several slab
        // sets one after another; any other type puts all slabs in the own list.
        if (parsedSlabs.get(0).getSlabType().equalsIgnoreCase("Mega-Slab"))
            multipleSlab = true;
        else multipleSlab = false;

//        designationType of the current user
        String token = sessionManager.getDesignation().trim();
        Log.v("desg",token);

//        Getting commission limits in case of multiple slabs
        if (multipleSlab){
            if (token.equalsIgnoreCase("3")) {
                // Designation "3" divides the list into equal thirds: own, then sub-level, then
                // retailer. For 9 slabs, slabtiles is 3, slapSec 6 and slabThird 9, so indices 0
                // to 2, 3 to 5 and 6 to 8 go to the three lists. For 10 slabs the division rounds
                // down and index 9 is not shown.
                int slabtiles = parsedSlabs.size() / 3;
                int slapSec = 2 * slabtiles;
                int slabThird = 3 * slabtiles;

                if (parsedSlabs.size() > slabtiles) {
//                    getting own slabs
                    for (int j = 0; j < slabtiles; j++) {
//                        a slab could be available/unavailbale from an operator so checking for it
                        if ((operatorsAvailibility != null) && operatorsAvailibility.contains(parsedSlabs.get(j).getOperatorId()))
                            myCommissionItems.add(new CommissionItem(parsedSlabs.get(j).getOperatorName(), parsedSlabs.get(j).getCommission(), parsedSlabs.get(j).getCommission() + "%", parsedSlabs.get(j).getOperatorId()));
                    }
                }

                // With fewer than three slabs slabtiles is 0, so none of the three loops adds
                // anything.
                if (parsedSlabs.size() > slapSec) {
//                    getting sub-level slabs
                    for (int k = slabtiles; k < slapSec; k++)
                        if ((operatorsAvailibility != null) && operatorsAvailibility.contains(parsedSlabs.get(k).getOperatorId()))
                            subCommissionItems.add(new CommissionItem(parsedSlabs.get(k).getOperatorName(), parsedSlabs.get(k).getCommission(), parsedSlabs.get(k).getCommission() + "%", parsedSlabs.get(k).getOperatorId()));

                }

                if (parsedSlabs.size() >= slabThird) {
//                    getting retailer slabs
                    for (int l = slapSec; l < slabThird; l++)
                        if ((operatorsAvailibility != null) && operatorsAvailibility.contains(parsedSlabs.get(l).getOperatorId()))
                            retailerCommissionItems.add(new CommissionItem(parsedSlabs.get(l).getOperatorName(), parsedSlabs.get(l).getCommission(), parsedSlabs.get(l).getCommission() + "%", parsedSlabs.get(l).getOperatorId()));

                }
            } else if (token.equalsIgnoreCase("4")){
                // Designation "4" divides the list into halves, the first for sub-level and the
                // second for retailer slabs. For 8 slabs that is indices 0 to 3 and 4 to 7; for an
                // odd count such as 7, index 6 is left out.
                int slabtiles = parsedSlabs.size() / 2;
                int slapSec = 2 * slabtiles;

                if (parsedSlabs.size() > slabtiles) {
//                    getting sub-level slabs
                    for (int m = 0; m < slabtiles; m++)
                        if ((operatorsAvailibility != null) && operatorsAvailibility.contains(parsedSlabs.get(m).getOperatorId()))
                            subCommissionItems.add(new CommissionItem(parsedSlabs.get(m).getOperatorName(), parsedSlabs.get(m).getCommission(), parsedSlabs.get(m).getCommission() + "%", parsedSlabs.get(m).getOperatorId()));

                }

                if (parsedSlabs.size() >= slapSec) {
//                    getting retailer slabs
                    for (int n = slabtiles; n < slapSec; n++)
                        if ((operatorsAvailibility != null) && operatorsAvailibility.contains(parsedSlabs.get(n).getOperatorId()))
                            retailerCommissionItems.add(new CommissionItem(parsedSlabs.get(n).getOperatorName(), parsedSlabs.get(n).getCommission(), parsedSlabs.get(n).getCommission() + "%", parsedSlabs.get(n).getOperatorId()));

                }

            } else if (token.equalsIgnoreCase("5")){
//              get retailer slabs, skipping duplicates
                for (SlabCommission item: parsedSlabs) {
                    // Designation "5" treats every slab as a retailer slab. contains compares with
                    // CommissionItem's equals, so which repeated slabs are skipped depends on that
                    // method.
                    if ((operatorsAvailibility != null) && operatorsAvailibility.contains(item.getOperatorId()) ){
                        CommissionItem newItem = new CommissionItem(item.getOperatorName(), item.getCommission(), item.getCommission() + "%", item.getOperatorId());
                        if (!retailerCommissionItems.contains(newItem))
                            retailerCommissionItems.add(newItem);
                    }
                }
            }

            // A list gets an adapter only when it has items. An empty list is left without an
            // adapter, and its header keeps the visibility it already had.
            if (myCommissionItems.size() > 0 ){
//                        Set Recycler Adapter
                myCommissionAdapter = new CommissionAdapter(getContext(), myCommissionItems);
                myCommissionList.setAdapter(myCommissionAdapter);
            }

            if (subCommissionItems.size() > 0 ){
//                        Set Recycler Adapter
                subText.setVisibility(View.VISIBLE);
                subCommissionAdapter = new CommissionAdapter(getContext(), subCommissionItems);
                subCommissionList.setAdapter(subCommissionAdapter);
            }

            if (retailerCommissionItems.size() > 0 ){
//                        Set Recycler Adapter
                retailerText.setVisibility(View.VISIBLE);
                retailerCommissionAdapter = new CommissionAdapter(getContext(), retailerCommissionItems);
                retailerCommissionList.setAdapter(retailerCommissionAdapter);
            }

        } else {

            // With a single slab set, all available slabs go to the own list and the sub-level and
            // retailer headers are hidden. The adapter is set even when no slab passed the
            // operator filter.
            for (int q = 0; q < parsedSlabs.size(); q++) {
                if ((operatorsAvailibility != null) && operatorsAvailibility.contains(parsedSlabs.get(q).getOperatorId()))
                    myCommissionItems.add(new CommissionItem(parsedSlabs.get(q).getOperatorName(), parsedSlabs.get(q).getCommission(), parsedSlabs.get(q).getCommission() + "%", parsedSlabs.get(q).getOperatorId()));
            }
            subText.setVisibility(View.GONE);
            retailerText.setVisibility(View.GONE);
            myCommissionAdapter = new CommissionAdapter(getContext(), myCommissionItems);
            myCommissionList.setAdapter(myCommissionAdapter);
        }

    }

    /**
     * Sends only the device parameters, and the reply comes back to apiListener under the tag
     * "GetCommissionPerOperator". The dialog shown here is dismissed in onError or
     * handleCommissionResponse.
     */
    private void fetchCommissions() {
        progressDialog.show();


        apiRequest = new ApiRequest(apiListener, getContext());
        Log.e("createSlab", "callGetCommissionPerOperator Api Called");

        HashMap params = new HashMap();

        params = AppUtils.addDeviceParams(params, getContext());
        Log.e("callingURL", ApiUrls.GET_COMMISSION_PER_OPERATOR);

        Log.e("params", String.valueOf(params));
        apiRequest.sendRequest("POSTCALL", ApiUrls.GET_COMMISSION_PER_OPERATOR, params, "GetCommissionPerOperator");
    }


    /**
     * Must run before fetchCommissions, which shows progressDialog, and before any reply, since
     * showSlabs uses sessionManager and the three RecyclerViews. Each RecyclerView gets its own
     * LinearLayoutManager, because one layout manager cannot be attached to two RecyclerViews.
     */
    private void initViews(View v) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        sessionManager = new SessionManager(getContext());
        myCommissionList = v.findViewById(R.id.recy_my_commission);
        subCommissionList = v.findViewById(R.id.recy_sub_commission);
        retailerCommissionList = v.findViewById(R.id.recy_retailer_commission);
        myCommissionList.setHasFixedSize(true);
        subCommissionList.setHasFixedSize(true);
        retailerCommissionList.setHasFixedSize(true);

        slabLayout = v.findViewById(R.id.rvLayout);
        noSlabText = v.findViewById(R.id.tvNoslab);

        subText = v.findViewById(R.id.txtSub);
        retailerText = v.findViewById(R.id.txtRetailer);
        retailer2Text = v.findViewById(R.id.txtRetailer2);

        // use a linear layout manager
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager recyclerViewLayoutManager2 = new LinearLayoutManager(getContext());
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager recyclerViewLayoutManager3 = new LinearLayoutManager(getContext());
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        myCommissionList.setLayoutManager(recyclerViewLayoutManager);
        subCommissionList.setLayoutManager(recyclerViewLayoutManager2);
        retailerCommissionList.setLayoutManager(recyclerViewLayoutManager3);

    }

    /**
     * The XML text pieces are trimmed, runs of two or more whitespace characters become one space,
     * and empty pieces are dropped; for example "  a   b " becomes "a b". The first remaining
     * piece must be a JSON object.
     */
    private void handleCommissionResponse(String response) {
        Log.e("response", response);
        progressDialog.dismiss();

        ArrayList responseArrayList = AppUtils.parseXmlText(response);
        ArrayList<String> responseList = new ArrayList<>();
        for (int j = 0; j < responseArrayList.size(); j++) {
            String trimString = responseArrayList.get(j).toString().trim().replaceAll("\\s{2,}", " ");
            if (trimString.length() > 0)
                responseList.add(trimString);
        }

        JSONObject rootObject;
        JSONObject errorJsonObject;
        JSONArray commissionJsonArray;

        try {

            if (responseList.size() > 0) {
                String responseOne = responseList.get(0).toString();

                rootObject = new JSONObject(responseOne);
                errorJsonObject = rootObject.optJSONObject("error");
                // Without an "error" object the reply is ignored, and the slab layout and
                // placeholder keep their current visibility. The same holds when status is "1" but
                // "er_android_MySlab" is missing.
                if (errorJsonObject == null){
                    return;
                }

                // Status "1" means success. Any other status, like an empty cleaned reply, shows
                // the no-slab text instead of the slab layout.
                if (errorJsonObject.optString("status").equals("1")){
                    commissionJsonArray = rootObject.optJSONArray("er_android_MySlab");
                    if (commissionJsonArray == null) {
                        return;
                    }

                    // Gson needs the TypeToken to know the list's element type, and the JSON array
                    // is turned back into text for it.
                    Type listType = new TypeToken<List<SlabCommission>>(){}.getType();
                    Gson gson = new Gson();

                    ArrayList<SlabCommission> parsedSlabs = gson.fromJson(commissionJsonArray.toString(), listType);
                    if (parsedSlabs.size() > 0){
                        slabLayout.setVisibility(View.VISIBLE);
                        noSlabText.setVisibility(View.GONE);
                        showSlabs(parsedSlabs);
                    }
                    else {
                        slabLayout.setVisibility(View.GONE);
                        noSlabText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    slabLayout.setVisibility(View.GONE);
                    noSlabText.setVisibility(View.VISIBLE);
                }

            }
            else {
                slabLayout.setVisibility(View.GONE);
                noSlabText.setVisibility(View.VISIBLE);
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * createApiListener and initViews must both come before fetchCommissions, because the request
     * is built with apiListener and the dialog is shown right away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_commission_fragment, null);

        createApiListener();

        initViews(v);

        fetchCommissions();

        return v;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

}
