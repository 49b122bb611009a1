/*
 * Shows a support screen that loads support categories and the user's existing tickets from the
 * server, and lets the user raise a new ticket with a subject, a message and an optional image
 * attachment. Every request goes through ApiRequest with the shared responseListener, which routes
 * each reply by its request-type string to a parser. Each parser flattens the XML text into a list
 * of non-empty fields. The ticket form panel is measured once after the first layout pass and then
 * collapsed to zero height, and a tap on the expand header switches it between zero and that
 * stored height. initResponseListener must run before any send method, because each send builds
 * its ApiRequest with whatever listener is current.
 */
package app.com.distributor_sml_etopup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import app.com.distributor_sml_etopup.adapter.SpinnerAdapter;
import app.com.distributor_sml_etopup.adapter.TicketAdapter;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import app.com.distributor_sml_etopup.model.DropdownItem;
import app.com.distributor_sml_etopup.model.Ticket;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SupportFragment extends Fragment implements View.OnClickListener {

    ArrayList<DropdownItem> categories;
    Spinner categorySpinner;
    LinearLayout supportLayout;
    RelativeLayout expandLayout;
    LinearLayout mainLayout;
    ViewGroup.LayoutParams layoutParams;
    /**
     * Full height of the form panel, captured in onGlobalLayout; it stays 0 until the first layout
     * pass completes.
     */
    int expandedHeight = 0;
    TextView txtUploadReceipt, txtAttchment;
    ImageView close;
    /**
     * Encoded attachment sent as strBase64Image, where an empty string means no attachment; it is
     * filled when the media scan finishes and reset by the close button and by clearForm.
     */
    String base64Image="";
    RecyclerView recyTicketList;
    ArrayList<Ticket> tickets;
    /**
     * Set only in onAttach, and only when the host is an Activity; populateCategories and the
     * error toasts read it.
     */
    Context context;
    EditText edtMessage, edtSuject;
    CardView cardCancel, cardSubmit;
    public ApiRequest apiClient;
    Activity activity;
    /**
     * Null until initResponseListener runs; the send methods pass whatever this holds at call
     * time.
     */
    ApiCallback responseListener = null;
    SessionManager userSession;
    ProgressDialog progressDialog;
    /**
     * Finds the views, sets this fragment as the click handler for each tappable view, and
     * schedules the one-time measure-and-collapse of the form panel.
     */
    private void initViews(View layout){
        userSession = new SessionManager(getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        categorySpinner = layout.findViewById(R.id.spnCat);
        supportLayout = layout.findViewById(R.id.lin_support);
        expandLayout = layout.findViewById(R.id.lay_expand_support);
        close = layout.findViewById(R.id.close);
        close.setOnClickListener(this);
        edtMessage = layout.findViewById(R.id.edtMsg);
        edtSuject = layout.findViewById(R.id.edtSubject);
        txtUploadReceipt = layout.findViewById(R.id.txtUploadReceipt);
        txtUploadReceipt.setOnClickListener(this);
        txtAttchment = layout.findViewById(R.id.txtAttchment);
        recyTicketList = layout.findViewById(R.id.recyTicketList);
        recyTicketList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyTicketList.setLayoutManager(manager);
        // The listener runs after layout, so supportLayout already has its measured height when it
        // is read; setting the height to 0 afterwards makes the panel start collapsed.
        final ViewTreeObserver observer= layout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remember the full height of the panel, then collapse it
                supportLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.e("height", supportLayout.getHeight()+"");
                expandedHeight = supportLayout.getHeight();

                layoutParams = supportLayout.getLayoutParams();
                layoutParams.height = 0;
                supportLayout.setLayoutParams(layoutParams);

            }
        });
        cardCancel = layout.findViewById(R.id.cardCancel);
        cardSubmit = layout.findViewById(R.id.cardSubmit);
        cardSubmit.setOnClickListener(this);
        cardCancel.setOnClickListener(this);
        expandLayout.setOnClickListener(this);
        mainLayout = layout.findViewById(R.id.lay_main_layout);
        mainLayout.setOnClickListener(this);
    }

    /**
     * Each field is trimmed, runs of whitespace are squeezed to one space, and empty fields are
     * dropped. For fields [status, "3", "Billing", "5", "Network"] the spinner gets the
     * placeholder, then (3, Billing) and (5, Network). An odd trailing field makes get(i+1) throw
     * IndexOutOfBoundsException, which is caught, and the spinner then gets no adapter.
     */
    private void populateCategories(String response) {

        try {

            Log.e("CategoriesResponse", response);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> items = AppUtils.parseXmlText(response);
            for (int i = 0; i < items.size(); i++) {
                // For example, "  Net   work " becomes "Net work"; a field that holds only
                // whitespace becomes empty and is skipped.
                String itemText = items.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (itemText.length() > 0) {
                    responseList.add(itemText);
                }
            }
            categories = new ArrayList<>();
            // The placeholder sits at index 0, which is why submitting rejects spinner position 0.
            categories.add(new DropdownItem("0", context.getResources().getString(R.string.select_support_category)));
            // Categories come as id/name pairs after the status field
            for(int i=1;i<responseList.size(); i+=2){
                categories.add(new DropdownItem(responseList.get(i), responseList.get(i+1)));
            }
            SpinnerAdapter adapter = new SpinnerAdapter(activity, R.layout.spin_item, R.id.txt_name, categories);
            categorySpinner.setAdapter(adapter);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException err) {
            err.printStackTrace();
        }
    }

    /**
     * The status field is not checked here: whatever the first field holds is shown as a toast.
     * Collapsing, clearing and reloading happen before the toast, so an empty reply still resets
     * the form and only the toast is lost to the caught exception.
     */
    private void onTicketRaised(String response){
        try {

            progressDialog.dismiss();
            Log.e("TicketResponse", response);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> items = AppUtils.parseXmlText(response);
            for(int i=0; i<items.size(); i++){
                String itemText = items.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if(itemText.length() >0) {
                    responseList.add(itemText);
                }
            }
            AppUtils.collapseHeight(0,supportLayout);
            clearForm();
            sendGetTicketsRequest();
            Toast.makeText(getContext(), responseList.get(0), Toast.LENGTH_SHORT).show();

        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (IndexOutOfBoundsException err){
            err.printStackTrace();
        }
    }

    /**
     * Used only when the first field equals AppUtils.trueStatus; otherwise the second field, if
     * present, is shown as an error.
     */
    private void displayTickets(String response) {

        try {

            progressDialog.dismiss();
            Log.e("Response", response);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> items = AppUtils.parseXmlText(response);
            for(int i=0; i<items.size(); i++){
                String itemText = items.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if(itemText.length() >0) {
                    responseList.add(itemText);
                }
            }
            Log.e("responseList", responseList+"");
            if(responseList.get(0).equals(AppUtils.trueStatus)){

                tickets = new ArrayList<>();
                // Each ticket occupies 15 consecutive fields
                for(int i=1; i<responseList.size(); i+=15){
                    tickets.add(new Ticket(responseList.get(i),
                            responseList.get(i+3),
                            responseList.get(i+4),
                            responseList.get(i+5),
                            responseList.get(i+6),
                            responseList.get(i+7),
                            responseList.get(i+8),
                            responseList.get(i+9),
                            responseList.get(i+12)));
                }
                TicketAdapter adapter = new TicketAdapter(getContext(), tickets);
                recyTicketList.setAdapter(adapter);

            }
            else{

                // Guards against a reply that holds only the status field.
                if(responseList.size() >1) {
                    styled.toast.lib.StyledToast.error(context, responseList.get(1)).show();
                }

            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException err) {
            err.printStackTrace();
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout params from the container are not
        // applied to the root.
        View layout = inflater.inflate(R.layout.support, null);
        // Views and the listener must exist before the two requests start, because their replies
        // touch progressDialog, the spinner and the list.
        initViews(layout);
        initResponseListener();
        sendCategoriesRequest();
        sendGetTicketsRequest();
        return layout;
    }

    /**
     * The switch key is the last argument each send method passes to sendRequest; any other type
     * is ignored. On error, only the progress dialog is dismissed, so the screen keeps whatever it
     * showed before.
     */
    void initResponseListener() {
        responseListener = new ApiCallback() {
            @Override
            public void onError(final String requester, VolleyError error) {
                Log.d(SupportFragment.class.getSimpleName(), "Volley requester " + requester);
                Log.d(SupportFragment.class.getSimpleName(), "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(final String requester, String result, String requestType) {
                Log.d(SupportFragment.class.getSimpleName(), "Volley requester " + requester);
                Log.d(SupportFragment.class.getSimpleName(), "Volley JSON post" + result);
                switch (requestType){
                    case "GetCategories":
                        populateCategories(result);
                        break;
                    case "RaiseTicket":
                        onTicketRaised(result);
                        break;
                    case "GetTickets":
                        displayTickets(result);
                        break;

                }

            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles the picker result: the chosen file is scanned, and the Base64 encoding happens
        // in the scan callback. The attachment label is shown right away, possibly before
        // base64Image is set.
        if (com.esafirm.imagepicker.features.ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            final com.esafirm.imagepicker.model.Image image = com.esafirm.imagepicker.features.ImagePicker.getFirstImageOrNull(data);
            File file = new File(image.getPath());
            MediaScannerConnection.scanFile(getContext(), new String[] {file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener () {
                        public void onScanCompleted(String path, Uri uri) {
                            ContentResolver cR = getContext().getContentResolver();
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            // A null uri gives a null extension, which falls through to the PNG
                            // branch.
                            String extension =  uri == null ? null : mime.getExtensionFromMimeType(cR.getType(uri));
                            Log.e("type", extension+"");
                            // Only the extension "jpg" selects JPEG encoding; any other value,
                            // including null, produces PNG.
                            if("jpg".equals(extension)||"jpg".equals(extension)) {
                                base64Image = AppUtils.bitmapToBase64Jpeg(image.getPath());
                            }
                            else{
                                base64Image = AppUtils.bitmapToBase64Png(image.getPath());
                            }
                        }
                    });
            close.setVisibility(View.VISIBLE);
            txtAttchment.setText(image.getName());
            txtAttchment.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A non-Activity context leaves both activity and context unset.
        if (context instanceof Activity){
            activity=(Activity) context;
            this.context = context;
        }
    }
    /**
     * Sends the app source as the user type. No progress dialog is shown for this request.
     */
    public void sendCategoriesRequest(){
        apiClient = new ApiRequest(responseListener, getContext());
        String url = ApiUrls.categoriesUrl;
        HashMap<String, String> post = new HashMap<>();
        post.put("intusertype", AppUtils.appSource);
        apiClient.sendRequest("POSTCALL", url, post , "GetCategories");
    }

    public void sendRaiseTicketRequest(){
        // The dialog is dismissed either by onTicketRaised or by onError.
        progressDialog.show();
        apiClient = new ApiRequest(responseListener, getContext());
        String url = ApiUrls.raiseTicketUrl;
        HashMap<String, String> post = new HashMap<>();
        post.put("intUserID", userSession.getUserId());
        // The category id is looked up by spinner position; this works because the spinner adapter
        // is built from the same categories list, placeholder included.
        post.put("intCategory", categories.get(categorySpinner.getSelectedItemPosition()).getId());
        // Priority is always sent as "high".
        post.put("strPreority", "high");
        post.put("strSub", edtSuject.getText().toString());
        post.put("strMsg", edtMessage.getText().toString());
        post.put("strBase64Image", base64Image);
        Log.e("TicketParam", String.valueOf(post));
        apiClient.sendRequest("POSTCALL", url, post , "RaiseTicket");
    }

    /**
     * No dialog is shown here, yet displayTickets dismisses it; a dismiss with the dialog already
     * hidden has no visible effect.
     */
    public void sendGetTicketsRequest(){
        apiClient = new ApiRequest(responseListener, getContext());
        String url = ApiUrls.ticketsUrl;
        HashMap<String, String> post = new HashMap<>();
        post.put("intUserID", userSession.getUserId());
        post.put("intUserType", userSession.getDesignation());
        // Empty search text with a fixed ordering column.
        post.put("strSearch", "");
        post.put("strOrderby", "a.userid");
        apiClient.sendRequest("POSTCALL", url, post , "GetTickets");
    }

    /**
     * Limited to one image, with the camera offered; the result arrives in onActivityResult.
     */
    public void openImagePicker(){
        com.esafirm.imagepicker.features.ImagePicker.create(this)
                .limit(1)
                .showCamera(true)
                .start();
    }

    /**
     * Empties the text fields and drops the attachment. The spinner selection, the panel height
     * and the attachment label's visibility are left unchanged.
     */
    public void clearForm(){
        edtMessage.setText("");
        edtSuject.setText("");
        txtAttchment.setText("");
        close.setVisibility(View.GONE);
        base64Image = "";
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.close:
                close.setVisibility(View.GONE);
                txtAttchment.setText("");
                txtAttchment.setVisibility(View.GONE);
                base64Image = "";
                break;
            case R.id.txtUploadReceipt:
                openImagePicker();
                break;
            case R.id.cardCancel:
                clearForm();
                break;
            case R.id.cardSubmit:
                // Position 0 is the placeholder, and -1 means nothing is selected. Checks run in
                // the order category, message, subject, and stop at the first failure, so only one
                // error is shown per tap.
                if(categorySpinner.getSelectedItemPosition() <= 0){
                    styled.toast.lib.StyledToast.error(context, getString(R.string.valid_category_msg)).show();
                }
                else if(edtMessage.length() <= 0){
                    edtMessage.setError(getString(R.string.invalid_msg));
                }
                else if(edtSuject.length() <= 0){
                    edtSuject.setError(getString(R.string.invalid_subject));
                }
                else{
                    sendRaiseTicketRequest();
                }
                break;
            case R.id.lay_main_layout:
                AppUtils.hideKeyboard(activity);
                break;
            case R.id.lay_expand_support:
                // A height of 150 px or more counts as open and collapses to 0. Any smaller
                // height, including 0, expands to the measured expandedHeight.
                if(supportLayout.getHeight() >=150){
                    AppUtils.collapseHeight(0,supportLayout);
                }

                else{
                    AppUtils.expandHeight(expandedHeight,supportLayout);
                }
                break;
        }
    }
}
