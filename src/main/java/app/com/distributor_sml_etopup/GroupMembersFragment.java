/*
 * Shows the members of one group, lets the user filter them by full name or username, and toggles
 * a member's state through a server call. onCreateView reads the group id and name from the
 * fragment arguments, binds the views and requests the unfiltered list. Every request uses a fresh
 * ApiRequest that reports to one shared callback, which routes replies by request name to the list
 * handler or the add/remove handler. Both handlers flatten the XML reply into non-blank strings.
 * The list handler rebuilds the adapter from them, while the action handler clears the search box
 * and reloads the full list.
 */
package app.com.distributor_sml_etopup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.adapter.GroupDetailsAdapter;
import app.com.distributor_sml_etopup.model.GroupMember;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupMembersFragment extends androidx.fragment.app.Fragment implements View.OnClickListener
{
    RecyclerView membersList;
    public ApiRequest volleyRequester;
    private ProgressDialog progressDialog;
    SessionManager session;
    ApiCallback responseListener = null;
    ArrayList<GroupMember> members=new ArrayList<>();
    TextView groupNameText,memberCountText,backText;
    /**
     * Stays "-1" when the fragment has no arguments; onCreateView also falls back to "-1" when the
     * "grpId" key is missing.
     */
    String groupId ="-1";
    ResultCallback memberActionListener=null;
    GroupDetailsAdapter membersAdapter;
    TextView searchEdit;
    Button searchButton;
    Spinner searchTypeSpinner;
    /**
     * Set true by the search button and reset to false only in initMemberActionListener, which
     * runs once per onCreateView; it decides whether a failed list reply shows the "no such
     * member" toast.
     */
    boolean isSearch=false;



    /**
     * The search argument is sent as strSearch unchanged, so it carries either an empty string for
     * the full list or the condition clause built in onClick; only page 1 is ever requested. The
     * progress dialog, session and responseListener must already exist, which onCreateView ensures
     * by creating them before the first call.
     */
    private void loadMembers(String search)
    {
        progressDialog.show();
        // The reply is tagged "GetMemberList", which is how the shared callback routes it to
        // onMembersLoaded.
        volleyRequester = new ApiRequest(responseListener,getContext());
        Log.e("GroupsDetails","Get Member Api Called");

        HashMap<String,String>params=AppUtils.addDeviceParams(new HashMap<String,String>(),getContext());
        params.put("intGroupID",groupId);
        params.put("strSearch",search);
        params.put("intPage","1");
        params.put("intParentID",session.getUserId());

        Log.e("params",String.valueOf(params));

        Log.e("url",ApiUrls.GET_MEMBER_LIST_URL);
        volleyRequester.sendRequest("POSTCALL",ApiUrls.GET_MEMBER_LIST_URL,params,"GetMemberList");
    }

    /**
     * Both branches call populateMembers, so even a non-success reply replaces the list; a reply
     * with only a status value therefore leaves the list empty. An empty parsed list makes get(0)
     * throw IndexOutOfBoundsException, which is caught after the dialog is already dismissed,
     * leaving the old list on screen.
     */
    private void onMembersLoaded(String response)
    {

        try
        {
            Log.e("response",response);
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = new ArrayList<>();
            ArrayList parsedList = AppUtils.parseXmlText(response);

            // keep only non-blank values, with inner whitespace collapsed
            for (int i = 0; i < parsedList.size(); i++)
            {
                String xmlValue=parsedList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if(xmlValue.length()>0)
                {
                    responseArrayList.add(xmlValue);
                }
            }

            if(responseArrayList.get(0).equals(AppUtils.trueStatus))
            {
                populateMembers(responseArrayList);
            }
            else
            {
                populateMembers(responseArrayList);

                // The toast needs both a search in progress and text still in the box; after an
                // add/remove the box is cleared first, so the reload that follows never shows it.
                if(isSearch && searchEdit.length()>0)
                {
                    Toast.makeText(getContext(),R.string.invalid_name_or_member_does_not_exists, Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.group_details, null);
        // The listeners are created before loadMembers runs below, because loadMembers hands
        // responseListener to ApiRequest and a null callback would lose the reply.
        initMemberActionListener();
        initResponseListener();
        bindViews(view);
        Bundle args=getArguments();
        if(args!=null)
        {
            // A missing name key shows "0" as the group name.
            String groupName =args.getString("grpName","0");
            groupId = args.getString("grpId","-1");
            groupNameText.setText(groupName);

            Log.e("groupName", groupName);
            Log.e("groupID", args.getString("grpId","-1"));
        }
        // An empty search string asks for the unfiltered member list.
        loadMembers("");
        return view;
    }

    /**
     * The action is "1" or "2" as chosen by memberActionListener. The session's user id goes out
     * here as strParentSessionID, whereas loadMembers sends the same value as intParentID.
     */
    private void addRemoveMember(String action, String userId)
    {
        progressDialog.show();
        volleyRequester = new ApiRequest(responseListener,getContext());
        HashMap<String,String>params=AppUtils.addDeviceParams(new HashMap<String,String>(),getContext());
        params.put("intGroupID",groupId);
        params.put("strParentSessionID",session.getUserId());
        params.put("intAction",action);
        params.put("intUserID",userId);

        Log.e("params", String.valueOf(params));
        Log.e("url",ApiUrls.ADD_REMOVE_MEMBER_URL);

        volleyRequester.sendRequest("POSTCALL",ApiUrls.ADD_REMOVE_MEMBER_URL,params,"AddRemoveMember");
    }

    /**
     * A single callback serves both requests and routes by the request name given to sendRequest;
     * unknown names fall through the switch and are ignored. onError only dismisses the dialog, so
     * a failed call shows nothing to the user.
     */
    void initResponseListener()
    {

        responseListener = new ApiCallback()
        {
            @Override
            public void onError(String methodType, com.android.volley.VolleyError error)
            {
                Log.d("GroupsDetails", "Volley requester " + methodType);
                Log.d("GroupsDetails", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String methodType, String response, String RequestName)
            {

                Log.d("GroupsDetails", "Volley requester " + methodType);
                Log.d("GroupsDetails", "Volley JSON post" + response);

                switch (RequestName)
                {

                    case "GetMemberList":
                        onMembersLoaded(response);
                        break;
                    case "AddRemoveMember":
                        onMemberActionResponse(response);
                        break;

                }
            }
        };
    }

    /**
     * The parsed values are not read, so any reply that parses, success or not, clears the search
     * text and reloads the whole list. Clearing the text first keeps onMembersLoaded from showing
     * the search toast.
     */
    private void onMemberActionResponse(String response)
    {

        try
        {
            Log.e("response",response);
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = new ArrayList<>();
            ArrayList parsedList = AppUtils.parseXmlText(response);

            for (int i = 0; i < parsedList.size(); i++)
            {
                String xmlValue=parsedList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if(xmlValue.length()>0)
                {
                    responseArrayList.add(xmlValue);
                }
            }
            searchEdit.setText("");
            loadMembers("");
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Each call builds a new member list and a new adapter rather than updating the old one. It
     * also replaces the layout manager set in bindViews.
     */
    private void populateMembers(ArrayList<String> responseArrayList)
    {
        membersList.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        membersList.setLayoutManager(linearLayoutManager);
        members=new ArrayList<>();

        // Example: 15 values (status plus 14) give i=1 (values 1 to 7) and i=8 (values 8 to 14);
        // i=15 fails the bound, giving 2 members. With exactly 7 values the guard passes, but
        // i+6=7 is not less than 7, so no member is added. Trailing values short of a full record
        // are ignored.
        if(responseArrayList.size()>=7)
        {
            // each member takes seven consecutive values after the status flag
            for (int i = 1; i + 6 < responseArrayList.size(); i+=7)
            {
                // Within each seven-value record, offsets 4, 0, 1, 3, 6 and 2 are passed in that
                // order, and offset 5 is not used.
                members.add(new GroupMember(responseArrayList.get(i+4),responseArrayList.get(i),responseArrayList.get(i+1),responseArrayList.get(i+3),responseArrayList.get(i+6),responseArrayList.get(i+2)));
            }
        }

        // The limit of 100 is fixed in the text, e.g. two members show "Members (2/100)".
        memberCountText.setText("Members ("+members.size()+"/100"+")");
        membersAdapter = new GroupDetailsAdapter(getContext(), members, memberActionListener);
        membersList.setAdapter(membersAdapter);
    }


    /**
     * Clears isSearch before a new list is first loaded. The action is the opposite of the
     * member's status: "2" sends action "1" and "1" sends action "2". Any other status makes no
     * request.
     */
    private void initMemberActionListener()
    {
        Log.e("isSearch", String.valueOf(isSearch));
        isSearch=false;
        memberActionListener = new ResultCallback()
        {
            @Override
            public void onResult(GroupMember member)
            {
                // toggle the member's state in the group
                if(member.getStatus().equals("2"))
                {
                    addRemoveMember("1",member.getUserId());
                }
                else if(member.getStatus().equals("1"))
                {
                    addRemoveMember("2",member.getUserId());
                }
            }
        };
    }


    /**
     * Must run before any request, since loadMembers and addRemoveMember use progressDialog and
     * session. The dialog is not cancelable, so it stays until a reply or error dismisses it.
     */
    private void bindViews(View view)
    {

        progressDialog=new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading....");

        session = new SessionManager(getContext());
        searchButton = view.findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(this);
        searchEdit =view.findViewById(R.id.edtSearch);
        groupNameText = view.findViewById(R.id.txt_group_name);
        backText=view.findViewById(R.id.txtBack);
        backText.setOnClickListener(this);
        memberCountText=view.findViewById(R.id.txtMemberCount);
        searchTypeSpinner=view.findViewById(R.id.spnSelectType);
        membersList=view.findViewById(R.id.recy_grp_details);
        membersList.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        membersList.setLayoutManager(linearLayoutManager);

    }

    @Override
    public void onClick(View view)
    {
        // isSearch is set even when the box is empty and no request is sent.
        switch (view.getId())
        {
            case R.id.btnSearch:
                isSearch=true;
                if(searchEdit.length()>0)
                {
                    // quotes are doubled so the text stays inside the SQL literal
                    if(searchTypeSpinner.getSelectedItemPosition()==0)
                    {
                        // Spinner position 0 filters on full name and any other position on
                        // username. Example: typing O'Neil yields "and b.full_name like
                        // '%O''Neil%'".
                        loadMembers("and b.full_name like '%"+searchEdit.getText().toString().replace("'", "''")+"%'");
                    }
                    else
                    {
                        loadMembers("and b.username like '%"+searchEdit.getText().toString().replace("'", "''")+"%'");
                    }
                }
                else
                {
                    searchEdit.setError(getString(R.string.empty_search));
                }
                break;
            case R.id.txtBack:
                // Returns to the previous screen by popping this fragment's back-stack entry.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

}
