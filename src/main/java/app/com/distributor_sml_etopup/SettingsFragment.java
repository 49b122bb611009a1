/*
 * Runs the settings screen: three collapsible sections (push notifications, payment notifications,
 * change password), logout and M-Pin reset behind confirmation dialogs, a password change, and a
 * dialog that changes the registered mobile number in two steps: first request an OTP, then submit
 * it. Every request shows the shared progress dialog, goes out through an ApiRequest built with
 * the single apiCallback, and comes back tagged with a urlType string that picks the handler. Each
 * handler dismisses the progress dialog and flattens the XML reply into a list whose first entry
 * is the status and whose second is the message. The update dialog depends on shared fields:
 * otpRequestReady chooses whether its card requests an OTP or submits one, and oldMobileNumber and
 * oldMobileId must be filled by a mobile-details reply before a submit sends meaningful values.
 */
package app.com.distributor_sml_etopup;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import app.com.distributor_sml_etopup.network.ApiCallback;
import app.com.distributor_sml_etopup.network.ApiRequest;
import app.com.distributor_sml_etopup.network.ApiUrls;
import styled.toast.lib.StyledToast;

/**
 * One onClick serves the logout, save, update-mobile and reset-M-Pin labels and the three expand
 * headers, so every click on this screen goes through a single switch on the view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * The three LinearLayouts are the collapsible bodies whose heights get animated, and
     * mainLayout is the root content used to hide the keyboard on touch.
     */
    LinearLayout pushNotificationsLayout, paymentNotificationsLayout, changePasswordLayout, mainLayout;
    RelativeLayout expandPushLayout, expandPaymentLayout, expandChangePasswordLayout;
    ViewGroup.LayoutParams layoutParams;
    /**
     * Full heights captured on the first layout pass and used as the targets when a section
     * expands; each stays 0 until that pass has run.
     */
    int pushLayoutHeight = 0, paymentLayoutHeight = 0, changePasswordLayoutHeight = 0;
    TextView logoutView, saveView, updateMobileView, resetMpinView;
    SessionManager userSession;
    private ProgressDialog progressDialog;
    ApiRequest apiRequest;
    Context context;
    private EditText newPasswordField, oldPasswordField, confirmPasswordField;

    /**
     * When otpRequestReady is true the OTP card requests an OTP; when false, the same card submits
     * the entered OTP. mobileNumberValid is recomputed on each card click.
     */
    boolean otpRequestReady = true, mobileNumberValid = false;
    Dialog updateMobileDialog;
    EditText contactNumberField, otpField;
    Spinner operatorSpinner, mobileTypeSpinner;
    /**
     * Filled by handleMobileDetailsResponse from the server reply. oldMobileId also sets the
     * operator spinner position (the id minus 1), and oldMobileNumber and oldMobileId are sent
     * back by submitMobileUpdate.
     */
    String oldMobileNumber = "", oldMobileId, mobileTypeId;
    TextView otpOrSubmitView, removeAlternateView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the inflated root gets no layout params from a container, which is
        // the standard behaviour of LayoutInflater.
        View rootView = inflater.inflate(R.layout.settings_fragment, null);
        // Must run before any request is made, because every request method hands apiCallback to a
        // new ApiRequest; the field's null initializer runs at construction, so this assignment is
        // not overwritten.
        initApiCallback();
        userSession = new SessionManager(getContext());
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
        // The dialog is built once and reused; showUpdateMobileDialog looks up its views and
        // attaches fresh listeners each time it opens.
        updateMobileDialog = new Dialog(getContext());
        updateMobileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        updateMobileDialog.setCancelable(false);
        updateMobileDialog.setContentView(R.layout.update_mobile_dilog);
        pushNotificationsLayout = (LinearLayout) rootView.findViewById(R.id.lay_push_notifications);
        expandPushLayout = (RelativeLayout) rootView.findViewById(R.id.lay_expand_push);
        paymentNotificationsLayout = (LinearLayout) rootView.findViewById(R.id.lay_payment_noti);
        expandPaymentLayout = (RelativeLayout) rootView.findViewById(R.id.lay_expand_pay_noti);
        changePasswordLayout = (LinearLayout) rootView.findViewById(R.id.lay_change_pass);
        expandChangePasswordLayout = (RelativeLayout) rootView.findViewById(R.id.lay_expand_change_pass);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.lay_main_layout);
        // Returns false so the touch is not consumed and child views still get it; the only effect
        // is hiding the soft keyboard.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hideKeyboard(getActivity());
                return false;
            }
        });
        logoutView = (TextView) rootView.findViewById(R.id.txt_logout);
        logoutView.setOnClickListener(this);
        saveView = (TextView) rootView.findViewById(R.id.txtSave);
        saveView.setOnClickListener(this);
        updateMobileView = (TextView) rootView.findViewById(R.id.txtUpdateMobile);
        updateMobileView.setOnClickListener(this);
        resetMpinView = (TextView) rootView.findViewById(R.id.txtResetMpin);
        resetMpinView.setOnClickListener(this);
        newPasswordField = (EditText) rootView.findViewById(R.id.edt_new_psd);
        oldPasswordField = (EditText) rootView.findViewById(R.id.edt_old_psd);
        confirmPasswordField = (EditText) rootView.findViewById(R.id.edt_conf_psd);
        // Sub-distributors get numeric input on all three password fields; other users keep the
        // input type set in the layout.
        if (AppUtils.isSubDistributor(userSession)) {
            confirmPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER);
            newPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER);
            oldPasswordField.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // Measure each expandable section once, remember its height, then collapse it
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        // On the first global layout the section is drawn at full height, so its height can be
        // read, saved as the expand target, and then set to 0 to start collapsed. The listener
        // unregisters itself so the collapse it causes does not lead to a second measurement.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                pushNotificationsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.e("height", "" + pushNotificationsLayout.getHeight());
                pushLayoutHeight = pushNotificationsLayout.getHeight();
                layoutParams = pushNotificationsLayout.getLayoutParams();
                layoutParams.height = 0;
                pushNotificationsLayout.setLayoutParams(layoutParams);
            }
        });
        vto = rootView.getViewTreeObserver();
        // Same measure-then-collapse step for the payment notifications section, storing its full
        // height in paymentLayoutHeight.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                paymentNotificationsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                paymentLayoutHeight = paymentNotificationsLayout.getHeight();
                layoutParams = paymentNotificationsLayout.getLayoutParams();
                layoutParams.height = 0;
                paymentNotificationsLayout.setLayoutParams(layoutParams);
            }
        });
        vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                changePasswordLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Log.e("height", "" + changePasswordLayout.getHeight());
                // The expand target is the measured height plus 190 px; for example, a measured
                // 400 gives a target of 590.
                changePasswordLayoutHeight = changePasswordLayout.getHeight() + 190;
                layoutParams = changePasswordLayout.getLayoutParams();
                layoutParams.height = 0;
                changePasswordLayout.setLayoutParams(layoutParams);
            }
        });
        expandPushLayout.setOnClickListener(this);
        expandPaymentLayout.setOnClickListener(this);
        expandChangePasswordLayout.setOnClickListener(this);
        return rootView;
    }

    /**
     * Dispatches each reply by the urlType tag that the request method passed as the last argument
     * of sendRequest. A tag with no case here is ignored.
     */
    void initApiCallback() {
        apiCallback = new ApiCallback() {
            @Override
            public void onResponse(String requester, String result, String urlType) {
                Log.d("Constraints", "Volley requester " + requester);
                Log.d("Constraints", "Volley JSON post" + result);
                switch (urlType) {
                    case "ResetMpin":
                        handleResetMpinResponse(result);
                        break;
                    case "removeAlternateNumber":
                        handleRemoveAlternateResponse(result);
                        break;
                    case "ExpireMobileUpdate":
                        handleExpireMobileResponse(result);
                        break;
                    case "OtpForMobileUpdate":
                        handleOtpRequestResponse(result);
                        break;
                    case "getMobileDetails":
                        handleMobileDetailsResponse(result);
                        break;
                    case "UpdatePassword":
                        handlePasswordResponse(result);
                        break;
                }

            }

            // On any network error only the progress dialog is dismissed. No message is shown, and
            // state such as otpRequestReady keeps whatever value the request set.
            @Override
            public void onError(String requester, VolleyError error) {
                Log.d("Constraints", "Volley requester " + requester);
                Log.d("Constraints", "Volley JSON postThat didn't work!" + error);
                progressDialog.dismiss();
            }
        };

    }

    private ApiCallback apiCallback = null;

    /**
     * Animates from the view's last measured height to targetHeight, writing each animated value
     * into layoutParams.height so the view re-lays out frame by frame. onClick uses it to expand a
     * section to its stored full height.
     */
    public void animateViewHeight(final int targetHeight, final View view) {
        ValueAnimator anim = ValueAnimator.ofInt(view.getMeasuredHeightAndState(), targetHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = animatedValue;
                view.setLayoutParams(layoutParams);
            }
        });
        anim.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Same height animation as animateViewHeight; onClick calls this one to collapse a section to
     * 0.
     */
    public void animateViewHeightAlt(final int targetHeight, final View view) {
        ValueAnimator anim = ValueAnimator.ofInt(view.getMeasuredHeightAndState(), targetHeight);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = animatedValue;
                view.setLayoutParams(layoutParams);
            }
        });
        anim.start();
    }

    @Override
    public void onClick(View v) {
        // Only the three expand cases fill layoutHeight and targetLayout and break to the shared
        // animate call at the end; every other case returns early.
        int layoutHeight = 0;
        LinearLayout targetLayout = null;
        switch (v.getId()) {
            case R.id.txt_logout:
                // The positive button runs onLogoutConfirmed; "No" has no listener, so it just
                // closes the dialog.
                new AlertDialog.Builder(getContext()).setTitle("Logout ?")
                        .setMessage("Are you sure you want to logout ?")
                        .setPositiveButton("Yes", (dialog, which) -> SettingsFragment.this.onLogoutConfirmed(dialog, which))
                        .setNegativeButton("No", null).show();
                return;
            case R.id.txtResetMpin:
                new AlertDialog.Builder(getContext()).setTitle(getString(R.string.reset_m_pin))
                        .setMessage("Are you sure you want to reset M-Pin ?")
                        .setPositiveButton("Yes", (dialog, which) -> SettingsFragment.this.onResetMpinConfirmed(dialog, which))
                        .setNegativeButton("No", null).show();
                return;
            case R.id.lay_expand_change_pass:
                // A section counts as collapsed when it is under 200 px high (150 px for the other
                // two sections), so a click on a closed section expands it to its stored height,
                // and any taller section collapses to 0. A click in the middle of an animation is
                // judged by the height at that moment; for example, 120 px during a collapse
                // expands the section again.
                if (changePasswordLayout.getHeight() < 200) {
                    layoutHeight = changePasswordLayoutHeight;
                    targetLayout = changePasswordLayout;
                } else {
                    targetLayout = changePasswordLayout;
                    animateViewHeightAlt(0, targetLayout);
                    return;

                }
                break;
            case R.id.lay_expand_push:
                Log.e("height", "" + pushNotificationsLayout.getHeight());
                if (pushNotificationsLayout.getHeight() < 150) {
                    layoutHeight = pushLayoutHeight;
                    targetLayout = pushNotificationsLayout;
                } else {
                    targetLayout = pushNotificationsLayout;
                    animateViewHeightAlt(0, targetLayout);
                    return;

                }
                break;
            case R.id.lay_expand_pay_noti:
                Log.e("height_expand_pay", "" + expandPaymentLayout.getHeight());
                Log.e("height_pay", "" + paymentNotificationsLayout.getHeight());
                if (paymentNotificationsLayout.getHeight() < 150) {
                    layoutHeight = paymentLayoutHeight;
                    targetLayout = paymentNotificationsLayout;
                } else {
                    targetLayout = paymentNotificationsLayout;
                    animateViewHeightAlt(0, targetLayout);
                    return;

                }
                break;
            case R.id.txtSave:
                // Shows "nothing to save" only when all three sections are collapsed to 0. If any
                // section is open, including only a notification section, the password validation
                // below runs.
                if (changePasswordLayout.getHeight() <= 0 && pushNotificationsLayout.getHeight() <= 0 && paymentNotificationsLayout.getHeight() <= 0)
                    Toast.makeText(getContext(), R.string.nothing_to_save, Toast.LENGTH_SHORT).show();
                else {
                    // The old and new passwords each need at least 6 characters, and the
                    // confirmation must equal the new password exactly; for example, new "abc123"
                    // with confirm "abc124" shows the mismatch toast.
                    if (newPasswordField.length() < 6 || oldPasswordField.length() < 6)
                        StyledToast.error(getContext(), getString(R.string.error_msg_for_passwords)).show();

                    else if (!confirmPasswordField.getText().toString().equals(newPasswordField.getText().toString()))
                        StyledToast.error(getContext(), getString(R.string.new_pass_conf_pass_error)).show();
                    else {
                        // The payload order is old password, new password, user id, designation,
                        // then the device info appended by addDeviceInfo. It is comma-joined and
                        // then encrypted in changePassword.
                        ArrayList<String> values = new ArrayList<>();
                        values.add(oldPasswordField.getText().toString().trim());
                        values.add(newPasswordField.getText().toString().trim());
                        values.add(userSession.getUserId());
                        values.add(userSession.getDesignation());
                        // addDeviceInfo receives the designation a second time as its own
                        // argument, besides the copy already in the list.
                        ArrayList<String> payload = AppUtils.addDeviceInfo(values, getContext(), userSession.getDesignation(), true);
                        String changePasswordInput = AppUtils.joinWithComma(payload).trim();
                        changePassword(changePasswordInput);
                    }
                }
                return;

            // Setting position 1 after the dialog opens lets the item-selected listener attached
            // in showUpdateMobileDialog request details for mobile type "1".
            case R.id.txtUpdateMobile:
                showUpdateMobileDialog(getContext());
                mobileTypeSpinner.setSelection(1);
                return;

            default:
                return;
        }


        animateViewHeight(layoutHeight, targetLayout);

    }

    /**
     * Clears the stored session before finishing the activity and opening LoginActivity, so the
     * login screen starts without the old user's data.
     */
    private void onLogoutConfirmed(DialogInterface dialogInterface, int which) {
        userSession.clearSession();
        getActivity().finish();
        startActivity(new Intent(getContext(), LoginActivity.class));

    }


    private void onResetMpinConfirmed(DialogInterface dialogInterface, int which) {
        resetMpin();
    }

    /**
     * The comma-joined payload is AES-encrypted with the member key and salt from the session, and
     * only the username goes unencrypted. intSource and intUType both carry appSource, and the
     * "UpdatePassword" tag routes the reply to handlePasswordResponse.
     */
    private void changePassword(String commaSeparatedValues) {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, context);
        Log.e("Constraints", "ChangePassWord Api Called");
        HashMap<String, String> params = new HashMap<>();
        params.put("strUserName", userSession.getUsername());
        params.put("strData", AppUtils.encryptAes(commaSeparatedValues.trim(), userSession.getMemberKey().toCharArray(), userSession.getMemberSalt().getBytes()));
        params.put("intEType", "1");
        params.put("intSource", AppUtils.appSource);
        params.put("intUType", AppUtils.appSource);
        Log.e("params", String.valueOf(params));
        apiRequest.sendRequest("POSTCALL", ApiUrls.updatePassword, params, "UpdatePassword");
    }

    /**
     * Sends only the device parameters from addDeviceParams; the reply is routed to
     * handleResetMpinResponse by the "ResetMpin" tag.
     */
    private void resetMpin() {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, getContext());
        Log.e("Constraints", "Reset MPIN Api Called");
        HashMap<String, String> params = new HashMap<>();
        params = AppUtils.addDeviceParams(params, getContext());
        Log.e("params", String.valueOf(params));
        apiRequest.sendRequest("POSTCALL", ApiUrls.resetMpin, params, "ResetMpin");
    }

    /**
     * Because the dialog is reused, each call replaces the listeners on the spinner, card, close
     * icon and remove label, so only the listeners from the latest call are active.
     */
    private void showUpdateMobileDialog(Context context) {
        ImageView closeView = (ImageView) updateMobileDialog.findViewById(R.id.img_close);
        EditText userIdField = (EditText) updateMobileDialog.findViewById(R.id.edtUserID);
        contactNumberField = (EditText) updateMobileDialog.findViewById(R.id.edtContactNo);
        otpField = (EditText) updateMobileDialog.findViewById(R.id.edtOTP);
        otpOrSubmitView = (TextView) updateMobileDialog.findViewById(R.id.txtOtpOrSubmitMobileType);
        removeAlternateView = (TextView) updateMobileDialog.findViewById(R.id.txtRemoveAlternateNo);
        operatorSpinner = (Spinner) updateMobileDialog.findViewById(R.id.spnOperator);
        mobileTypeSpinner = (Spinner) updateMobileDialog.findViewById(R.id.spnMobileType);
        LinearLayout otpViewLayout = (LinearLayout) updateMobileDialog.findViewById(R.id.lynOtpView);
        // The OTP field stays disabled until a successful OTP reply enables it in
        // handleOtpRequestResponse.
        otpField.setEnabled(false);
        if (!otpRequestReady)
            otpOrSubmitView.setText(R.string.submit);

        userIdField.setText(userSession.getUsername());
        CardView cardOtp = (CardView) updateMobileDialog.findViewById(R.id.cardOtpOrUpdateMobile);
        mobileTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 loads the primary details (type "1") and hides the remove-alternate
                // label; position 2 loads type "2" and shows the label; position 0 only hides it.
                switch (position) {

                    case 1:
                        getMobileDetails("1");
                        removeAlternateView.setVisibility(View.GONE);
                        break;
                    case 2:
                        getMobileDetails("2");
                        removeAlternateView.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                        removeAlternateView.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing and resetting the flag means the next time the dialog opens, the card
                // starts by requesting an OTP again.
                updateMobileDialog.dismiss();
                otpRequestReady = true;
            }
        });
        cardOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared only when the OTP request is sent. It returns to true on the
                // close button, on a failed OTP response, or on any update response.
                if (otpRequestReady) {

                    mobileNumberValid = false;
                    String mobileType = "0";
                    // Spinner position 1 maps to mobile type "1" and position 2 to "2"; any other
                    // position leaves "0".
                    switch (mobileTypeSpinner.getSelectedItemPosition()) {

                        case 1:
                            mobileType = "1";
                            break;
                        case 2:
                            mobileType = "2";
                            break;
                    }
                    // Operator position 1 is checked against phonePatternB and position 2 against
                    // phonePatternA. Any other position leaves mobileNumberValid false, so no
                    // request is sent. The operator id sent is position plus 1; for example,
                    // position 2 sends "3".
                    if (operatorSpinner.getSelectedItemPosition() == 1) {
                        if (!AppUtils.matchesPattern(AppUtils.phonePatternB, contactNumberField.getText().toString()))
                            StyledToast.error(getActivity(), getString(R.string.regex_error_msg)).show();
                        else
                            mobileNumberValid = true;
                    } else if (operatorSpinner.getSelectedItemPosition() == 2) {
                        if (!AppUtils.matchesPattern(AppUtils.phonePatternA, contactNumberField.getText().toString()))
                            StyledToast.error(getActivity(), getString(R.string.regex_error_msg)).show();
                        else
                            mobileNumberValid = true;
                    }
                    if (mobileNumberValid) {
                        // The flag is cleared as soon as the request goes out, so the next click
                        // takes the submit branch even before the reply arrives.
                        otpRequestReady = false;
                        requestMobileOtp(contactNumberField.getText().toString(), mobileType, String.valueOf(operatorSpinner.getSelectedItemPosition() + 1));
                    }

                } // otpRequestReady
                else {
                    // Position 1 gives operator id "2" and position 2 gives "3", the same
                    // position-plus-1 mapping used when requesting the OTP; without a passing
                    // pattern check the id stays "0".
                    String operatorId = "0";
                    String mobileType = "0";
                    switch (mobileTypeSpinner.getSelectedItemPosition()) {

                        case 1:
                            mobileType = "1";
                            break;
                        case 2:
                            mobileType = "2";
                            break;
                    }
                    if (operatorSpinner.getSelectedItemPosition() == 1) {
                        if (!AppUtils.matchesPattern(AppUtils.phonePatternB, contactNumberField.getText().toString()))
                            StyledToast.error(getActivity(), getString(R.string.regex_error_msg)).show();
                        else {
                            mobileNumberValid = true;
                            operatorId = "2";
                        }
                    } else if (operatorSpinner.getSelectedItemPosition() == 2) {
                        if (!AppUtils.matchesPattern(AppUtils.phonePatternA, contactNumberField.getText().toString()))
                            StyledToast.error(getActivity(), getString(R.string.regex_error_msg)).show();
                        else {
                            mobileNumberValid = true;
                            operatorId = "3";
                        }
                    }
                    // Submission requires the OTP field to hold exactly 6 characters; any other
                    // length shows the invalid-OTP toast instead.
                    if (otpField.length() == 6)
                        submitMobileUpdate(contactNumberField.getText().toString(), mobileType, operatorId, otpField.getText().toString());

                    else StyledToast.error(getActivity(), getString(R.string.invalid_otp)).show();
                    // After every submit attempt the field is reset to a single space, which has
                    // length 1, so another attempt fails the 6-character check until the user
                    // edits the field.
                    otpField.setText(" ");

                }
            }
        });
        // Validates the number with the same operator-to-pattern rule as the OTP card and sends
        // operator position plus 1 as the operator id.
        removeAlternateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("test", "test");

                if (operatorSpinner.getSelectedItemPosition() == 1) {
                    if (!AppUtils.matchesPattern(AppUtils.phonePatternB, contactNumberField.getText().toString()))
                        StyledToast.error(getContext(), getString(R.string.regex_error_msg)).show();
                    else
                        removeAlternateNumber(contactNumberField.getText().toString(), String.valueOf(operatorSpinner.getSelectedItemPosition() + 1));
                } else if (operatorSpinner.getSelectedItemPosition() == 2) {
                    if (!AppUtils.matchesPattern(AppUtils.phonePatternA, contactNumberField.getText().toString()))
                        StyledToast.error(getContext(), getString(R.string.regex_error_msg)).show();

                    else
                        removeAlternateNumber(contactNumberField.getText().toString(), String.valueOf(operatorSpinner.getSelectedItemPosition() + 1));
                }

            }
        });
        // The window size is set after show() so the dialog spans the full screen width while its
        // height wraps its content.
        updateMobileDialog.show();
        updateMobileDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * intType is "1" or "2" from the mobile type spinner; the reply goes to
     * handleMobileDetailsResponse.
     */
    private void getMobileDetails(String mobileType) {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, context);
        Log.e("Constraints", "Mobile Details Api Called");
        HashMap<String, String> params = new HashMap<>();
        params = AppUtils.addDeviceParams(params, getContext());
        params.put("intType", mobileType);
        Log.e("params", String.valueOf(params));
        apiRequest.sendRequest("POSTCALL", ApiUrls.mobileDetailsUrl, params, "getMobileDetails");
    }

    /**
     * The reply goes to handleOtpRequestResponse, which either enables OTP entry or restores
     * otpRequestReady.
     */
    private void requestMobileOtp(String contactNumber, String mobileType, String operatorId) {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, context);
        Log.e("Constraints", "Send Code Api Called");
        HashMap<String, String> params = new HashMap<>();
        params = AppUtils.addDeviceParams(params, getContext());
        params.put("strMobile", contactNumber);
        params.put("intOperaterID", operatorId);
        params.put("intMobType", mobileType);
        Log.e("params", String.valueOf(params));
        apiRequest.sendRequest("POSTCALL", ApiUrls.otpForMobileUpdate, params, "OtpForMobileUpdate");
    }

    /**
     * The old number and id come from the last successful details reply. Before one arrives,
     * oldMobileNumber is "" and oldMobileId is null; HashMap accepts null values.
     */
    private void submitMobileUpdate(String newMobileNumber, String mobileType, String newOperatorId, String oldMobileOtp) {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, context);
        Log.e("Constraints", "Call Expire Code Api Called");
        HashMap<String, String> params = new HashMap<>();
        params = AppUtils.addDeviceParams(params, getContext());
        params.put("strOldMobileNumber", oldMobileNumber);
        params.put("intOldMobileID", oldMobileId);
        params.put("strNewMobileNumber", newMobileNumber);
        params.put("intNewOperaterID", newOperatorId);
        params.put("intMobileType", mobileType);
        params.put("strOTP", oldMobileOtp);
        Log.e("params", String.valueOf(params));
        apiRequest.sendRequest("POSTCALL", ApiUrls.expireMobileUpdate, params, "ExpireMobileUpdate");
    }


    /**
     * The reply is routed to handleRemoveAlternateResponse through the "removeAlternateNumber"
     * tag.
     */
    private void removeAlternateNumber(String alternateNumber, String operatorId) {
        progressDialog.show();
        apiRequest = new ApiRequest(apiCallback, getContext());
        Log.e("Constraints", "Remove alternate no api Called");
        HashMap<String, String> params = new HashMap<>();
        params = AppUtils.addDeviceParams(params, getContext());

        params.put("strAlterMobile", alternateNumber);
        params.put("intOperID", operatorId);
        Log.e("params", String.valueOf(params));
        apiRequest.sendRequest("POSTCALL", ApiUrls.removeAlternateNumber, params, "removeAlternateNumber");
    }

    /**
     * Reads status from index 0 and message from index 1. On success the session is cleared and
     * the user is sent back to login with the new password; on failure the server message is
     * shown. A reply with fewer than two entries throws IndexOutOfBoundsException, which is caught
     * and printed, so the user sees no message.
     */
    private void handlePasswordResponse(String result) {
        try {
            // Dismissing first means the progress dialog is gone even if parsing throws below.
            progressDialog.dismiss();
            Log.e("Response", result);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> resultList = AppUtils.parseXmlText(result);
            for (int i = 0; i < resultList.size(); i++) {
                String s = resultList.get(i).toString();
                // Runs of two or more whitespace characters collapse to one space, and blank
                // entries are dropped so the indexes count only real values; for example, "
                // Password   changed " becomes "Password changed".
                s = s.trim().replaceAll("\\s{2,}", " ");
                if (s.length() > 0) {
                    responseList.add(s);
                }
            }
            if (responseList.get(0).equals(AppUtils.trueStatus)) {
                StyledToast.success(getContext(), responseList.get(1), Toast.LENGTH_SHORT).show();
                userSession.clearSession();
                getActivity().finish();
                startActivity(new Intent(getContext(), LoginActivity.class));
            } else Toast.makeText(getContext(), responseList.get(1), Toast.LENGTH_SHORT).show();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }
    }


    /**
     * Uses indexes 2, 3 and 4 as the number, id and mobile type, and skips index 1. A failed
     * status clears the number field and hides the remove-alternate label.
     */
    private void handleMobileDetailsResponse(String result) {
        try {
            progressDialog.dismiss();
            Log.e("Response", result);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> resultList = AppUtils.parseXmlText(result);
            for (int i = 0; i < resultList.size(); i++) {
                String s = resultList.get(i).toString();
                s = s.trim().replaceAll("\\s{2,}", " ");
                if (s.length() > 0) {
                    responseList.add(s);
                }
            }
            if (responseList.get(0).equals(AppUtils.trueStatus)) {
                oldMobileNumber = responseList.get(2);
                oldMobileId = responseList.get(3);
                mobileTypeId = responseList.get(4);
                contactNumberField.setText(oldMobileNumber);
                // Setting the mobile type spinner can fire its item-selected listener again when
                // the position changes.
                mobileTypeSpinner.setSelection(Integer.parseInt(mobileTypeId));
                // The id is converted to a spinner position by subtracting 1, the inverse of the
                // position-plus-1 rule used when sending; for example, id 3 selects position 2.
                operatorSpinner.setSelection(Integer.parseInt(oldMobileId) - 1);

            } else {
                contactNumberField.setText("");
                removeAlternateView.setVisibility(View.GONE);
            }

            Log.e("ResponseList", String.valueOf(responseList));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }
    }


    /**
     * On success the OTP field is enabled and the card reads "submit", matching the
     * otpRequestReady false set before sending. On failure the flag goes back to true so the next
     * click requests a fresh OTP.
     */
    private void handleOtpRequestResponse(String result) {
        try {
            progressDialog.dismiss();
            Log.e("Response", result);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> resultList = AppUtils.parseXmlText(result);
            for (int i = 0; i < resultList.size(); i++) {
                String s = resultList.get(i).toString();
                s = s.trim().replaceAll("\\s{2,}", " ");
                if (s.length() > 0) {
                    responseList.add(s);
                }
            }
            if (responseList.get(0).equals(AppUtils.trueStatus)) {
                otpField.setEnabled(true);
                otpOrSubmitView.setText(R.string.submit);
            } else {
                StyledToast.error(getContext(), responseList.get(1)).show();
                otpRequestReady = true;
            }

            Log.e("ResponseList", String.valueOf(responseList));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }
    }

    /**
     * Unlike the other handlers, this one checks for an empty list before reading index 0; an
     * empty reply shows the something_went_wrong string. Both success and failure reset the flag
     * and the card label to "get OTP", and only success closes the dialog.
     */
    private void handleExpireMobileResponse(String result) {
        try {
            progressDialog.dismiss();
            Log.e("Response", result);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> resultList = AppUtils.parseXmlText(result);
            for (int i = 0; i < resultList.size(); i++) {
                String s = resultList.get(i).toString();
                s = s.trim().replaceAll("\\s{2,}", " ");
                if (s.length() > 0) {
                    responseList.add(s);
                }
            }
            Log.e("ResponseList", String.valueOf(responseList));
            if (responseList.size() > 0) {
                if (responseList.get(0).equals(AppUtils.trueStatus)) {
                    StyledToast.success(getContext(), responseList.get(1)).show();
                    updateMobileDialog.dismiss();
                    otpRequestReady = true;
                    otpOrSubmitView.setText(R.string.get_otp);
                } else {
                    StyledToast.error(getContext(), responseList.get(1)).show();
                    otpRequestReady = true;
                    otpOrSubmitView.setText(R.string.get_otp);

                }
            } else StyledToast.success(getContext(), getString(R.string.something_went_wrong)).show();

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }
    }

    /**
     * Shows the server message as a success or error toast by status; no dialog state changes, so
     * the dialog stays open.
     */
    private void handleRemoveAlternateResponse(String result) {
        try {
            progressDialog.dismiss();
            Log.e("Response", result);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> resultList = AppUtils.parseXmlText(result);
            for (int i = 0; i < resultList.size(); i++) {
                String s = resultList.get(i).toString();
                s = s.trim().replaceAll("\\s{2,}", " ");
                if (s.length() > 0) {
                    responseList.add(s);
                }
            }
            if (responseList.get(0).equals(AppUtils.trueStatus)) {
                StyledToast.success(getContext(), responseList.get(1)).show();
            } else {
                StyledToast.error(getContext(), responseList.get(1)).show();

            }

            Log.e("ResponseList", String.valueOf(responseList));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }
    }

    /**
     * Shows the server's message as a success or error toast based on the status in index 0;
     * nothing else on the screen changes.
     */
    private void handleResetMpinResponse(String result) {
        try {
            progressDialog.dismiss();
            Log.e("ResetMpinResponse", result);
            ArrayList<String> responseList = new ArrayList<>();
            ArrayList<String> resultList = AppUtils.parseXmlText(result);
            for (int i = 0; i < resultList.size(); i++) {
                String s = resultList.get(i).toString();
                s = s.trim().replaceAll("\\s{2,}", " ");
                if (s.length() > 0) {
                    responseList.add(s);
                }
            }
            if (responseList.get(0).equals(AppUtils.trueStatus)) {
                StyledToast.success(getContext(), responseList.get(1)).show();

            } else {
                StyledToast.error(getContext(), responseList.get(1)).show();
            }

            Log.e("ResponseList", String.valueOf(responseList));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

        }
    }


}
