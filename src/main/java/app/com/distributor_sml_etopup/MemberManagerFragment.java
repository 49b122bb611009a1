/*
 * Shows the distributor's members in a paged list and switches a chosen member between active and
 * inactive through the server. onCreateView builds the views and both listeners, then
 * loadMemberList posts a page request. The shared apiListener routes each reply by its tag: list
 * replies go to handleMemberListResponse, which appends parsed members and advances pageNumber,
 * and status replies go to handleStatusResponse. Scrolling to the bottom requests the next page
 * while the last page was full. Selecting a member resets pageNumber and members, so after a
 * successful status change the list is rebuilt from page one. The progress dialog doubles as a
 * busy flag between a request and its reply.
 */
package app.com.distributor_sml_etopup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import styled.toast.lib.StyledToast;
import app.com.distributor_sml_etopup.adapter.MemberManagerAdapter;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import app.com.distributor_sml_etopup.model.Member;

/**
 * MemberManagerFragment -> Lists members page by page and lets the user toggle a member's status
 **/

public class MemberManagerFragment extends Fragment implements View.OnClickListener, View.OnScrollChangeListener {
    TextView titleText;
    TextView backText;
    TextView headerTitle1Text;
    TextView headerTitle2Text;
    TextView headerTitle3Text;

    /**
     * Built in onCreateView before the first request, because each ApiRequest is constructed with
     * whatever listener this field holds at that time.
     */
    ApiCallback apiListener = null;
    /**
     * Replaced on every request, so it only ever holds the most recent one.
     */
    public ApiRequest apiRequest;
    ProgressDialog progressDialog;

    RecyclerView memberList;
    FloatingActionButton filterButton;
    //Adapters
    MemberManagerAdapter memberAdapter;
    /**
     * Null until onCreateView creates it; each new MemberManagerAdapter receives it so the adapter
     * can report a selected member back here.
     */
    MemberStatusListener memberClickListener;
    //Fields
    int pageNumber = 1;
    /**
     * Holds the number of members the latest page brought. A page shorter than the page size is
     * the last one, so a later scroll to the bottom requests no further page.
     */
    int lastResponseSize = 0;
    /**
     * Grows across pages: later pages are appended here and the existing adapter is only notified,
     * not rebuilt.
     */
    ArrayList<Member> members;


    /**
     * Starts with an empty list so members.size() and the clear in onCreateView work before any
     * reply has arrived.
     */
    public MemberManagerFragment(){
        memberClickListener = null;
        members = new ArrayList<>();
    }

    private void createMemberClickListener() {
        memberClickListener = new MemberStatusListener() {
            @Override
            public void onSelect(Member member) {
                // Selecting a member starts a fresh listing. With pageNumber back at 1 and a new
                // empty list, the reload after a successful status change builds a new adapter
                // over page one instead of appending to the old rows.
                pageNumber = 1;
                members = new ArrayList<>();
                updateMemberStatus(member);
            }
        };
    }

    //calls api to either Active or Deactive users
    private void updateMemberStatus(Member member) {
        // Dismissed in onError or handleStatusResponse; while it shows, onScrollChange starts no
        // page load.
        progressDialog.show();

        apiRequest = new ApiRequest(apiListener, getContext());

        HashMap params = new HashMap();
        params.put("strUserName", new SessionManager(getContext()).getUsername());
        params.put("intUserID", member.getUserId());
        params.put("strIPAddress", AppUtils.getIpAddress());
        params.put("intDesignationType", AppUtils.distributorDesignation);
        params.put("strMacAddress", AppUtils.getMacAddress(getContext()));
        params.put("strOSDetails", AppUtils.getOsDetails());
        params.put("strIMEINo", AppUtils.getImei(getContext()));
        // A GCM ID consisting of a single space is sent as "0"; any other value is sent unchanged.
        params.put("strGcmID", AppUtils.getGcmId(getContext()).equals(" ") ? "0" : AppUtils.getGcmId(getContext()));
        params.put("strAPPVersion", AppUtils.getAppVersion(getContext()));
        params.put("intSource", AppUtils.appSource);
        params.put("intCreatedByType", AppUtils.appSource);
        params.put("intUType", AppUtils.appSource);

        // The new status is the opposite of the current one: "1" becomes "2", and anything else,
        // including "2", becomes "1". A null status would throw here.
        String status = member.getStatus();
        if(status.equals("1")){
            params.put("intStatusType", "2");
        }
        else{
            params.put("intStatusType", "1");
        }

        Log.e("params", String.valueOf(params));

        // The last argument is the tag the listener switches on, so it must match the
        // "MemberStatus" case.
        apiRequest.sendRequest("POSTCALL", ApiUrls.MEMBER_STATUS, params,"MemberStatus");
    }

