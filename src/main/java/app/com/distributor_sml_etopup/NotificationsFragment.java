/*
 * Shows the user's notifications from a single list request, lets the user clear them from the
 * screen, and posts an update request when the list is scrolled to its bottom. fetchNotifications
 * sends the list request, and apiListener routes the reply by tag to handleNotificationsResponse.
 * That method turns groups of five strings into NotificationItem objects and sets a new adapter.
 * The update request's reply has no case in the listener, so it is only logged.
 */
package app.com.distributor_sml_etopup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import styled.toast.lib.StyledToast;
import app.com.distributor_sml_etopup.adapter.NotificationAdapter;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import app.com.distributor_sml_etopup.model.NotificationItem;

public class NotificationsFragment extends Fragment implements View.OnClickListener, View.OnScrollChangeListener {

    SessionManager sessionManager;

    ProgressDialog progressDialog;

    private RecyclerView notificationList;
    TextView clearNotificationsButton;
    TextView clearPlaceholderText;

    /**
     * Null until the first successful list reply, which is why the clear button checks it before
     * use.
     */
    private ArrayList<NotificationItem> notifications;

    public NotificationsFragment() {
        // Required empty public constructor
    }

    /**
     * Must be created before fetchNotifications, since each ApiRequest is built with the value
     * this field then holds.
     */
    ApiCallback apiListener = null;

    public ApiRequest apiRequest;

    /**
     * Requests only page 1, with a page size of 100; no later page is requested anywhere in this
     * fragment.
     */
    private void fetchNotifications() {
        progressDialog.show();

        apiRequest = new ApiRequest(apiListener, getContext());
        Log.e("Notification", "Notification List Called");


        HashMap params = new HashMap();

        params = AppUtils.addDeviceParams(params, getContext());
        params.put("PageSize", "100");
        params.put("intPage", "1");
        params.put("strSearch", "");

        apiRequest.sendRequest("POSTCALL", ApiUrls.NOTIFICATION_LIST, params, "NotificationList");
    }

    /**
     * Unlike fetchNotifications, it shows no progress dialog and sends only the device parameters.
     * Its tag "UpdateNotifications" has no case in apiListener, so the reply is only logged.
     */
    private void updateNotifications() {

        apiRequest = new ApiRequest(apiListener, getContext());
        Log.e("Notification", "Notification Update Called");

        HashMap params = new HashMap();

        params = AppUtils.addDeviceParams(params, getContext());

        apiRequest.sendRequest("POSTCALL", ApiUrls.UPDATE_NOTIFICATIONS, params, "UpdateNotifications");
    }

    /**
     * Must run before fetchNotifications, which shows the progress dialog.
     */
    private void initViews(View v) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));

        sessionManager = new SessionManager(getContext());
        clearNotificationsButton = v.findViewById(R.id.txt_clear_notifications);
        clearPlaceholderText = v.findViewById(R.id.txt_clear_placeholder);
        notificationList = v.findViewById(R.id.recy_notificationCardList);
        notificationList.setOnScrollChangeListener(this);
        notificationList.setHasFixedSize(true);

        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext());
        recyclerViewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notificationList.setLayoutManager(recyclerViewLayoutManager);

        androidx.recyclerview.widget.DefaultItemAnimator itemAnimator = new androidx.recyclerview.widget.DefaultItemAnimator();
        notificationList.setItemAnimator(itemAnimator);
    }

    /**
     * Cleans the reply by trimming pieces, collapsing whitespace runs to one space and dropping
     * empty pieces. Index 0 is the status. On success the rest is read in groups of five;
     * otherwise index 1 is shown in an error toast.
     */
    private void handleNotificationsResponse(String response) {
        try {
            progressDialog.dismiss();

            Log.e("Response", response);

            ArrayList<String> responseList = new ArrayList<>();

            ArrayList responseArrayList = AppUtils.parseXmlText(response);

            for (int j = 0; j < responseArrayList.size(); j++) {
                String trimString = responseArrayList.get(j).toString().trim().replaceAll("\\s{2,}", " ");
                if (trimString.length() > 0)
                    responseList.add(trimString);
            }

            Log.e("ResponseList", String.valueOf(responseList));
            Log.e("ResponseList", String.valueOf(responseList.get(0)));

            if (responseList.get(0).equals(AppUtils.trueStatus)) {

                notifications = new ArrayList<NotificationItem>();
                //Adding data from the String array into notification items
                for (int i = 1; i < responseList.size() - 2; i = i + 5) {
                    notifications.add(new NotificationItem(responseList.get(i), responseList.get(i + 1), responseList.get(i + 2), responseList.get(i + 3), responseList.get(i + 4)));
                }

                // A new adapter replaces any earlier one on every successful reply.
                NotificationAdapter adapter = new NotificationAdapter(getContext(), notifications);
                notificationList.setAdapter(adapter);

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
        View v = inflater.inflate(R.layout.notifications_fragment, null);

        createApiListener();

        initViews(v);

        fetchNotifications();


        // Clearing only empties the local list and refreshes the adapter. The placeholder is shown
        // even when no list has arrived yet.
        clearNotificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the list is only set once a notification response has arrived
                if (notifications != null) {
                    notifications.size();
                    notifications.clear();
                    notificationList.getAdapter().notifyDataSetChanged();
                }
                clearPlaceholderText.setVisibility(View.VISIBLE);
            }
        });
        return v;
    }

    void createApiListener() {
        apiListener = new ApiCallback() {
            @Override
            public void onError(String requester, VolleyError error) {
                Log.d("Notification", "Volley requester " + requester);
                Log.d("Notification", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();

            }

            @Override
            public void onResponse(String requester, String result, String tag) {
                Log.d("Notification", "Volley requester " + requester);
                Log.d("Notification", "Volley JSON post" + result);

                switch (tag) {
                    case "NotificationList":
                        handleNotificationsResponse(result);
                        break;

                    default:
                        break;
                }
            }

        };
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Each scroll event that arrives while the list cannot move further down sends its own update
     * request.
     */
    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (!notificationList.canScrollVertically(1)) {
            updateNotifications();
        }
    }

}
