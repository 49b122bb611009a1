/*
 * Drives the real login, recovery and main screens under Robolectric against the shared backend
 * from AppTestCase. It checks both what the user sees (field errors, toasts, started intents,
 * dialogs) and what the server stored (login_log, otp and member rows). Server replies arrive
 * asynchronously, so steps after a click wait through waitFor or waitForToast instead of asserting
 * at once. Because the backend's rows may carry over from earlier tests, row counts are read
 * before acting and compared afterwards.
 */
package app.com.distributor_sml_etopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.com.distributor_sml_etopup.network.ApiUrls;

/** Log in, recover password, back twice to exit, call support. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestCase {

    private LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Types both fields, clicks log in and returns the error now set on errorField. The value only
     * matters when a check on the screen itself rejects the input; otherwise callers ignore it and
     * wait for the reply.
     */
    private static CharSequence submitLogin(LoginActivity login, String user, String password, int errorField) {
        View root = login.getWindow().getDecorView();
        type(root, R.id.edt_id, user);
        type(root, R.id.edt_password, password);
        click(root, R.id.card_log_in);
        // Reading the error right after the click works because field checks run synchronously in
        // the click handler, before any request is sent.
        return ((EditText) login.findViewById(errorField)).getError();
    }

    @Test
    public void goodLoginStoresSessionAndOpensHome() throws Exception {
        // The count before logging in is the baseline; earlier tests may already have written rows
        // for this user.
        int logins = backend.query("SELECT * FROM login_log WHERE username = ?", USER).size();
        MainActivity main = login();
        shown(main, HomeFragment.class);
        SessionManager session = new SessionManager(main);
        assertTrue(session.isLoggedIn());
        // These are the seeded user's values; the test checks that the session copies them from
        // the login reply.
        assertEquals("3", session.getDesignation());
        assertEquals("2", session.getUserId());
        assertEquals(USER, session.getUsername());
        // A successful login adds exactly one login_log row.
        assertEquals(logins + 1, backend.query("SELECT * FROM login_log WHERE username = ?", USER).size());
    }

    @Test
    public void loginChecksFieldsBeforeCallingTheServer() {
        LoginActivity login = loginScreen();
        String required = login.getString(R.string.user_id_required);
        String password = login.getString(R.string.please_enter_your_password);
        assertEquals(required, String.valueOf(submitLogin(login, "", PASSWORD, R.id.edt_id)));
        assertEquals(password, String.valueOf(submitLogin(login, USER, "", R.id.edt_password)));
        ((EditText) login.findViewById(R.id.edt_password)).setError(null);
        // A five-character password is refused with the same message as an empty one, before any
        // request goes out.
        assertEquals(password, String.valueOf(submitLogin(login, USER, "12345", R.id.edt_password)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = loginScreen();
        // The result is ignored here; edt_id is passed only because submitLogin needs a field.
        submitLogin(login, USER, "wrong-password", R.id.edt_id);
        // This text comes from the server's reply, not from a string resource.
        waitForToast("Invalid user id or password");
        assertFalse(login.isFinishing());
    }

    @Test
    public void retailerIsRefusedAsNoDistributor() {
        LoginActivity login = loginScreen();
        submitLogin(login, "ret01", "ret@1234", R.id.edt_id);
        // The expected toast is an app string resource rather than server text, and no session may
        // be stored afterwards.
        waitForToast(login.getString(R.string.not_valid_distributor));
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    @Test
    public void deniedPhoneStateShowsTheSettingsSnackbar() throws Exception {
        // AppTestCase grants this permission before each test, so denying it here affects only
        // this test.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        int logins = backend.query("SELECT * FROM login_log").size();
        LoginActivity login = loginScreen();
        submitLogin(login, USER, PASSWORD, R.id.edt_id);
        waitFor("snackbar", () -> hasText(login.getWindow().getDecorView(), "Phone State Permission is required.."));
        assertFalse(new SessionManager(login).isLoggedIn());
        // An unchanged login_log count shows no login was recorded while the permission was
        // missing.
        assertEquals(logins, backend.query("SELECT * FROM login_log").size());
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly; contentEquals
     * also matches styled CharSequence text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void recoverPasswordWithTheCodeSentToTheMobile() throws Exception {
        LoginActivity login = loginScreen();
        click(login.getWindow().getDecorView(), R.id.txtForgotPass);
        RecoverPasswordOptionsActivity recover = next(login, RecoverPasswordOptionsActivity.class);
        type(recover.getWindow().getDecorView(), R.id.edtId, USER);
        click(recover.getWindow().getDecorView(), R.id.cardSendCode);
        // Sending the code is asynchronous, so the test waits until an activity start is queued
        // before next reads it.
        waitFor("code screen", () -> shadowOf(recover).peekNextStartedActivity() != null);
        ForgotPasswordActivity forgot = next(recover, ForgotPasswordActivity.class);
        View root = forgot.getWindow().getDecorView();

        // After a resend, the first code must differ from the second and be refused, so only the
        // latest code is accepted.
        String first = code();
        click(root, R.id.txtResend);
        waitForToast(forgot.getString(R.string.otp_has_been_sent));
        String second = code();
        assertNotEquals(first, second);

        type(root, R.id.pin_view, first);
        click(root, R.id.cardSubmitCode);
        waitForToast("Invalid or expired code");
        assertFalse(forgot.isFinishing());

        type(root, R.id.pin_view, second);
        click(root, R.id.cardSubmitCode);
        // A correct code finishes this screen and starts LoginActivity; the new password is then
        // read from the member row and used to log in, proving it works.
        waitFor("back to login", forgot::isFinishing);
        next(forgot, LoginActivity.class);
        String password = (String) backend.one("SELECT password FROM member WHERE username = ?", USER).get("password");
        assertNotEquals(PASSWORD, password);
        login(USER, password);
    }

    private String code() throws Exception {
        return (String) backend.one("SELECT code FROM otp WHERE username = ? AND purpose = 'password'", USER).get("code");
    }

    @Test
    public void unknownUserGetsNoCode() {
        RecoverPasswordOptionsActivity recover = Robolectric.buildActivity(RecoverPasswordOptionsActivity.class).setup().get();
        type(recover.getWindow().getDecorView(), R.id.edtId, "nobody");
        click(recover.getWindow().getDecorView(), R.id.cardSendCode);
        waitForToast("User id does not exist");
        // Null means the recovery screen started nothing after the refusal.
        assertNull(shadowOf(recover).getNextStartedActivity());
    }

    // A server error releases the progress dialog of log in, send code, resend and submit
    @Test
    public void serverErrorsDismissTheProgressDialog() {
        backend.fail(ApiUrls.loginUrl);
        backend.fail(ApiUrls.sendCodeUrl);
        backend.fail(ApiUrls.expireForgotPasswordOtpUrl);
        submitLogin(loginScreen(), USER, PASSWORD, R.id.edt_id);
        shownThenDismissed();
        RecoverPasswordOptionsActivity recover = Robolectric.buildActivity(RecoverPasswordOptionsActivity.class).setup().get();
        type(recover.getWindow().getDecorView(), R.id.edtId, USER);
        click(recover.getWindow().getDecorView(), R.id.cardSendCode);
        shownThenDismissed();
        // Built directly with the userName extra, because the send-code step that would normally
        // open it is set to fail.
        View root = Robolectric.buildActivity(ForgotPasswordActivity.class, new Intent().putExtra("userName", USER))
                .setup().get().getWindow().getDecorView();
        click(root, R.id.txtResend);
        shownThenDismissed();
        // Any six digits do; the submit endpoint fails whatever the code.
        type(root, R.id.pin_view, "123456");
        click(root, R.id.cardSubmitCode);
        shownThenDismissed();
    }

    /** The progress dialog shows, then a server error dismisses it. */
    private static void shownThenDismissed() {
        // Must be read right after the click: the error reply is only delivered when dismissed()
        // runs the main looper.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        dismissed();
    }

    @Test
    public void backTwiceExitsLoginAndMain() {
        LoginActivity login = loginScreen();
        // The first back press only shows the toast; a second press finishes the activity, and
        // MainActivity below follows the same rule.
        login.onBackPressed();
        assertEquals("Please press BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());

        MainActivity main = login();
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void callIconDialsSupport() {
        MainActivity main = login();
        click(main.getWindow().getDecorView(), R.id.img_call);
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed; the
        // data is a tel: URI.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getData().toString().startsWith("tel:"));
    }
}
