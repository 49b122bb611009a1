/*
 * Drives the Profile and Settings tabs of a logged-in session through their views and checks each
 * outcome against the member row in the test backend. Every test logs in, taps a bottom-bar tab
 * and waits for the fragment's asynchronous loads. It then types, selects and clicks as a user
 * would, and reads results back from field errors, toasts, dialogs and fresh SELECTs on the member
 * and otp tables. Helpers such as confirm() and animate() idle the main looper so that posted work
 * and animations finish before the next assertion.
 */
package app.com.distributor_sml_etopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.InputFilter;
import android.text.SpannedString;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.com.distributor_sml_etopup.network.ApiUrls;

import java.time.Duration;
import java.util.Map;

/** The Profile tab and the Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestCase {

    /** A spinner tells its listener of a selection only when it changes, on layout, as on a device. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void fakeSpinnerSelection() {
        // System properties are global to the JVM, so clearing the property keeps it from reaching
        // test classes that run later.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private Map<String, Object> me() throws Exception {
        // Re-reads the logged-in member's whole row on each call, so a later call sees what the
        // app has saved since the last one.
        return backend.one("SELECT * FROM member WHERE username = ?", USER);
    }

    private static ProfileFragment openProfile(MainActivity main) {
        click(main.getWindow().getDecorView(), R.id.lay_bottom_3);
        ProfileFragment f = shown(main, ProfileFragment.class);
        // The fragment fills its province and mobile-detail lists from separate replies. Spinner
        // positions and the save checks rely on both being loaded, so the test waits for both
        // before going on.
        waitFor("profile, provinces and mobile details", () -> !f.provinceList.isEmpty() && !f.mobileDetails.isEmpty());
        return f;
    }

    private static SettingsFragment openSettings(MainActivity main) {
        click(main.getWindow().getDecorView(), R.id.lay_bottom_4);
        return shown(main, SettingsFragment.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String error(View root, int id) {
        CharSequence e = ((EditText) root.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static void select(View root, int id, int position) {
        ((Spinner) root.findViewById(id)).setSelection(position);
    }

    private static int selected(View root, int id) {
        return ((Spinner) root.findViewById(id)).getSelectedItemPosition();
    }

    private static void confirm() {
        // Presses the positive button of the latest alert dialog, then idles the main looper so
        // that the work its click posts has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the update-mobile dialog; it loads the registered number. */
    private static Dialog openMobileDialog(SettingsFragment s, String number) {
        click(s.getView(), R.id.txtUpdateMobile);
        Dialog d = s.updateMobileDialog;
        // The dialog loads the registered number asynchronously; the test waits until the contact
        // field holds it so later edits are not overwritten by that load.
        waitFor("registered number", () -> number.equals(s.contactNumberField.getText().toString()));
        return d;
    }

    private static void animate() {
        // One second of main-looper time lets the expand and collapse animations reach their end
        // heights.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void profileShowsRecordAndSavesEdits() throws Exception {
        Map<String, Object> m = me();
        ProfileFragment f = openProfile(login());
        View v = f.getView();
        assertEquals(m.get("emailid"), text(v, R.id.edt_email));
        assertEquals(m.get("full_name"), text(v, R.id.edt_full_name));
        assertEquals(m.get("mobile"), text(v, R.id.edt_contact));
        assertEquals(m.get("alt_mobile"), text(v, R.id.edtAlternateMob));
        assertEquals(m.get("username"), text(v, R.id.edt_uid));
        assertEquals(m.get("city"), text(v, R.id.edt_city));
        // Gender is stored as a numeric string whose value equals the spinner position, as the
        // saved "2" after selecting position 2 shows below.
        assertEquals(Integer.parseInt((String) m.get("gender")), selected(v, R.id.spn_gender));
        // Operators are stored one-based and the spinners are zero-based: a stored operator of 3
        // is expected at position 2.
        assertEquals(((Number) m.get("mobile_operator")).intValue() - 1, selected(v, R.id.spn_operator));
        assertEquals(((Number) m.get("alt_operator")).intValue() - 1, selected(v, R.id.spnAlternateOperator));

        type(v, R.id.edt_full_name, "Dana Distributor");
        type(v, R.id.edt_email, "dana@example.com");
        type(v, R.id.edt_city, "Lakeside");
        type(v, R.id.edt_address, "9, Lake Road");
        select(v, R.id.spn_gender, 2);
        select(v, R.id.spn_province, 3);
        // the alternate operator chosen is not the registered one's, so a mix-up of the two spinners would show
        int altPosition = 3 - selected(v, R.id.spn_operator);
        // Worked through: if the registered operator sits at position 2, altPosition is 1 and the
        // alternate number is "898700003"; if it sits at 1, altPosition is 2 and the number is
        // "798700003".
        String alt = (altPosition == 1 ? "8" : "7") + "98700003";
        type(v, R.id.edtAlternateMob, alt);
        select(v, R.id.spnAlternateOperator, altPosition);
        click(v, R.id.txt_save);
        waitForToast("Profile updated successfully");

        Map<String, Object> saved = me();
        assertEquals("Dana Distributor", saved.get("full_name"));
        assertEquals("dana@example.com", saved.get("emailid"));
        // The test expects the comma typed in the address to come back stored, and shown again, as
        // a semicolon.
        assertEquals("9; Lake Road", saved.get("address"));
        assertEquals("2", saved.get("gender"));
        assertEquals(f.provinceList.get(3).getId(), String.valueOf(saved.get("province_id")));
        assertEquals(alt, saved.get("alt_mobile"));
        // Saving writes the spinner position plus one, matching the one-based values read at the
        // start.
        assertEquals(altPosition + 1, saved.get("alt_operator"));

        // A fresh login and a newly opened Profile tab prove the edits were read back from the
        // server rather than left in the old views.
        View again = openProfile(login()).getView();
        assertEquals("Dana Distributor", text(again, R.id.edt_full_name));
        assertEquals("Lakeside", text(again, R.id.edt_city));
        assertEquals("9; Lake Road", text(again, R.id.edt_address));
        assertEquals(2, selected(again, R.id.spn_gender));
        assertEquals(alt, text(again, R.id.edtAlternateMob));
        assertEquals(altPosition, selected(again, R.id.spnAlternateOperator));
    }

    // No email on file ("NA") shows blank; the checks run in order and stop at the first; the server
    // refuses an alternate number that does not fit its operator
    @Test
    public void profileChecksFieldsInOrder() throws Exception {
        backend.update("UPDATE member SET emailid = NULL WHERE username = ?", USER);
        ProfileFragment f = openProfile(login());
        View v = f.getView();
        assertEquals("", text(v, R.id.edt_email));
        Map<String, Object> before = me();
        // All five fields are emptied so that each check in turn has something to catch.
        for (int id : new int[]{R.id.edt_email, R.id.edt_full_name, R.id.edt_contact, R.id.edt_address, R.id.edt_city}) {
            type(v, id, "");
        }
        click(v, R.id.txt_save);
        assertEquals("Enter E-mail ID", error(v, R.id.edt_email));
        assertNull(error(v, R.id.edt_full_name));
        type(v, R.id.edt_email, "not-an-email");
        click(v, R.id.txt_save);
        assertEquals(f.getString(R.string.email_id_not_valid), error(v, R.id.edt_email));

        type(v, R.id.edt_email, "dist01@example.com");
        // Each pair is a field and the error it should get. The contact field appears twice: the
        // first save with it empty gives enter_phone_no, then "712" is typed and the next save
        // gives invalid_phone, then "712345678" lets the checks move on.
        int[][] steps = {{R.id.edt_full_name, R.string.enter_full_name}, {R.id.edt_contact, R.string.enter_phone_no},
                {R.id.edt_contact, R.string.invalid_phone}, {R.id.edt_address, R.string.enter_the_address},
                {R.id.edt_city, R.string.enter_city_name}};
        String[] fixes = {"Some Name", "712", "712345678", "Some Road", "Some City"};
        // After each save the step's field gets its fix, so the next save fails on the following
        // field.
        for (int i = 0; i < steps.length; i++) {
            click(v, R.id.txt_save);
            assertEquals(f.getString(steps[i][1]), error(v, steps[i][0]));
            type(v, steps[i][0], fixes[i]);
        }
        // Operator position 0 is refused with the select-operator toast before any request is
        // sent.
        select(v, R.id.spn_operator, 0);
        click(v, R.id.txt_save);
        assertEquals(f.getString(R.string.select_operator_msg), ShadowToast.getTextOfLatestToast());
        // The number typed above is refused on the screen for operator position 1 but accepted for
        // position 2.
        select(v, R.id.spn_operator, 1);
        click(v, R.id.txt_save);
        assertEquals(f.getString(R.string.regex_error_msg), ShadowToast.getTextOfLatestToast());

        select(v, R.id.spn_operator, 2);
        type(v, R.id.edtAlternateMob, "798700003");
        // This pairs a "7…" alternate number with alternate operator position 1, which the server
        // refuses.
        select(v, R.id.spnAlternateOperator, 1);
        click(v, R.id.txt_save);
        waitForToast("Alternate number does not match its operator");
        // None of the edits typed along the way may have reached the stored row.
        assertEquals(before, me());
    }

    // A failed mobile details reply releases the progress dialog; saving is refused, as it sends back the stored number
    @Test
    public void profileWithoutMobileDetails() throws Exception {
        backend.fail(ApiUrls.mobileDetailsUrl);
        Map<String, Object> before = me();
        MainActivity main = login();
        click(main.getWindow().getDecorView(), R.id.lay_bottom_3);
        ProfileFragment f = shown(main, ProfileFragment.class);
        View v = f.getView();
        // Only the profile and provinces are awaited; mobileDetails stays empty here because its
        // request fails.
        waitFor("profile and provinces", () -> !f.provinceList.isEmpty() && text(v, R.id.edt_uid).length() > 0);
        dismissed();
        // The stored operator is selected so that the on-screen operator check passes and the save
        // reaches the missing-details refusal.
        select(v, R.id.spn_operator, ((Number) before.get("mobile_operator")).intValue() - 1);
        click(v, R.id.txt_save);
        assertEquals(f.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(before, me());
    }

    /** Settings with its Change password section open. */
    private static SettingsFragment openChangePassword(MainActivity main) {
        SettingsFragment s = openSettings(main);
        click(s.getView(), R.id.lay_expand_change_pass);
        animate();
        return s;
    }

    /** Settings → Change password, typed as the keyboard would; returns once the app is back at login. */
    private static void changePassword(MainActivity main, String old, String fresh) {
        View v = openChangePassword(main).getView();
        key(v, R.id.edt_old_psd, old);
        key(v, R.id.edt_new_psd, fresh);
        key(v, R.id.edt_conf_psd, fresh);
        click(v, R.id.txtSave);
        // Changing the password ends the session; the test waits for MainActivity to finish and
        // then expects LoginActivity to be started next.
        waitFor("back to login", main::isFinishing);
        next(main, LoginActivity.class);
    }

    /** Types as the keyboard would: a digits-only field's key listener drops the other characters. */
    private static void key(View root, int id, String text) {
        EditText e = root.findViewById(id);
        // InputFilter.filter returns null when it keeps the text unchanged, so null falls back to
        // the typed text. A digits-only listener returns the kept digits instead, as a device
        // keyboard would.
        CharSequence kept = e.getKeyListener() instanceof InputFilter
                ? ((InputFilter) e.getKeyListener()).filter(text, 0, text.length(), new SpannedString(""), 0, 0) : null;
        e.setText(kept == null ? text : kept);
    }

    @Test
    public void changePasswordReturnsToLogin() throws Exception {
        MainActivity main = login();
        changePassword(main, PASSWORD, "fresh#789");
        // The session stored on the device must no longer count as logged in.
        assertFalse(new SessionManager(main).isLoggedIn());
        assertEquals("fresh#789", me().get("password"));

        // The new password logs in to the home screen.
        shown(login(USER, "fresh#789"), HomeFragment.class);
        // A second, fresh login screen then shows that the old password is refused.
        LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = old.getWindow().getDecorView();
        type(root, R.id.edt_id, USER);
        type(root, R.id.edt_password, PASSWORD);
        click(root, R.id.card_log_in);
        waitForToast("Invalid user id or password");
    }

    // Changing the password as a sub-distributor, whose password fields take digits only
    @Test
    public void subDistributorChangesItsDigitsOnlyPassword() throws Exception {
        // The sub-distributor's current password is read from its row so the test can log in and
        // change it.
        String old = (String) backend.one("SELECT password FROM member WHERE username = 'sub01'").get("password");
        MainActivity main = login("sub01", old);
        // The test waits until the home screen has shown a balance before it leaves for Settings.
        waitFor("dashboard", () -> ((TextView) main.findViewById(R.id.txtTotalBal)).length() > 0);
        // "135792" is digits only, so key() passes it through whole into fields that take digits.
        changePassword(main, old, "135792");
        shown(login("sub01", "135792"), HomeFragment.class);
    }

    // Short and mismatched passwords are caught on the screen, a wrong old password by the server
    @Test
    public void changePasswordRefusals() throws Exception {
        MainActivity main = login();
        SettingsFragment s = openChangePassword(main);
        View v = s.getView();
        type(v, R.id.edt_old_psd, PASSWORD);
        // Both new fields get "short", which is refused by the on-screen length rule before any
        // request.
        type(v, R.id.edt_new_psd, "short");
        type(v, R.id.edt_conf_psd, "short");
        click(v, R.id.txtSave);
        assertEquals(s.getString(R.string.error_msg_for_passwords), ShadowToast.getTextOfLatestToast());
        // Only the new-password field changes, so it now differs from the confirm field and the
        // mismatch message shows.
        type(v, R.id.edt_new_psd, "fresh#789");
        click(v, R.id.txtSave);
        assertEquals(s.getString(R.string.new_pass_conf_pass_error), ShadowToast.getTextOfLatestToast());
        // With a wrong old password and matching new ones, the screen checks pass and the server
        // refuses the request.
        type(v, R.id.edt_old_psd, "wrong#123");
        type(v, R.id.edt_conf_psd, "fresh#789");
        click(v, R.id.txtSave);
        waitForToast("Old password is incorrect");
        // A refused change leaves the session open and the stored password unchanged.
        assertFalse(main.isFinishing());
        assertEquals(PASSWORD, me().get("password"));
    }

    @Test
    public void logoutClearsSession() {
        MainActivity main = login();
        // Logout asks for confirmation; confirm() presses Yes and runs what it posts.
        click(openSettings(main).getView(), R.id.txt_logout);
        confirm();
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
        assertFalse(new SessionManager(main).isLoggedIn());
    }

    @Test
    public void resetMpinStoresNewPin() throws Exception {
        Object old = me().get("mpin");
        SettingsFragment s = openSettings(login());
        click(s.getView(), R.id.txtResetMpin);
        confirm();
        waitForToast("Your new M-Pin has been sent to your registered mobile number");
        String pin = (String) me().get("mpin");
        // The new M-Pin is four digits and differs from the one stored before.
        assertTrue(pin.matches("[0-9]{4}"));
        assertFalse(pin.equals(old));

        // With the reset request failing, the flow is repeated and the progress dialog is expected
        // to close.
        backend.fail(ApiUrls.resetMpin);
        click(s.getView(), R.id.txtResetMpin);
        confirm();
        dismissed();
    }

    @Test
    public void updateMobileNumberWithOtp() throws Exception {
        MainActivity main = login();
        SettingsFragment s = openSettings(main);
        Dialog d = openMobileDialog(s, (String) me().get("mobile"));
        // The mobile-type spinner opens at position 1, the registered number; position 2 switches
        // to the alternate number.
        assertEquals(1, selected(d.getWindow().getDecorView(), R.id.spnMobileType));
        View dv = d.getWindow().getDecorView();
        select(dv, R.id.spnOperator, 2);
        type(dv, R.id.edtContactNo, "798700004");
        click(dv, R.id.cardOtpOrUpdateMobile);
        // The first press of the shared button requests an OTP; once the reply arrives the OTP
        // field is enabled and the button reads Submit.
        waitFor("OTP field enabled", () -> dv.findViewById(R.id.edtOTP).isEnabled());
        assertEquals(s.getString(R.string.submit), text(dv, R.id.txtOtpOrSubmitMobileType));
        // The code sent is read from the otp table, filtered by user and the 'mobile' purpose.
        type(dv, R.id.edtOTP, (String) backend.one("SELECT code FROM otp WHERE username = ? AND purpose = 'mobile'", USER).get("code"));
        click(dv, R.id.cardOtpOrUpdateMobile);
        waitForToast("Mobile number updated successfully");
        assertFalse(d.isShowing());
        assertEquals("798700004", me().get("mobile"));
        // Operator position 2 is stored as 3.
        assertEquals(3, me().get("mobile_operator"));
        // The Profile tab then shows the new number.
        assertEquals("798700004", text(openProfile(main).getView(), R.id.edt_contact));
    }

    // The number must fit its operator, must be new, and the OTP must be six digits and the one sent
    @Test
    public void updateMobileRefusals() throws Exception {
        SettingsFragment s = openSettings(login());
        String mine = (String) me().get("mobile");
        Dialog d = openMobileDialog(s, mine);
        View dv = d.getWindow().getDecorView();
        // The registered number with operator position 1 fails the on-screen pattern check.
        select(dv, R.id.spnOperator, 1);
        click(dv, R.id.cardOtpOrUpdateMobile);
        assertEquals(s.getString(R.string.regex_error_msg), ShadowToast.getTextOfLatestToast());

        // After a refused number, Get OTP still requests an OTP.
        select(dv, R.id.spnOperator, 2);
        // Another member's "7…" number fits the position-2 pattern, so only the server can refuse
        // it.
        String taken = (String) backend.one("SELECT mobile FROM member WHERE username <> ? AND mobile LIKE '7%'", USER).get("mobile");
        type(dv, R.id.edtContactNo, taken);
        click(dv, R.id.cardOtpOrUpdateMobile);
        waitForToast("This number is already registered");
        // a number that fails its pattern after a valid one requests no OTP
        type(dv, R.id.edtContactNo, "712");
        click(dv, R.id.cardOtpOrUpdateMobile);
        assertEquals(s.getString(R.string.regex_error_msg), ShadowToast.getTextOfLatestToast());
        // No progress dialog is showing, so the pattern failure sent no OTP request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        type(dv, R.id.edtContactNo, "798700005");
        click(dv, R.id.cardOtpOrUpdateMobile);
        waitFor("OTP field enabled", () -> dv.findViewById(R.id.edtOTP).isEnabled());
        // A three-digit OTP is refused on the screen, since it must be six digits.
        type(dv, R.id.edtOTP, "123");
        click(dv, R.id.cardOtpOrUpdateMobile);
        assertEquals(s.getString(R.string.invalid_otp), ShadowToast.getTextOfLatestToast());
        String code = (String) backend.one("SELECT code FROM otp WHERE username = ? AND purpose = 'mobile'", USER).get("code");
        // A six-digit code that differs from the one sent: "111111" if the sent code is "000000",
        // otherwise "000000".
        type(dv, R.id.edtOTP, code.equals("000000") ? "111111" : "000000");
        click(dv, R.id.cardOtpOrUpdateMobile);
        waitForToast("Invalid or expired OTP");
        // After all the refusals, the registered number is unchanged.
        assertEquals(mine, me().get("mobile"));
    }

    @Test
    public void removeAlternateNumber() throws Exception {
        SettingsFragment s = openSettings(login());
        Dialog d = openMobileDialog(s, (String) me().get("mobile"));
        View dv = d.getWindow().getDecorView();
        String alt = (String) me().get("alt_mobile");
        select(dv, R.id.spnMobileType, 2);
        // Switching to the alternate type loads the alternate number into the same field and shows
        // the remove link.
        waitFor("alternate number", () -> alt.equals(text(dv, R.id.edtContactNo)));
        assertEquals(View.VISIBLE, dv.findViewById(R.id.txtRemoveAlternateNo).getVisibility());
        click(dv, R.id.txtRemoveAlternateNo);
        waitForToast("Alternate number removed");
        // Removing the alternate number clears both the number and its operator.
        assertNull(me().get("alt_mobile"));
        assertNull(me().get("alt_operator"));
    }

    @Test
    public void sectionsExpandAndCollapse() {
        SettingsFragment s = openSettings(login());
        View v = s.getView();
        // The first animate() lets the sections finish collapsing after the tab opens.
        animate();
        click(v, R.id.txtSave);
        // Save with nothing changed only shows a toast.
        assertEquals(s.getString(R.string.nothing_to_save), ShadowToast.getTextOfLatestToast());
        // Each pair is a section's header and the body that it expands.
        int[][] sections = {{R.id.lay_expand_push, R.id.lay_push_notifications}, {R.id.lay_expand_pay_noti, R.id.lay_payment_noti},
                {R.id.lay_expand_change_pass, R.id.lay_change_pass}};
        for (int[] section : sections) {
            View body = v.findViewById(section[1]);
            // A body starts at zero height, grows after one tap and returns to zero after a second
            // tap.
            assertEquals(0, body.getHeight());
            click(v, section[0]);
            animate();
            assertTrue(body.getHeight() > 0);
            click(v, section[0]);
            animate();
            assertEquals(0, body.getHeight());
        }
    }
}
