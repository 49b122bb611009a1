/*
 * First step of password recovery. The user types an id and taps the send card, which posts the
 * trimmed id with device parameters under the "SendCode" tag. The callback routes the reply to
 * onSendCodeResponse. On success ForgotPasswordActivity opens with the id as its "userName" extra;
 * otherwise the server's message is shown. The back image behaves like the system back button.
 */
package app.com.distributor_sml_etopup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import styled.toast.lib.StyledToast;

import java.util.ArrayList;
import java.util.HashMap;

public class RecoverPasswordOptionsActivity extends AppCompatActivity implements View.OnClickListener {


    CardView sendCodeCard;
    ImageView backImage;
    EditText userIdEdit;
    ProgressDialog progressDialog;
    public ApiRequest apiRequest;
    ApiCallback apiCallback;


    /**
     * Items are cleaned and emptied items dropped as in the other screens, with item 0 as the
     * status and item 1 as the message.
     */
    private void onSendCodeResponse(String response) {
        try {
            progressDialog.dismiss();
            ArrayList<String> arrayList = new ArrayList<>();
            ArrayList<String> parsedList;
            parsedList = AppUtils.parseXmlText(response);
            for (int i = 0; i < parsedList.size(); i++) {
                String s = parsedList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (s.length() > 0) {
                    arrayList.add(s);
                }
            }

            if (arrayList.get(0).equals(AppUtils.trueStatus)) {
                // This screen does not finish, so going back from the code screen returns here.
                // The extra takes the field text untrimmed, while sendCode sent it trimmed.
                startActivity(new Intent(getApplicationContext(), ForgotPasswordActivity.class)
                        .putExtra("userName", userIdEdit.getText().toString())
                );
            } else {
                StyledToast.error(getApplicationContext(), arrayList.get(1)).show();
            }
        } catch (NullPointerException ignored) {
            // A null result or a reply with too few items ends here without a toast, after the
            // dialog is dismissed.
            ignored.printStackTrace();
        } catch (IndexOutOfBoundsException ignored) {
            ignored.printStackTrace();
        }
    }

    private void bindViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        sendCodeCard = findViewById(R.id.cardSendCode);
        sendCodeCard.setOnClickListener(this);
        userIdEdit = findViewById(R.id.edtId);
        backImage = findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);
    }

    void initApiCallback() {
        apiCallback = new ApiCallback() {
            @Override
            public void onError(String requestType, com.android.volley.VolleyError error) {
                Log.d("RecoverPassword", "Volley requester " + requestType);
                Log.d("RecoverPassword", "Volley JSON postThat didn't work!" + error);
                // The dialog is closed, but the user gets no message about the error.
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String requestType, String response, String methodName) {
                Log.d("RecoverPassword", "Volley requester " + requestType);

                switch (methodName) {
                    case "SendCode":
                        onSendCodeResponse(response);
                        break;
                }
            }
        };
    }


    /**
     * An empty id is still sent, and the server's reply decides the outcome.
     */
    private void sendCode() {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, this);
        Log.e("RecoverPassword", "Send Code Api Called");
        HashMap<String, String> params = new HashMap<>();
        params = AppUtils.addDeviceParams(params, getApplicationContext());
        params.put("strUserName", userIdEdit.getText().toString().trim());
        // ForgotPasswordActivity sends "1" for this key when it resends a code.
        params.put("intDesignationType", "0");
        apiRequest.sendRequest("POSTCALL", ApiUrls.sendCodeUrl, params, "SendCode");
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                // Calling onBackPressed gives the back image the same behaviour as the system back
                // button.
                onBackPressed();
                break;
            case R.id.cardSendCode:
                sendCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both setup calls run before any click can arrive, so the callback and the dialog exist
        // when sendCode runs.
        setContentView(R.layout.activity_recover_password_options);
        initApiCallback();
        bindViews();
    }


}
