/*
 * Second step of password recovery, where the user enters the code sent to them and either submits
 * it or asks for a new one. A tap on the submit card or the resend text reaches onClick, which
 * calls submitOtp or resendCode. Each of these shows the shared progress dialog and posts a form
 * through a new ApiRequest, tagged with a method name. The callback built in initApiCallback
 * routes the reply by that tag to onExpireOtpResponse or onSendCodeResponse. Both requests read
 * the user name from the launching intent's "userName" extra, so the activity must be started with
 * it.
 */
package app.com.distributor_sml_etopup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;

import com.mukesh.OtpView;
import styled.toast.lib.StyledToast;

import java.util.ArrayList;
import java.util.HashMap;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Replaced by a new instance on every request; the earlier instance is simply dropped.
     */
    public ApiRequest apiRequest;
    ApiCallback apiCallback;
    ProgressDialog progressDialog;
    private OtpView pinView;
    CardView submitCard;
    TextView resendText;


    /**
     * Parses the reply to the code submission into text items, where item 0 is the status and item
     * 1 is the server's message. On success the user goes to LoginActivity and this screen
     * finishes; otherwise the message is shown as an error toast.
     */
    private void onExpireOtpResponse(String response) {
        try {
            progressDialog.dismiss();
            ArrayList<String> arrayList = new ArrayList<>();
            ArrayList<String> parsedList;
            parsedList = AppUtils.parseXmlText(response);
            for (int i = 0; i < parsedList.size(); i++) {
                // Each item is trimmed and each run of two or more whitespace characters becomes
                // one space, so "  Code   ok " turns into "Code ok". Items that end up empty are
                // dropped, which shifts the positions of later items.
                String s = parsedList.get(i).toString().trim().replaceAll("\\s{2,}", " ");
                if (s.length() > 0) {
                    arrayList.add(s);
                }
            }
            // An empty reply leaves the list empty, so get(0) throws and the catch below ends the
            // method. The dialog has already been dismissed, but no toast is shown.
            if (arrayList.get(0).equals(AppUtils.trueStatus)) {
                StyledToast.success(getApplicationContext(), arrayList.get(1)).show();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();
            } else {
                StyledToast.error(getApplicationContext(), arrayList.get(1)).show();
            }
        } catch (NullPointerException ignored) {
            ignored.printStackTrace();
        } catch (IndexOutOfBoundsException ignored) {
            ignored.printStackTrace();
        }
    }


    /**
     * Uses the same parsing as onExpireOtpResponse, but only the status item is read. The toasts
     * come from fixed string resources rather than the server's text.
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
                StyledToast.success(getApplicationContext(), getString(R.string.otp_has_been_sent)).show();
            } else {
                StyledToast.error(getApplicationContext(), getString(R.string.something_went_wrong)).show();
            }
        } catch (NullPointerException ignored) {
            ignored.printStackTrace();
        } catch (IndexOutOfBoundsException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Must run after setContentView in onCreate, because every findViewById here depends on the
     * inflated layout.
     */
    private void bindViews() {
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user. It closes only in a response handler or in
        // the callback's onError.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        pinView = findViewById(R.id.pin_view);
        submitCard = findViewById(R.id.cardSubmitCode);
        submitCard.setOnClickListener(this);
        resendText = findViewById(R.id.txtResend);
        resendText.setOnClickListener(this);
    }

    /**
     * Posts the typed code with the user name under the "ExpireForgotPasswordOTP" tag. The
     * apiCallback field must already be set when this runs, and onCreate sets it before any click
     * can arrive.
     */
    private void submitOtp() {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, this);
        Log.e("ForgotPassword", "Call Expire Code Api Called");
        HashMap<String, String> params = new HashMap<>();
        // The returned map is used from here on, and keys put below replace any entry of the same
        // name that it holds.
        params = AppUtils.addDeviceParams(params, getApplicationContext());
        params.put("strUserName", getIntent().getStringExtra("userName"));
        // RecoverPasswordOptionsActivity sends "0" for this key when it asks for a code.
        params.put("intDesignationType", "1");
        // The code is sent exactly as typed, with no length check in this method.
        params.put("strOTP", pinView.getText().toString());
        // The last argument is the tag that onResponse in initApiCallback switches on.
        apiRequest.sendRequest("POSTCALL", ApiUrls.expireForgotPasswordOtpUrl, params, "ExpireForgotPasswordOTP");
    }

    /**
     * Sends the same form as submitOtp without strOTP, tagged "SendCode", so the reply goes to
     * onSendCodeResponse.
     */
    private void resendCode() {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, this);
        Log.e("ForgotPassword", "Send Code Api Called");
        HashMap<String, String> params = new HashMap<>();
        params = AppUtils.addDeviceParams(params, getApplicationContext());
        params.put("strUserName", getIntent().getStringExtra("userName"));
        params.put("intDesignationType", "1");
        apiRequest.sendRequest("POSTCALL", ApiUrls.sendCodeUrl, params, "SendCode");
    }


    /**
     * On a network error the callback only logs and closes the dialog, and no toast tells the
     * user.
     */
    void initApiCallback() {
        apiCallback = new ApiCallback() {
            @Override
            public void onError(String requestType, com.android.volley.VolleyError error) {
                Log.d("ForgotPassword", "Volley requester " + requestType);
                Log.d("ForgotPassword", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String requestType, String response, String methodName) {
                Log.d("ForgotPassword", "Volley requester " + requestType);

                // A tag that matches neither case is ignored, and the progress dialog then stays
                // open.
                switch (methodName) {
                    case "SendCode":
                        onSendCodeResponse(response);
                        break;
                    case "ExpireForgotPasswordOTP":
                        onExpireOtpResponse(response);
                        break;
                }
            }
        };
    }


    @Override
    public void onClick(View view) {
        // Only the submit card and the resend text register this listener, in bindViews.
        switch (view.getId()) {
            case R.id.cardSubmitCode:
                submitOtp();
                break;
            case R.id.txtResend:
                resendCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both setup calls run before any click can arrive, so the callback and the dialog exist
        // when a request starts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initApiCallback();
        bindViews();
    }
}
