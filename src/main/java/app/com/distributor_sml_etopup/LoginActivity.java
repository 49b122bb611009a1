/*
 * Sign-in screen. A tap on the login card first checks the phone-state permission, then validates
 * the fields. It builds a comma-joined record of the id, the password and device details, encrypts
 * it with the default key and salt, and posts it. The reply handler decrypts a per-member key and
 * salt and stores them in SessionManager, then uses them to decrypt the designation and user id.
 * Only a distributor or sub-distributor designation fills the session and opens MainActivity. Two
 * back presses within two seconds exit the screen, and the forgot-password text opens
 * RecoverPasswordOptionsActivity.
 */
package app.com.distributor_sml_etopup;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import app.com.distributor_sml_etopup.util.ValidationUtils;

import com.google.android.material.snackbar.Snackbar;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import styled.toast.lib.StyledToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {


    public ApiRequest apiRequest;
    ApiCallback apiCallback;
    EditText userIdEdit, passwordEdit;
    CardView loginCard;
    ProgressDialog progressDialog;
    TextView forgotPasswordText;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later.
     */
    boolean backPressedOnce = false;
    LinearLayout rootLayout;
    /**
     * Supplies the stored designation to validateAndLogin and receives the keys and profile fields
     * written by onLoginResponse.
     */
    SessionManager sessionManager;

    private void initViews() {
        sessionManager = new SessionManager(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        userIdEdit = findViewById(R.id.edt_id);
        passwordEdit = findViewById(R.id.edt_password);
        rootLayout = findViewById(R.id.lay_root);
        forgotPasswordText = findViewById(R.id.txtForgotPass);
        forgotPasswordText.setOnClickListener(this);
        loginCard = findViewById(R.id.card_log_in);
        // The login card has its own listener instead of this activity's onClick, so every login
        // attempt passes through the permission check first.
        loginCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissionsAndLogin();
            }
        });
    }


    void initApiCallback() {
        apiCallback = new ApiCallback() {
            @Override
            public void onError(String requestType, com.android.volley.VolleyError error) {
                Log.d("LoginActivity", "Volley requester " + requestType);
                Log.d("LoginActivity", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(String requestType, String response, String methodName) {
                Log.d("LoginActivity", "Volley requester " + requestType);

                // Only the "Login" tag is handled; any other tag is ignored and the dialog stays
                // open.
                switch (methodName) {
                    case "Login":
                        onLoginResponse(response);
                        break;
                }
            }
        };
    }


    /**
     * The checks run in order, and the first failure focuses its field, sets an error and stops
     * without a request. For example, a five-character password such as "abc12" passes the empty
     * check but fails the length check, and shows the same message as an empty password.
     */
    private void validateAndLogin() {
        if (ValidationUtils.isEmpty(userIdEdit.getText().toString())) {
            userIdEdit.requestFocus();
            userIdEdit.setError(getString(R.string.user_id_required));
        } else if (ValidationUtils.isEmpty(passwordEdit.getText().toString())) {
            passwordEdit.requestFocus();
            passwordEdit.setError(getString(R.string.please_enter_your_password));
        } else if (passwordEdit.getText().toString().length() < 6) {
            passwordEdit.requestFocus();
            passwordEdit.setError(getString(R.string.please_enter_your_password));
        } else {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(userIdEdit.getText().toString());
            arrayList.add(passwordEdit.getText().toString());

            // The user id and password come first in the list, and AppUtils.addDeviceInfo extends
            // it with device details using the stored designation. The whole list is then joined
            // with commas.
            ArrayList<String> finalArrayList = AppUtils.addDeviceInfo(arrayList, this, sessionManager.getDesignation(), true);

            login(AppUtils.joinWithComma(finalArrayList));
        }
    }


    /**
     * The strUserName value is trimmed here, while the copy inside strData was taken untrimmed in
     * validateAndLogin.
     */
    private void login(String loginData) {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, this);
        Log.e("LoginActivity", "Login Api Called");
        Map<String, String> params = new HashMap<>();
        params.put("strUserName", userIdEdit.getText().toString().trim());
        // The record is encrypted with AppUtils' default secret and salt. The member's own key and
        // salt arrive only in the reply.
        params.put("strData", AppUtils.encryptAes(loginData, AppUtils.defaultSecret.toCharArray(), AppUtils.defaultSalt.getBytes()));
        params.put("intType", "2");
        Log.e("callingURL", ApiUrls.loginUrl);
        apiRequest.sendRequest("POSTCALL", ApiUrls.loginUrl, params, "Login");
    }


    /**
     * Expects these positions among the non-empty reply items: 0 status, 1 encrypted user id, 3
     * encrypted designation, 6 email, 7 user name, 8 encrypted member key, 9 encrypted member
     * salt, 10 log id. Because empty items are dropped, an empty field shifts every later index.
     */
    private void onLoginResponse(String response) {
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
                // The key and salt must be stored first, because every decryption below reads them
                // back from sessionManager.
                sessionManager.setMemberKey(AppUtils.decryptAes(arrayList.get(8), AppUtils.defaultSecret.toCharArray(), AppUtils.defaultSalt.getBytes()));
                sessionManager.setMemberSalt(AppUtils.decryptAes(arrayList.get(9), AppUtils.defaultSecret.toCharArray(), AppUtils.defaultSalt.getBytes()));

                // The designation is decrypted with the member key and salt and compared with both
                // allowed values.
                if (AppUtils.decryptAes(arrayList.get(3), sessionManager.getMemberKey().toCharArray(), sessionManager.getMemberSalt().getBytes()).equals(AppUtils.distributorDesignation)
                        || AppUtils.decryptAes(arrayList.get(3), sessionManager.getMemberKey().toCharArray(), sessionManager.getMemberSalt().getBytes()).equals(AppUtils.subDistributorDesignation)) {
                    sessionManager.setDesignation(AppUtils.decryptAes(arrayList.get(3), sessionManager.getMemberKey().toCharArray(), sessionManager.getMemberSalt().getBytes()));
                    sessionManager.setUserId(AppUtils.decryptAes(arrayList.get(1), sessionManager.getMemberKey().toCharArray(), sessionManager.getMemberSalt().getBytes()));
                    sessionManager.setUsername(arrayList.get(7));
                    sessionManager.setUserEmail(arrayList.get(6));
                    sessionManager.setLogId(arrayList.get(10));
                    // This flag is set only after every session field above has been written.
                    sessionManager.setLoggedIn();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                } else {
                    StyledToast.error(getApplicationContext(), getString(R.string.not_valid_distributor)).show();
                }
            } else {
                // On a failed status, item 1 carries the server's message.
                StyledToast.error(getApplicationContext(), arrayList.get(1)).show();
            }
        } catch (NullPointerException ignored) {
            ignored.printStackTrace();
        } catch (IndexOutOfBoundsException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * When the permission is granted, validateAndLogin runs. When it is denied, no login is
     * attempted and a snackbar offers a shortcut to this app's settings page.
     */
    public void requestPermissionsAndLogin() {
        Permissions.check(this, Manifest.permission.READ_PHONE_STATE, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                validateAndLogin();
            }

            @Override
            public void onDenied(final Context context, ArrayList<String> deniedPermissions) {
                Snackbar.make(rootLayout, "Phone State Permission is required..", Snackbar.LENGTH_LONG)
                        .setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The "package" URI names this app, so the settings action opens
                                // its details page.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).show();
            }
        });
    }

    /**
     * The first press only arms the flag and shows a hint. A second press within 2000 ms reaches
     * super and leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        backPressedOnce = true;
        Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_SHORT).show();
        // The Handler is created on the main thread here, so the reset runs on that thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onClick(View view) {
        // Only the forgot-password text registers this listener.
        switch (view.getId()) {
            case R.id.txtForgotPass:
                startActivity(new Intent(getApplicationContext(), RecoverPasswordOptionsActivity.class));
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initApiCallback();
        initViews();
    }
}