    private void createApiListener() {
        apiListener = new ApiCallback() {
            @Override
            public void onError(String requestType, VolleyError error) {
                Log.d("SingleReport", "Volley requester " + requestType);
                Log.d("SingleReport", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String requestType, String result, String tag) {
                Log.d("SingleReport", "Volley requester " + requestType);
                Log.d("SingleReport", "Volley JSON post" + result);

                // Tags without a case are ignored.
                switch (tag) {
                    case "MemberStatus":
                        handleStatusResponse(result);
                        break;

                    case "MemberManager":
                        handleMemberListResponse(result);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Requests the page given by pageNumber. The number is advanced only after a successful reply,
     * so a failed page is requested again on the next scroll to the bottom.
     */
    private void loadMemberList() {
        progressDialog.show();

        apiRequest = new ApiRequest(apiListener, getContext());
        Log.e("SingleReport", "EtopUp Report  Api Called");

        HashMap params = new HashMap();
        Log.e("callingUrl", ApiUrls.MEMBER_MANAGER);

        // The device parameters go in first, and the paging fields are added to the map it
        // returns.
        params = AppUtils.addDeviceParams(params, getContext());
        params.put("PageSize", AppUtils.pageSize);
        params.put("intPage", "" + pageNumber);
        params.put("strSearch", "");

        Log.e("params", String.valueOf(params));

        apiRequest.sendRequest("POSTCALL", ApiUrls.MEMBER_MANAGER, params,"MemberManager");
    }

    /**
     * The dialog is not cancelable, so it stays up until a reply or an error dismisses it; this
     * must run before the first loadMemberList.
     */
    private void initViews(View v) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        titleText = v.findViewById(R.id.txtTitle);
        backText = v.findViewById(R.id.txtBack);
        backText.setOnClickListener(this);

        headerTitle1Text = v.findViewById(R.id.txtHeaderTitle1);
        headerTitle2Text = v.findViewById(R.id.txtHeaderTitle2);
        headerTitle3Text = v.findViewById(R.id.txtHeaderTitle3);

        titleText.setText(R.string.member_manager);
        headerTitle1Text.setText(R.string.user_ID);
        headerTitle2Text.setText(R.string.name);
        headerTitle3Text.setText(R.string.mobile);

        memberList = v.findViewById(R.id.recy_reportList);
        memberList.setOnScrollChangeListener(this);
        memberList.setHasFixedSize(true);

        filterButton = v.findViewById(R.id.fabFilter);
        filterButton.setVisibility(View.GONE);
    }

    /**
     * Expects the cleaned reply to hold a status string at index 0 and a message at index 1. On
     * success it shows the message and reloads page one, since the member click has already reset
     * pageNumber and members; otherwise it shows the message in a plain toast. A reply with fewer
     * than two entries ends in the IndexOutOfBoundsException catch with nothing shown.
     */
    private void handleStatusResponse(String response) {
        try {
            Log.e("response", response);
            // Dismissed before parsing so the dialog closes even when parsing throws;
            // loadMemberList shows it again on success.
            progressDialog.dismiss();

            //Parsing the response
            ArrayList<String> responseArrayList = AppUtils.trimNonEmpty(AppUtils.parseXmlText(response));
            Log.e("responseArrayList", String.valueOf(responseArrayList));

            //Showing the response in a toast
            if(responseArrayList.get(0).equals(AppUtils.trueStatus)){
                StyledToast.success(getContext(), responseArrayList.get(1), Toast.LENGTH_SHORT).show();
                loadMemberList();
            }
            else{
                Toast.makeText(getContext(), responseArrayList.get(1),Toast.LENGTH_SHORT).show();
            }

        }
        catch (NullPointerException e){
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void handleMemberListResponse(String response) {
        try {
            Log.e("response", response);
            progressDialog.dismiss();

            //Parsing Response
            ArrayList<String> responseArrayList = AppUtils.trimNonEmpty(AppUtils.parseXmlText(response));
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            if(responseArrayList.get(0).equals(AppUtils.trueStatus)){


                int pageStart = members.size();
                // Each member spans 19 consecutive strings after the status entry, and ten of them
                // are passed to Member. With 38 strings after the status, i is 1 and then 20,
                // reading indices 1 to 18 and 20 to 37, so two members are added. A trailing group
                // shorter than 19 makes get throw: members added before it stay, but
                // lastResponseSize and pageNumber are left unchanged.
                for (int i = 1; i < responseArrayList.size(); i = i + 19) {
                    members.add(new Member
                            (
                            responseArrayList.get(i),
                            responseArrayList.get(i+1),
                            responseArrayList.get(i+17),
                            responseArrayList.get(i+4),
                            responseArrayList.get(i+2),
                                    responseArrayList.get(i+15),
                                    responseArrayList.get(i+3),
                            responseArrayList.get(i+14),
                            responseArrayList.get(i+8),
                                    responseArrayList.get(i+5)
                            )
                    );

                }

                // Counts only this page's members, because members also holds the earlier pages;
                // for example, 50 rows before and 60 after gives 10.
                lastResponseSize = members.size() - pageStart;

//                Set Recycler Adapter
                if(pageNumber == 1){
                    Log.e("test", "adapter");
                    memberList.setHasFixedSize(true);
                    LinearLayoutManager llm = new LinearLayoutManager(getContext());
                    llm.setOrientation(LinearLayoutManager.VERTICAL);
                    memberList.setLayoutManager(llm);

                    memberAdapter = new MemberManagerAdapter(getContext(), members, memberClickListener);
                    memberList.setAdapter(memberAdapter);
                }
                else{
                    // rebind the value after loading more data
                    Log.e("test", "datasetChanged");
                    memberAdapter.notifyDataSetChanged();
                }

                // Advanced only after a successful page, so the next scroll requests the following
                // page.
                pageNumber++;
            }
            else{
                Toast.makeText(getContext(), responseArrayList.get(1),Toast.LENGTH_SHORT).show();
            }
        }
        catch (NullPointerException e){
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * initViews comes first because loadMemberList shows the progress dialog. Both listeners are
     * created before the request so the ApiRequest and the later adapter receive them. pageNumber
     * is set to 1 so a re-created view starts from the first page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.single_reports_fragment, null);
        initViews(v);

        Log.v("pageno", "" + pageNumber);

        createMemberClickListener();

        createApiListener();

        pageNumber = 1;
        loadMemberList();
        if (members != null && members.size() > 0) {
            members.clear();
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        // Returns to the home screen by replacing this fragment in fragment_container.
        if(v.getId() == R.id.txtBack){
            Log.e("test", "test");
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commit();
        }
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        Log.e("size_last_response", "" + lastResponseSize);
        Log.e("pageSize", AppUtils.pageSize);
        // canScrollVertically(1) is false once the list cannot scroll further down. While a
        // request is pending its progress dialog shows, so scroll events then send no second
        // request for the same pageNumber.
        if (!memberList.canScrollVertically(1) && !progressDialog.isShowing()) {
            // A page counts as full when it brought at least pageSize members. With a page size of
            // 10, a page of 10 lets the next scroll load more, while a page of 7 ends paging.
            // Before any page succeeds lastResponseSize is 0, so scrolling loads nothing.
            // AppUtils.pageSize is a string and is parsed here.
            if (lastResponseSize >= Integer.parseInt(AppUtils.pageSize)) {
                loadMemberList();
            }
        }
    }


}
