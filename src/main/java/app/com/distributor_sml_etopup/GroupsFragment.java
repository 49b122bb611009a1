/*
 * Lists the user's groups, creates a group through a dialog, and sends a bulk transfer of a chosen
 * amount to a group. onCreateView wires the amount and response listeners, binds the views, then
 * requests the balance and the group list. A single ApiCallback routes each reply by request name
 * to its handler. Choosing an amount on a group builds a comma-joined, AES-encrypted payload and
 * posts it. That reply is toasted and followed by a wallet-balance request whose first value is
 * written to the balance text. Creating a group posts the name and then reloads the list.
 */
package app.com.distributor_sml_etopup;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.adapter.GroupAdapter;
import app.com.distributor_sml_etopup.model.GroupItem;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupsFragment extends androidx.fragment.app.Fragment implements View.OnClickListener
{
    private RecyclerView groupsList;
    private TextView createGroupButton,balanceText;
    private ArrayList<GroupItem> groups;
    androidx.fragment.app.FragmentManager navigator;
    public ApiRequest volleyRequester;
    ProgressDialog progressDialog;
    SessionManager session;
    /**
     * Static, so it is shared by every instance; it starts at 0 and onUpdatedBalanceResponse
     * overwrites it only with a parsed value of zero or more.
     */
    public static double totalBalance=0 ;
    ApiCallback responseListener = null;
    /**
     * Handed to GroupAdapter in populateGroups; the adapter calls it with the group and the
     * amount.
     */
    AmountListener transferListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState)
    {
        // Listeners are built before bindViews and before the two requests, since each request is
        // given responseListener. Both requests share one progress dialog, so the first reply to
        // arrive dismisses it while the other may still be pending.
        View view = inflater.inflate(R.layout.groups_fragment, null);
        initTransferListener();
        initResponseListener();
        bindViews(view);
        refreshBalance();
        loadGroups();
        return view;
    }

    /**
     * Each request passes one of these names to sendRequest, and replies are dispatched on it; a
     * name not listed is ignored. onError only dismisses the dialog, with no message to the user.
     */
    void initResponseListener() {

        responseListener = new ApiCallback()
        {
            @Override
            public void onError(String methodType, com.android.volley.VolleyError error)
            {
                Log.d("GroupsFragment", "Volley requester " + methodType);
                Log.d("GroupsFragment", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String methodType, String response, String RequestName)
            {

                Log.d("GroupsFragment", "Volley requester " + methodType);
                Log.d("GroupsFragment", "Volley JSON post" + response);

                switch (RequestName)
                {

                    case "GroupList":
                        onGroupListResponse(response);
                        break;

                    case "CreateGroup":
                        onCreateGroupResponse(response);
                        break;
                    case "UpdatedBalance":
                        onUpdatedBalanceResponse(response);
                        break;
                    case "BulkTransferCallBack":
                        onBulkTransferResponse(response);
                        break;
                    case "GetWalletBalance":
                        onWalletBalanceResponse(response);
                        break;
                }
            }
        };
    }

    /**
     * The payload's field order is fixed: user id, group id and amount, then whatever
     * addDeviceInfo appends, then the app source and the user id again. The amount becomes text by
     * double concatenation, e.g. 50 gives "50.0" and 10000000 gives "1.0E7".
     */
    public void initTransferListener() {

        transferListener = new AmountListener() {
            @Override
            public void onAmountSelected(GroupItem group, double amount) {
                ArrayList<String> args = new ArrayList<>();
                args.add(session.getUserId());
                args.add(group.getGroupId());
                args.add(amount + "");

                ArrayList<String> extraArgs = AppUtils.addDeviceInfo(args, getContext(), session.getDesignation(), true);

                extraArgs.add(AppUtils.appSource);
                extraArgs.add(session.getUserId());// parent id

                Log.e("data", String.valueOf(extraArgs.size()));

                // Fields are told apart only by position in this comma-joined string, so the order
                // built above must be kept.
                String data = AppUtils.joinWithComma(extraArgs);
                sendBulkTransfer(data);
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Only the create-group button is registered to this listener, so that is the only case
        // handled.
        switch (view.getId())
        {
            case R.id.txt_create_grp:
                showCreateGroupDialog(getActivity());
                break;
        }
    }

    /**
     * Besides the device parameters, the request always sends action "3" with a fixed group name
     * and group id. The reply is routed to onGroupListResponse.
     */
    private void loadGroups() {

        progressDialog.show();
        volleyRequester = new ApiRequest(responseListener, getContext());
        Log.e("GroupsFragment", "Group list Api Called");

        HashMap<String, String> params = new HashMap<>();
        Log.e("callingUrl", ApiUrls.GROUP_LIST_URL);
        Log.e("params", "" + AppUtils.addDeviceParams(params, getContext()));
        params = AppUtils.addDeviceParams(params, getContext());
        params.put("intAction", "3");
        params.put("strGroup_name", "abc");
        params.put("intGroupID", "1");

        volleyRequester.sendRequest("POSTCALL", ApiUrls.GROUP_LIST_URL, params, "GroupList");
    }

    /**
     * Sends only the device parameters; the reply goes to onUpdatedBalanceResponse, which updates
     * totalBalance, not the balance text.
     */
    private void refreshBalance() {
        progressDialog.show();
        volleyRequester = new ApiRequest(responseListener, getContext());
        HashMap<String, String> params = new HashMap<>();
        Log.e("callingUrl", ApiUrls.UPDATED_BALANCE_URL);
        Log.e("params", "" + AppUtils.addDeviceParams(params, getContext()));
        params = AppUtils.addDeviceParams(params, getContext());

        volleyRequester.sendRequest("POSTCALL", ApiUrls.UPDATED_BALANCE_URL, params, "UpdatedBalance");
    }

    /**
     * Only the user name travels in plain text; the payload is encrypted with the session's member
     * key and salt. The same app source value fills both intSource and intUtype.
     */
    private void sendBulkTransfer(String data) {
        progressDialog.show();
        volleyRequester = new ApiRequest(responseListener, getContext());
        progressDialog.show();
        volleyRequester = new ApiRequest(responseListener, getContext());

        Map<String, String> params = new HashMap<>();
        params.put("strUserName", session.getUsername());
        // The salt is converted with String.getBytes(), which uses the platform default charset.
        params.put("strData", AppUtils.encryptAes(data, session.getMemberKey().toCharArray(), session.getMemberSalt().getBytes()));
        params.put("intType", "1");
        params.put("intSource", AppUtils.appSource);
        params.put("intUtype", AppUtils.appSource);

        Log.e("calling url", ApiUrls.BULK_TRANSFER_URL);
        Log.e("params", String.valueOf(params));


        volleyRequester.sendRequest("POSTCALL", ApiUrls.BULK_TRANSFER_URL, params, "BulkTransferCallBack");
    }

    /**
     * Called only after a bulk-transfer reply, to show the balance after the transfer.
     */
    private void loadWalletBalance() {
        progressDialog.show();
        volleyRequester = new ApiRequest(responseListener, getContext());
        progressDialog.show();
        volleyRequester = new ApiRequest(responseListener, getContext());
        HashMap<String, String> params = new HashMap<>();

        params = AppUtils.addDeviceParams(params, getContext());

        Log.e("calling url", ApiUrls.WALLET_BALANCE_URL);
        Log.e("params", String.valueOf(params));
        volleyRequester.sendRequest("POSTCALL", ApiUrls.WALLET_BALANCE_URL, params, "GetWalletBalance");
    }

    /**
     * The first non-blank value is written as-is to the balance text; totalBalance is left
     * unchanged. An empty reply throws IndexOutOfBoundsException, which is caught, and the old
     * text stays.
     */
    private void onWalletBalanceResponse(String response) {

        try
        {
            Log.e("response",response);
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = new ArrayList<>();
            ArrayList parsedList = AppUtils.parseXmlText(response);
            // keep only non-blank values, with inner whitespace collapsed
            for (int i = 0; i < parsedList.size(); i++) {
                String xmlValue=parsedList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if(xmlValue.length()>0)
                {
                    responseArrayList.add(xmlValue);
                }
            }

            balanceText.setText(responseArrayList.get(0));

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
     * The first value is toasted whatever it says, and the wallet balance is then requested. The
     * dialog is dismissed here and shown again by loadWalletBalance.
     */
    private void onBulkTransferResponse(String response) {

        try {
            Log.e("response", response);
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = new ArrayList<>();
            ArrayList parsedList = AppUtils.parseXmlText(response);
            for (int i = 0; i < parsedList.size(); i++) {
                String xmlValue=parsedList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if(xmlValue.length()>0)
                {
                    responseArrayList.add(xmlValue);
                }
            }

            Toast.makeText(getContext(), responseArrayList.get(0), Toast.LENGTH_SHORT).show();
            loadWalletBalance();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The server's first value is shown as the message for success or failure alike, and the group
     * list is then reloaded. Unlike the other handlers, the raw response is not logged.
     */
    private void onCreateGroupResponse(String response) {

        try {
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
            Log.e("responseArrayList", String.valueOf(responseArrayList));
            Toast.makeText(getContext(),responseArrayList.get(0),Toast.LENGTH_SHORT).show();
            loadGroups();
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
     * On success the layout manager is set and the adapter rebuilt. Otherwise a not-found toast
     * appears and the previous adapter, if any, stays in place.
     */
    private void onGroupListResponse(String response)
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
            if (responseArrayList.get(0).equals(AppUtils.trueStatus))
            {
                groupsList.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                groupsList.setLayoutManager(linearLayoutManager);
                populateGroups(responseArrayList);
            }
            else
            {
                Toast.makeText(getContext(), R.string.record_not_found,Toast.LENGTH_SHORT).show();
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

    /**
     * Example: "125.50" sets totalBalance to 125.5. "-3" passes parsing but fails the check, and
     * "abc" throws NumberFormatException, which is caught; in both cases the old total stays.
     */
    private void onUpdatedBalanceResponse(String response)
    {
        try
        {
            Log.e("response",response);
            progressDialog.dismiss();
            ArrayList<String> responseArrayList = new ArrayList<>();
            ArrayList parsedList = AppUtils.parseXmlText(response);
            for (int i = 0; i < parsedList.size(); i++) {
                String xmlValue=parsedList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if(xmlValue.length()>0)
                {
                    responseArrayList.add(xmlValue);
                }
            }
            if(Double.parseDouble(responseArrayList.get(0))>=0)
            {
                totalBalance=Double.parseDouble(responseArrayList.get(0));
            }
            Log.e("responseList", String.valueOf(responseArrayList));
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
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

    // create group
    private void createGroup(String groupName) {

        progressDialog.show();
        volleyRequester = new ApiRequest(responseListener, getContext());
        Log.e("GroupsFragment", "Group list Api Called");

        HashMap<String, String> params = new HashMap<>();

        Log.e("callingUrl", ApiUrls.CREATE_GROUP_URL);

        params = AppUtils.addDeviceParams(params, getContext());
        params.put("strName",groupName);
        params.put("intParentID",session.getUserId());

        Log.e("params", String.valueOf(params));
        volleyRequester.sendRequest("POSTCALL", ApiUrls.CREATE_GROUP_URL, params, "CreateGroup");
    }


    /**
     * Only an exactly empty name is rejected and keeps the dialog open; any other text, spaces
     * included, is sent as typed. A valid name closes the dialog before the request starts.
     */
    private void showCreateGroupDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.create_group);
        TextView done=dialog.findViewById(R.id.txtCreateGroup);
        TextView cancel=dialog.findViewById(R.id.txtCancel);
        final EditText edtGroupName=dialog.findViewById(R.id.edtGroupName);


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.cancel();
            }
        });
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(edtGroupName.getText().toString().equals("")){

                        edtGroupName.setError(GroupsFragment.this.getString(R.string.set_correct_group_name));
                    }else{
                        dialog.dismiss();
                        createGroup(edtGroupName.getText().toString());

                    }
            }
        });
        dialog.show();
        // Sizes the shown dialog's window to full screen width and content height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Example: 7 values give i=1 (values 1 to 3) and i=4 (values 4 to 6); i=7 stops, giving 2
     * groups. With 6 values only one group is made, and values 4 and 5 are ignored. Each record
     * passes its offsets 1, 0 and 2 to GroupItem, in that order.
     */
    private void populateGroups(ArrayList<String> groupArrayList)
    {

        this.groups = new ArrayList<>();
        // each group takes three consecutive values after the status flag
        for (int i = 1; i + 2 < groupArrayList.size(); i+=3)
        {
            groups.add(new GroupItem(groupArrayList.get(i+1),groupArrayList.get(i),groupArrayList.get(i+2)));
        }


        final GroupAdapter groupAdapter = new GroupAdapter(getContext(), groups, transferListener);
        groupsList.setAdapter(groupAdapter);

    }


    /**
     * Must run before loadGroups and refreshBalance, which need session and progressDialog. The
     * dialog is not cancelable and is closed only by a reply or an error.
     */
    private void bindViews(View view)
    {

        session = new SessionManager(getContext());
        progressDialog=new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading....");
        groupsList =view.findViewById(R.id.recy_gropsCardList);
        createGroupButton =view.findViewById(R.id.txt_create_grp);
        navigator =  getActivity().getSupportFragmentManager();
        createGroupButton.setOnClickListener(this);
        balanceText=view.findViewById(R.id.txtBalance);
            balanceText.setText(HomeFragment.totalBalance);

    }

}
