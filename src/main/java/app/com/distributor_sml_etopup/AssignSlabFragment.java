package app.com.distributor_sml_etopup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import styled.toast.lib.StyledToast;
import app.com.distributor_sml_etopup.adapter.MemberAdapter;
import app.com.distributor_sml_etopup.model.DirectMember;
import app.com.distributor_sml_etopup.model.DropdownItem;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;

/**
 * Lists the user's direct members. Tapping one opens MemberAdapter's dialog, where a slab from the
 * slab dropdown is assigned to that member.
 */
public class AssignSlabFragment extends Fragment implements OnItemSelectedListener {
    public ApiRequest apiRequest;
    ApiCallback callback = null;
    SessionManager session;
    ProgressDialog progressDialog;
    RecyclerView memberList;
    Activity activity;
    ArrayList<DirectMember> members;
    /**
     * Stays null when the dropdown does not answer with a true status; MemberAdapter then hides
     * the assign control.
     */
    ArrayList<DropdownItem> slabItems;

    private void createCallback() {
        callback = new ApiCallback() {
            @Override
            public void onError(String requestType, VolleyError error) {
                Log.d("AssignSlab", "Volley requester " + requestType);
                Log.d("AssignSlab", "Volley JSON postThat didn't work!" + error);
            }

            @Override
            public void onResponse(String requestType, String response, String tag) {
                Log.d("AssignSlab", "Volley requester " + requestType);
                Log.d("AssignSlab", "Volley JSON post" + response);

                switch (tag) {
                    case "GetSlabDropdown":
                        handleDropdownResponse(response);
                        break;
                    case "GetDirectMembers":
                        handleMembersResponse(response);
                        break;
                    case "AssignSlab":
                        handleAssignResponse(response);
                        break;
                }
            }
        };
    }

    private void fetchSlabDropdown() {
        progressDialog.show();
        apiRequest = new ApiRequest(callback, getContext());
        HashMap<String, String> map = AppUtils.addDeviceParams(new HashMap<String, String>(), getContext());
        map.put("reseller_id", session.getUserId());
        Log.e("callingURL", ApiUrls.SLAB_DROPDOWN_URL);
        Log.e("params", String.valueOf(map));
        apiRequest.sendRequest("POSTCALL", ApiUrls.SLAB_DROPDOWN_URL, map, "GetSlabDropdown");
    }

    private void fetchDirectMembers() {
        progressDialog.show();
        apiRequest = new ApiRequest(callback, getContext());
        HashMap<String, String> map = AppUtils.addDeviceParams(new HashMap<String, String>(), getContext());
        map.put("intParentID", session.getUserId());
        Log.e("callingURL", ApiUrls.DIRECT_MEMBERS_URL);
        Log.e("params", String.valueOf(map));
        apiRequest.sendRequest("POSTCALL", ApiUrls.DIRECT_MEMBERS_URL, map, "GetDirectMembers");
    }

    private void assignSlab(String memberId, String slabId) {
        progressDialog.show();
        apiRequest = new ApiRequest(callback, getContext());
        HashMap<String, String> map = AppUtils.addDeviceParams(new HashMap<String, String>(), getContext());
        map.put("intResellerID", session.getUserId());
        map.put("intMemberID", memberId);
        map.put("intNewSlabId", slabId);
        Log.e("callingURL", ApiUrls.ASSIGN_SLAB_URL);
        Log.e("params", String.valueOf(map));
        apiRequest.sendRequest("POSTCALL", ApiUrls.ASSIGN_SLAB_URL, map, "AssignSlab");
    }

    /**
     * After the status the entries come in id/name pairs. The member list is asked for whatever
     * the status, so members are listed even without slabs.
     */
    private void handleDropdownResponse(String response) {
        try {
            progressDialog.dismiss();
            ArrayList<String> responseList = AppUtils.trimNonEmpty(AppUtils.parseXmlText(response));
            Log.e("ResponseList", String.valueOf(responseList));
            if (responseList.get(0).equals(AppUtils.trueStatus)) {
                ArrayList<DropdownItem> items = new ArrayList<>();
                for (int i = 1; i < responseList.size(); i += 2) {
                    items.add(new DropdownItem(responseList.get(i), responseList.get(i + 1)));
                }
                slabItems = items;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        fetchDirectMembers();
    }

    /**
     * After the status each member takes five entries: user id, name, phone number, email and
     * user type. On a false status entry 1 is the message shown.
     */
    private void handleMembersResponse(String response) {
        try {
            progressDialog.dismiss();
            ArrayList<String> responseList = AppUtils.trimNonEmpty(AppUtils.parseXmlText(response));
            Log.e("ResponseList", String.valueOf(responseList));
            if (responseList.get(0).equals(AppUtils.trueStatus)) {
                members = new ArrayList<>();
                for (int i = 1; i + 4 < responseList.size(); i += 5) {
                    members.add(new DirectMember(responseList.get(i), responseList.get(i + 1),
                            responseList.get(i + 2), responseList.get(i + 3), responseList.get(i + 4)));
                }
                memberList.setAdapter(new MemberAdapter(activity, getContext(), members, slabItems, this));
            } else {
                StyledToast.error(getContext(), responseList.get(1)).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry 0 is the status and entry 1 the message shown.
     */
    private void handleAssignResponse(String response) {
        try {
            progressDialog.dismiss();
            ArrayList<String> responseList = AppUtils.trimNonEmpty(AppUtils.parseXmlText(response));
            Log.e("ResponseList", String.valueOf(responseList));
            if (responseList.get(0).equals(AppUtils.trueStatus)) {
                StyledToast.success(getContext(), responseList.get(1)).show();
            } else {
                StyledToast.error(getContext(), responseList.get(1)).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.assign_slab_fragment, container, false);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        session = new SessionManager(getContext());
        memberList = view.findViewById(R.id.recy_direct_members);
        memberList.setLayoutManager(new LinearLayoutManager(getContext()));
        createCallback();
        fetchSlabDropdown();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * MemberAdapter hands over the member and the id of the slab chosen in its dialog.
     */
    @Override
    public void onItemSelected(DirectMember member, int slabId) {
        assignSlab(member.getUserId(), String.valueOf(slabId));
    }
}
