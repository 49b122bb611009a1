/*
 * Shows the chat thread for one ticketId and lets the user post text messages with an optional
 * picked image. postMessage sends every request to the chat URL, and the listener built in
 * initListener routes each reply by its callType to loadChat or onMessageSent. Both handlers turn
 * the response into a list of non-empty strings and check index 0 against the success status. The
 * messages list, imageData and the attachment views are shared: onActivityResult fills them, and a
 * successful send or the close button clears them. onCreateView must run initViews and
 * initListener before the first postMessage, because postMessage needs progressDialog, session and
 * listener.
 */
package app.com.distributor_sml_etopup;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.adapter.MessageAdapter;
import app.com.distributor_sml_etopup.model.ChatMessage;
import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ChatFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    private RecyclerView messageList;
    private MessageAdapter adapter;
    /**
     * Backing list for the message adapter; loadChat replaces it with a new list, while
     * onMessageSent appends to it.
     */
    ArrayList<ChatMessage> messages = new ArrayList<>();
    /**
     * Read from the "ticketID" argument, falling back to "-1" when that key is missing; it stays
     * null when the fragment has no arguments at all.
     */
    String ticketId;

    SessionManager session;
    ProgressDialog progressDialog;
    EditText messageEdit;
    ImageView attachButton, closeButton;
    Button sendButton;
    TextView attachmentName, backButton;
    /**
     * Stays null until initListener runs; postMessage hands whatever value it holds at call time
     * to each new ApiRequest.
     */
    ApiCallback listener = null;

    Uri imageUri;
    /**
     * Base64 text of the picked image, filled in asynchronously after the media scan; a length
     * above zero means an attachment is pending.
     */
    String imageData = "";

    public ApiRequest request;

    /**
     * The callType strings must match those passed to postMessage ("SendMessage", "GetChat").
     * Replies with any other tag are only logged; an error closes the progress dialog.
     */
    private void initListener() {
        listener = new ApiCallback() {
            @Override
            public void onError(String requestType, com.android.volley.VolleyError error) {
                Log.d("Ticket Chat System", "Volley requester " + requestType);
                Log.d("Ticket Chat System", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String requestType, String response, String callType) {
                Log.d("Ticket Chat System", "Volley requester " + requestType);
                Log.d("Ticket Chat System", "Volley JSON post" + response);


                // Only the two tags that postMessage is called with are routed; in both cases the
                // progress dialog is dismissed inside the handler.
                switch (callType) {
                    case "SendMessage":
                        onMessageSent(response);
                        break;
                    case "GetChat":
                        loadChat(response);
                        break;
                }
            }
        };
    }

    private void initViews(View v) {
        progressDialog = new ProgressDialog(getContext());
        // Not cancelable, so it blocks input until a handler or onError dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading));

        session = new SessionManager(getContext());

        messageEdit = v.findViewById(R.id.edtMsg);
        attachButton = v.findViewById(R.id.imgAttachment);
        sendButton = v.findViewById(R.id.btnSend);

        sendButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);

        messageList = v.findViewById(R.id.reyclerview_message_list);
        adapter = new MessageAdapter(getContext(), messages);
        messageList.setLayoutManager(new LinearLayoutManager(getContext()));
        messageList.setAdapter(adapter);

        closeButton = v.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        attachmentName = v.findViewById(R.id.txtAttchment);
        backButton = v.findViewById(R.id.txtBack);
        backButton.setOnClickListener(this);
    }

    private void loadChat(String response) {
        try {
            Log.e("reponse", response);
            progressDialog.dismiss();


            // Index 0 holds the status and every later entry is a message field.
            ArrayList<String> responseArrayList = AppUtils.trimNonEmpty(AppUtils.parseXmlText(response));
            // On a non-success status the list is left alone, but the adapter below is still
            // rebuilt over the current messages.
            if (responseArrayList.get(0).equals(AppUtils.trueStatus)) {
                messages = new ArrayList<>();
                // each message occupies 11 consecutive fields after the status
                for (int i = 1; i < responseArrayList.size(); i = i + 11) {
                    messages.add(new ChatMessage(
                            responseArrayList.get(i), responseArrayList.get(i + 4),
                            responseArrayList.get(i + 5), responseArrayList.get(i + 3),
                            responseArrayList.get(i + 7), responseArrayList.get(i + 9),
                            responseArrayList.get(i + 8), ""));
                }
            }
            // A new adapter is needed because messages now points to a fresh list that the old
            // adapter was not given.
            adapter = new MessageAdapter(getContext(), messages);
            messageList.setLayoutManager(new LinearLayoutManager(getContext()));
            messageList.setAdapter(adapter);
            messageList.scrollToPosition(adapter.getItemCount() - 1);
            Log.e("responseArrayList", String.valueOf(responseArrayList));
        } catch (NullPointerException en) {
            en.printStackTrace();
        } catch (IndexOutOfBoundsException er) {
            er.printStackTrace();
        }
    }

    private void onMessageSent(String response) {
        try {
            Log.e("reponse", response);
            progressDialog.dismiss();


            ArrayList<String> responseArrayList = AppUtils.trimNonEmpty(AppUtils.parseXmlText(response));
            if (responseArrayList.get(0).equals(AppUtils.trueStatus)) {
                // Adds the sent message locally from the current input instead of fetching the
                // chat again; with an attachment, the name fills two slots and imageUri is passed
                // as a string.
                if (imageData.length() > 0) {
                    messages.add(new ChatMessage(session.getUserId(), "", messageEdit.getText().toString(), "",
                            "just Now", attachmentName.getText().toString(), attachmentName.getText().toString(), "" + imageUri));
                } else {
                    messages.add(new ChatMessage(session.getUserId(), "", messageEdit.getText().toString(), "",
                            "just Now", "**", attachmentName.getText().toString(), ""));
                }

                // messages is the same list object that was passed to the current adapter, so a
                // data-set notification is enough here.
                adapter.notifyDataSetChanged();
                messageList.scrollToPosition(adapter.getItemCount() - 1);

                // The composer is reset only after a success status, so a failed send keeps the
                // typed text and attachment.
                messageEdit.setText("");
                closeButton.setVisibility(View.GONE);
                attachmentName.setText("");
                attachmentName.setVisibility(View.GONE);
                imageData = "";
            }
            Log.e("responseArrayList", String.valueOf(responseArrayList));
        } catch (NullPointerException en) {
            en.printStackTrace();
        } catch (IndexOutOfBoundsException er) {
            er.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_ticket_chat_system, null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // "-1" is used only when arguments exist but lack this key.
            ticketId = bundle.getString("ticketID", "-1");
        }

        initViews(v);
        initListener();
        // Initial fetch: button value "0" with an empty message and image; the reply arrives as
        // "GetChat" and goes to loadChat.
        postMessage("", "0", "", "GetChat");
        return v;
    }

    public void openImagePicker() {
        com.esafirm.imagepicker.features.ImagePicker.create(this)
                .limit(1)
                .showCamera(true)
                .start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only image picker results are handled here; every result still reaches super.
        if (com.esafirm.imagepicker.features.ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            final com.esafirm.imagepicker.model.Image image = com.esafirm.imagepicker.features.ImagePicker.getFirstImageOrNull(data);
            File file = new File(image.getPath());
            imageUri = Uri.fromFile(file);
            // The file is scanned first so a content URI is available to look up its MIME type;
            // the image is encoded only in this callback.
            MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            ContentResolver cR = getContext().getContentResolver();
                            MimeTypeMap mime = MimeTypeMap.getSingleton();
                            // Maps a MIME type such as image/jpeg to an extension such as "jpg"; a
                            // null uri leaves type null.
                            String type = uri == null ? null : mime.getExtensionFromMimeType(cR.getType(uri));
                            Log.e("type", type + "");
                            // "jpg" selects JPEG encoding, while any other type, including null,
                            // falls to PNG.
                            if ("jpg".equals(type) || "jpg".equals(type)) {
                                imageData = AppUtils.bitmapToBase64Jpeg(image.getPath());
                            } else {
                                imageData = AppUtils.bitmapToBase64Png(image.getPath());
                            }

                        }
                    });
            // The attachment name and close button can appear before imageData is filled, because
            // encoding finishes later in the scan callback.
            closeButton.setVisibility(View.VISIBLE);
            attachmentName.setText(image.getName());
            attachmentName.setVisibility(View.VISIBLE);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both fetching and sending use this call. buttonValue is "0" to fetch and "1" to send, and
     * intResolvedStatus is always "0". The designation is sent under intUserType.
     */
    public void postMessage(String message, String buttonValue, String image, String callType) {
        progressDialog.show();
        // A new request is built on every call with the current listener; callType travels with it
        // and comes back in onResponse for routing.
        request = new ApiRequest(listener, getContext());
        HashMap<String, String> params = new HashMap<>();
        params.put("intUserType", session.getDesignation());
        params.put("intUserID", session.getUserId());
        params.put("strTcktNo", ticketId);
        params.put("intResolvedStatus", "0");
        params.put("intButtonValue", buttonValue);
        params.put("strMsg", message);
        params.put("strImg", image);
        Log.e("params", String.valueOf(params));
        request.sendRequest("POSTCALL", ApiUrls.CHAT_URL, params, callType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                // Rejects empty input and input that is exactly "0".
                if (messageEdit.length() > 0 && !messageEdit.getText().toString().equals("0")) {
                    String buttonValue;
                    String messageValue;
                    String imageValue;
                    if (imageData.length() > 0) {
                        messageValue = messageEdit.getText().toString();
                        buttonValue = "1";
                        imageValue = imageData;
                    } else {
                        messageValue = messageEdit.getText().toString();
                        buttonValue = "1";
                        // Without an attachment a single space is sent as strImg.
                        imageValue = " ";
                    }
                    postMessage(messageValue, buttonValue, imageValue, "SendMessage");
                } else {
                    messageEdit.setError(getString(R.string.type_something));
                }
                break;
            case R.id.imgAttachment:
                openImagePicker();
                break;
            case R.id.close:
                // Same attachment reset that onMessageSent performs after a successful send.
                closeButton.setVisibility(View.GONE);
                attachmentName.setText("");
                attachmentName.setVisibility(View.GONE);
                imageData = "";
                break;
            case R.id.txtBack:
                getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
