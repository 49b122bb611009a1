/*
 * Binds Member rows and starts two server lookups from them, each of which ends in a dialog. A tap
 * builds a form POST with Volley in fetchOperators; its reply goes through handleOperatorResponse
 * into showMemberDialog. A long press goes through requestUplineDetails and ApiRequest; that reply
 * reaches the callback built in initCallback, then handleUplineResponse and showUplineDialog. One
 * ProgressDialog, the SessionManager and that callback are shared fields created in
 * inflateViewHolder, and each later inflation replaces them. The status control in the member
 * dialog passes the member to MemberStatusListener, which carries out any status change.
 */
package app.com.distributor_sml_etopup.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.com.distributor_sml_etopup.AppUtils;
import app.com.distributor_sml_etopup.R;
import app.com.distributor_sml_etopup.MemberStatusListener;
import app.com.distributor_sml_etopup.ManageOperatorFragment;
import app.com.distributor_sml_etopup.SessionManager;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import app.com.distributor_sml_etopup.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists downline members. A tap fetches the member's operators and then shows their details. A
 * long press loads the upline of the pressed member. For status "1", the next and manage controls
 * open ManageOperatorFragment.
 */
public class MemberManagerAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, read directly by getItemCount and bindItem.
     */
    private ArrayList<Member> members;
    private Context context;
    /**
     * Receives the member whose status control was tapped. The adapter itself sends no status
     * request.
     */
    MemberStatusListener statusListener;
    /**
     * Stays null until inflateViewHolder calls initCallback. requestUplineDetails hands it to each
     * new ApiRequest.
     */
    ApiCallback callback = null;
    /**
     * Replaced by a new ApiRequest on every upline request.
     */
    public ApiRequest requester;
    /**
     * Created in inflateViewHolder. showMemberDialog reads its auth status to decide whether the
     * status control is shown.
     */
    SessionManager session;
    /**
     * Shared by both lookups and rebuilt on each inflateViewHolder call. Each path sets its own
     * message before showing it, because the other path may have changed the text.
     */
    ProgressDialog progressDialog;

    public MemberManagerAdapter(Context context, ArrayList<Member> members,MemberStatusListener listener) {
        this.members = members;
        this.context = context;
        this.statusListener = listener;

    }

    /**
     * Holds one item_member_manager row. manageText and nextButton appear only for members with
     * status "1".
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder {

        TextView firstText, manageText;
        TextView secondText;
        TextView thirdText;
        ImageButton nextButton;
        CardView cardView;

        public MemberViewHolder(View v) {
            super(v);
            firstText = (TextView) v.findViewById(R.id.txtFirst);
            secondText = (TextView) v.findViewById(R.id.txtSecond);
            thirdText = (TextView) v.findViewById(R.id.txtThird);
            manageText = (TextView) v.findViewById(R.id.txtManage);
            nextButton = (ImageButton) v.findViewById(R.id.ibNext);
            cardView = (CardView) v.findViewById(R.id.cardMainLayout);
        }


    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder only returns MemberViewHolder instances.
        bindItem((MemberViewHolder)holder, position);
    }


    /**
     * Each bind installs fresh listeners that capture this position's member, so a recycled card
     * never acts on the member it showed before.
     */
    public void bindItem(MemberViewHolder holder, int position) {
        final Member user = members.get(position);
        holder.firstText.setText(user.getUserName());
        holder.secondText.setText(user.getName());
        holder.thirdText.setText(user.getContact());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter's context. fetchOperators uses it for the session, the device
                // details, the request queue and, later, the dialog.
                fetchOperators(context,user);
            }
        });

        holder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The message is reset here because fetchOperators may have left "Please wait..."
                // on the shared dialog.
                progressDialog.setMessage(context.getString(R.string.upline_details_loading));
                requestUplineDetails(user);
                // The long press is consumed, so lifting the finger does not also run the click.
                return true;
            }
        });


        // A null status would throw, since equals is called on the returned value. Any value other
        // than "1" hides both controls, which a recycled row needs because the previous member may
        // have shown them.
        if (user.getStatus().equals("1")) {
            holder.manageText.setVisibility(View.VISIBLE);
            holder.nextButton.setVisibility(View.VISIBLE);

            holder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The cast requires the adapter's context to be a FragmentActivity that hosts
                    // R.id.fragment_container. The member travels as a Serializable argument under
                    // "model", and addToBackStack(null) lets the back key return to this list.
                    FragmentActivity activity = (FragmentActivity) context;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", user);
                    ManageOperatorFragment fragment = new ManageOperatorFragment();
                    fragment.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit();

                }
            });

            holder.manageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same navigation as nextButton, so both controls open the same screen with
                    // the same argument.
                    FragmentActivity activity = (FragmentActivity) context;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", user);
                    ManageOperatorFragment fragment = new ManageOperatorFragment();
                    fragment.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,fragment).addToBackStack(null).commit();

                }
            });
        } else {
            holder.manageText.setVisibility(View.GONE);
            holder.nextButton.setVisibility(View.GONE);
        }
    }


    public MemberViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_manager, parent, false);

        // These shared objects are created once per inflated row rather than once per adapter.
        // With several rows, the fields end up holding the objects from the last inflation.
        progressDialog=new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(R.string.upline_details_loading));

        session=new SessionManager(context);
        initCallback();
        return new MemberViewHolder(view);
    }

    /*Fetch operator details of the selected member*/

    private void fetchOperators(final Context context, final Member member) {
        // The dialog is shared, so this overwrites any message a long press left on it.
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        Log.e("MemberAdapter", "getoperators Api Called");
        Map<String, String> params = new HashMap<String, String>();

        // Each of these session reads builds a new SessionManager from the context instead of
        // using the session field.
        params.put("strUserName", new SessionManager(context).getUsername());
        params.put("intUserID", member.getUserId());
        // Fixed paging values are sent: an empty search string, page "1" and page size "15".
        params.put("strSearch", "");
        params.put("intPage", "1");
        params.put("PageSize", "15");
        params.put("strIPAddress", AppUtils.getIpAddress());
        // The session's designation is sent three times, as the designation, the source and the
        // creator type.
        params.put("intDesignationType", new SessionManager(context).getDesignation());
        params.put("strMacAddress", AppUtils.getMacAddress(context));
        params.put("strOSDetails", AppUtils.getOsDetails());
        params.put("strIMEINo", AppUtils.getImei(context));
        params.put("strGcmID", AppUtils.getGcmId(context));
        params.put("strAPPVersion", AppUtils.getAppVersion(context));
        params.put("intSource", new SessionManager(context).getDesignation());
        params.put("intCreatedByType", new SessionManager(context).getDesignation());
        // getParams supplies the form body.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, ApiUrls.AVAILABLE_OPERATOR_URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed here before parsing, so the same check in
                        // handleOperatorResponse then finds it already closed.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        handleOperatorResponse(response, context, member);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On a network or server error, only the trace is printed. The progress dialog
                // closes and no member dialog opens.
                error.printStackTrace();
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                return params;
            }

        };
        // A new RequestQueue is created on every tap. Volley delivers both listeners on the main
        // thread, where they touch the dialogs.
        Volley.newRequestQueue(context).add(request);
        Log.e("params", String.valueOf(params));
    }


    /*Show details of selected member from list*/

    private void showMemberDialog(Context context, Member user, ArrayList<String> operators) {
        // The dialog is not cancelable, so only img_close or the status control closes it.
        final Dialog activeDialog = new Dialog(context);
        activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activeDialog.setCancelable(false);
        activeDialog.setContentView(R.layout.members_dilog);
        ImageView img_close = (ImageView) activeDialog.findViewById(R.id.img_close);
        TextView txtUnameTitle = (TextView) activeDialog.findViewById(R.id.txtUnameTitle);
        TextView txtName = (TextView) activeDialog.findViewById(R.id.txtName);
        TextView txtUId = (TextView) activeDialog.findViewById(R.id.txtUid);
        TextView txtGender = (TextView) activeDialog.findViewById(R.id.txtGender);
        TextView txtEmail = (TextView) activeDialog.findViewById(R.id.txtEmail);
        TextView txtContact = (TextView) activeDialog.findViewById(R.id.txtContact);
        TextView txtAddress = (TextView) activeDialog.findViewById(R.id.txtAddress);
        TextView txtUserType = (TextView) activeDialog.findViewById(R.id.txtUserType);
        TextView txtCreatedOn = (TextView) activeDialog.findViewById(R.id.txtCreatedOn);
        final TextView txtActiveInactive = (TextView) activeDialog.findViewById(R.id.txtActiveInactive);
        final RelativeLayout relActive_Inactive=(RelativeLayout)activeDialog.findViewById(R.id.relActiveInactive);

        LinearLayout llOp = (LinearLayout) activeDialog.findViewById(R.id.llOp);
        RelativeLayout relOp1= (RelativeLayout) activeDialog.findViewById(R.id.lay_operator1);
        RelativeLayout relOp2= (RelativeLayout) activeDialog.findViewById(R.id.lay_operator2);
        RelativeLayout relOp3= (RelativeLayout) activeDialog.findViewById(R.id.lay_operator3);
        RelativeLayout relOp4= (RelativeLayout) activeDialog.findViewById(R.id.lay_operator4);
        RelativeLayout relOp5= (RelativeLayout) activeDialog.findViewById(R.id.lay_operator5);

        // Each operator id from "1" to "5" makes its matching row visible, and ids missing from
        // the list leave the layout's visibility unchanged. For example, ["1","4"] shows
        // lay_operator1 and lay_operator4. A null or empty list hides the whole operator block.
        if(operators !=null && operators.size()>0) {

            if (operators.contains("1"))
                relOp1.setVisibility(View.VISIBLE);

            if (operators.contains("2"))
                relOp2.setVisibility(View.VISIBLE);

            if (operators.contains("3"))
                relOp3.setVisibility(View.VISIBLE);

            if (operators.contains("4"))
                relOp4.setVisibility(View.VISIBLE);

            if (operators.contains("5"))
                relOp5.setVisibility(View.VISIBLE);

        }
        else {
            llOp.setVisibility(View.GONE);
        }


        Log.e("test",""+session.getAuthStatus());

        // The status control appears only when the session's auth status is true.
        if(session.getAuthStatus())
            relActive_Inactive.setVisibility(View.VISIBLE);
        else
            relActive_Inactive.setVisibility(View.GONE);

        txtUnameTitle.setText(user.getUserName());
        txtName.setText(user.getName());
        txtUId.setText(user.getUserName());
        txtEmail.setText(user.getEmail());
        txtContact.setText(user.getContact());
        txtAddress.setText(user.getAddress());
        txtUserType.setText(user.getUserType());
        txtCreatedOn.setText(user.getCreatedOn());

        // Gender codes "0", "1" and "2" map to others, male and female. Any other code leaves the
        // layout's text, and a null gender throws, as any switch on a null String does.
        switch (user.getGender()) {

            case "0":
                txtGender.setText(R.string.others);
                break;
            case "1":
                txtGender.setText(R.string.male);
                break;
            case "2":
                txtGender.setText(R.string.female);
                break;
        }

        // Only status "2" counts as inactive and turns the control red. Status "1" and every other
        // value show active in green.
        if(user.getStatus().equals("2")) {             /* Active/Inactive */
            relActive_Inactive.setBackgroundColor(context.getResources().getColor(R.color.textRed));
            txtActiveInactive.setText(R.string.inactive);
        }
        else {
            relActive_Inactive.setBackgroundColor(context.getResources().getColor(R.color.textGreen));
            txtActiveInactive.setText(R.string.active);
        }

        // Closes the dialog first, then hands the member to statusListener.
        relActive_Inactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeDialog.dismiss();
                statusListener.onSelect(user);
            }
        });

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeDialog.dismiss();
            }
        });
        activeDialog.show();
        activeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /*Dialog to show upline details*/

    private void showUplineDialog(Context context,String Auid,String Arole,String DUid,String DRole,String SDUid,String SDRole,String RUid,String RRole) {
        // The dialog is not cancelable. Each of the four rows (admin, distributor,
        // sub-distributor, retailer) is filled only when both its id and its second value differ
        // from "NA".
        final Dialog activeDialog = new Dialog(context);
        activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activeDialog.setCancelable(false);
        activeDialog.setContentView(R.layout.upline_details_dilog);
        ImageView img_close = (ImageView) activeDialog.findViewById(R.id.img_close);

        LinearLayout lynAdmin=(LinearLayout)activeDialog.findViewById(R.id.lynAdmin);
        LinearLayout lynDist=(LinearLayout)activeDialog.findViewById(R.id.lynDist);
        LinearLayout lynSubDist=(LinearLayout)activeDialog.findViewById(R.id.lynSubDist);
        LinearLayout lynRetailr=(LinearLayout)activeDialog.findViewById(R.id.lynRetailr);

        TextView txtAdminId =(TextView)activeDialog.findViewById(R.id.txtAdminUid);
        TextView txtAdminName=(TextView)activeDialog.findViewById(R.id.txtAdminUserName);

        TextView txtDistId =(TextView)activeDialog.findViewById(R.id.txtDistUid);
        TextView txtDistName=(TextView)activeDialog.findViewById(R.id.txtDistUserName);

        TextView txtSubDistId =(TextView)activeDialog.findViewById(R.id.txtSubDistUid);
        TextView txtSubDistName=(TextView)activeDialog.findViewById(R.id.txtSubDistUserName);

        TextView txtRetailerId =(TextView)activeDialog.findViewById(R.id.txtRetailerUid);
        TextView txtRetailerName=(TextView)activeDialog.findViewById(R.id.txtRetailerUserName);


        // The second value of each pair goes into the row's user-name field. A row whose id or
        // role is "NA" keeps the visibility the layout gives it.
        if(!Auid.equals("NA") && !Arole.equals("NA")){
            lynAdmin.setVisibility(View.VISIBLE);
            txtAdminId.setText(Auid);
            txtAdminName.setText(Arole);
        }

        if(!DUid.equals("NA") && !DRole.equals("NA")){
            lynDist.setVisibility(View.VISIBLE);
            txtDistId.setText(DUid);
            txtDistName.setText(DRole);
        }

        if(!SDUid.equals("NA") && !SDRole.equals("NA")){
            lynSubDist.setVisibility(View.VISIBLE);
            txtSubDistId.setText(SDUid);
            txtSubDistName.setText(SDRole);
        }

        if(!RUid.equals("NA") && !RRole.equals("NA")){
            lynRetailr.setVisibility(View.VISIBLE);
            txtRetailerId.setText(RUid);
            txtRetailerName.setText(RRole);
        }

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeDialog.dismiss();
                activeDialog.dismiss();
            }
        });
        activeDialog.show();
        // The size is set after show, so it overrides the default window size with full width and
        // wrap-content height.
        activeDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /*initialise api callback listener for volley to requestUplineDetails*/

    private void initCallback() {
        // Only the "UplineDetails" tag is routed to a handler. Other tags are only logged; an
        // error closes the progress dialog.
        callback = new ApiCallback() {
            // Any failed request closes the shared progress dialog; the user gets no other notice.
            @Override
            public void onError(String requestType, VolleyError error) {
                Log.d("MemberAdapter", "Volley requester " + requestType);
                Log.d("MemberAdapter", "Volley JSON postThat didn't work!" + error);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onResponse(String methodName, String response, String tag) {
                Log.d("MemberAdapter", "Volley requester " + methodName);
                Log.d("MemberAdapter", "Volley JSON post" + response);


                // The tag selects the handler; methodName is only logged.
                switch (tag) {
                    case "UplineDetails":
                        handleUplineResponse(response);
                        break;
                }
            }

        };
    }

    /*request upline details of the long-pressed member*/

    private void requestUplineDetails(Member member) {

        // Shown here and dismissed in handleUplineResponse or onError.
        progressDialog.show();
        // A new ApiRequest is built for each long press and bound to the shared callback.
        // initCallback has already run by then, because the pressed row had to be inflated first.
        requester = new ApiRequest(callback, context);
        Map<String, String> params = new HashMap<String, String>();
        params.put("strUserName", new SessionManager(context).getUsername());
        params.put("intUserID", member.getUserId());
        params.put("strIPAddress", AppUtils.getIpAddress());
        // Unlike fetchOperators, the designation, source and creator types come from AppUtils
        // constants rather than the session's designation.
        params.put("intDesignationType", AppUtils.distributorDesignation);
        params.put("strMacAddress", AppUtils.getMacAddress(context));
        params.put("strOSDetails", AppUtils.getOsDetails());
        params.put("strIMEINo", AppUtils.getImei(context));
        // A GCM id equal to a single space is sent as "0"; any other value is sent unchanged.
        params.put("strGcmID",AppUtils.getGcmId(context).equals(" ")?"0": AppUtils.getGcmId(context));
        params.put("strAPPVersion", AppUtils.getAppVersion(context));
        params.put("intSource", AppUtils.appSource);
        params.put("intCreatedByType", AppUtils.appSource);
        Log.e("params", String.valueOf(params));
        // The "UplineDetails" tag is the case that initCallback's switch routes to
        // handleUplineResponse. "POSTCALL" is the method name that is passed along.
        requester.sendRequest("POSTCALL", ApiUrls.UPLINE_DETAILS, params, "UplineDetails");
    }

    /*Handle's Response by parsing the data from server*/

    private void handleUplineResponse(String response) {

        String AdminId;
        String AdminRole;
        String DistId;
        String DistRole;
        String SubDistId;
        String SubDistRole;
        String RetailerId;
        String RetailerRole;


        Log.e("Response", response);
        Log.e("response",response);

        // The dialog is dismissed before parsing, so it closes even when the reply holds nothing
        // to show.
        progressDialog.dismiss();

        // After trimming, index 0 holds the status and indexes 1 to 8 hold id/role pairs for
        // admin, distributor, sub-distributor and retailer. A true status therefore needs at least
        // nine entries. Any other status or a shorter reply shows nothing.
        ArrayList parsedList = AppUtils.parseXmlText(response);
        ArrayList<String> responseArrayList =AppUtils.trimNonEmpty(parsedList);

        Log.e("responseArrayList",String.valueOf(responseArrayList));

        // The status comparison here is case-sensitive, unlike the equalsIgnoreCase check in
        // handleOperatorResponse.
        if (responseArrayList.size() > 8 && responseArrayList.get(0).equals(AppUtils.trueStatus)) {

            AdminId = responseArrayList.get(1);
            AdminRole = responseArrayList.get(2);
            DistId = responseArrayList.get(3);
            DistRole = responseArrayList.get(4);
            SubDistId = responseArrayList.get(5);
            SubDistRole = responseArrayList.get(6);
            RetailerId = responseArrayList.get(7);
            RetailerRole = responseArrayList.get(8);
            showUplineDialog(context,AdminId,AdminRole,DistId,DistRole,SubDistId,SubDistRole,RetailerId,RetailerRole);
        }
    }


    /*Handle RESPONSE of operator selected*/

    private void handleOperatorResponse(String response, Context context, Member user) {

        // A null reply or a reply with too few entries surfaces as a NullPointerException or an
        // IndexOutOfBoundsException. Both are caught and only printed, so no dialog appears; for
        // example, an empty list fails at get(0).
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            String entry;
            Log.e("Response", response);
            ArrayList responseList = new ArrayList();
            ArrayList operatorList = new ArrayList();

            ArrayList parsedList = AppUtils.parseXmlText(response);

            for (int i = 0; i < parsedList.size(); i++) {

                // Each parsed entry is trimmed, and every run of two or more whitespace characters
                // collapses to a single space. For example, "  A   B " becomes "A B". Blank
                // entries are dropped, so the indexes below count only non-empty values.
                entry = parsedList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (entry.length() > 0) {
                    responseList.add(entry);
                }

            }
            Log.e("ResponseList operator", String.valueOf(responseList));

            // Case is ignored in this status match. Any other status stops here, and no dialog
            // appears.
            if (((String) responseList.get(0)).equalsIgnoreCase(AppUtils.trueStatus)) {

                // status followed by five operator flags
                if (responseList.size() >= 6) {

                    // Positions 1 to 5 hold flags, and a flag of "1" adds the operator id equal to
                    // its position. For example, flags 1,0,0,1,0 give ["1","4"].
                    if (((String) responseList.get(1)).equalsIgnoreCase("1"))
                        operatorList.add("1");
                    if (((String) responseList.get(2)).equalsIgnoreCase("1"))
                        operatorList.add("2");
                    if (((String) responseList.get(3)).equalsIgnoreCase("1"))
                        operatorList.add("3");
                    if (((String) responseList.get(4)).equalsIgnoreCase("1"))
                        operatorList.add("4");
                    if (((String) responseList.get(5)).equalsIgnoreCase("1"))
                        operatorList.add("5");

                }

                // This runs even when fewer than six entries arrived. The list is then empty, and
                // showMemberDialog hides the operator block.
                showMemberDialog(context,user,operatorList);

            }

        } catch (NullPointerException e) {
            e.printStackTrace();

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

}
