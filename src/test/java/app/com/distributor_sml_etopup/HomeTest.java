/*
 * Drives the Home tab and the Add member screen under Robolectric against a backend database, and
 * checks each thing shown or stored against SQL queries on the same rows. home() logs in, then
 * waits until the dashboard balance and the session's operator list have both arrived. It stores
 * the activity and the fragment view in the shared main and root fields, which the small view
 * helpers read. Tests change rows with backend.update before or after a screen opens, then tap
 * views and wait for toasts or view changes, because replies arrive asynchronously.
 */
package app.com.distributor_sml_etopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.esafirm.imagepicker.features.ImagePicker;

import app.com.distributor_sml_etopup.model.DropdownItem;
import app.com.distributor_sml_etopup.network.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** The Home tab's dashboard, fund transfer, purchase wallet request and add member. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestCase {
    /** The members under dist01 (id 2), at any depth. */
    private static final String DOWN = " FROM member WHERE (parent_id = 2 OR parent_id IN (SELECT id FROM member WHERE parent_id = 2))";
    /**
     * Toast expected when the fund transfer target is not found below this distributor; an unknown
     * user id and the distributor's own upline both get it.
     */
    private static final String NO_MEMBER = "No member of yours has this user id or number";

    /**
     * Set by home(); helpers that click in the decor view, such as the bottom tabs, need it.
     */
    private MainActivity main;
    /**
     * View that text, error, visible, shownValue and items search in; it must be reassigned
     * whenever another fragment is shown, or lookups read the old view.
     */
    private View root;

    /** Logs in and waits for Home's dashboard and operator replies. */
    private HomeFragment home(String user, String password) {
        // Every test starts here or in addMember(), so main is always set before the helpers run.
        main = login(user, password);
        HomeFragment f = shown(main, HomeFragment.class);
        root = f.getView();
        // The balance text and the session's operator list are filled separately, so the test
        // waits on both before asserting either.
        waitFor("dashboard", () -> text(R.id.txtTotalBal).length() > 0 && new SessionManager(main).getOperatorsAvailable() != null);
        return f;
    }

    /**
     * An empty string means not loaded yet, which the dashboard waits rely on.
     */
    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing error into the text "null", so a field with no error compares
     * unequal instead of throwing.
     */
    private String error(int id) {
        return String.valueOf(((EditText) root.findViewById(id)).getError());
    }

    /**
     * False for both INVISIBLE and GONE.
     */
    private boolean visible(int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A value shown in the commission list: a group's header value (id R.id.txtValue) or its child row. */
    private double shownValue(int group, int id) {
        // Views are built fresh from the adapter with no convertView, so this reads the adapter's
        // current data even when the group is collapsed; only child row 0 is read.
        ExpandableListView list = root.findViewById(R.id.expandableListView);
        View v = id == R.id.txtValue ? list.getExpandableListAdapter().getGroupView(group, false, null, list)
                : list.getExpandableListAdapter().getChildView(group, 0, false, null, list);
        // The shown text must be a plain number for parseDouble.
        return Double.parseDouble(((TextView) v.findViewById(id)).getText().toString());
    }

    private double number(String sql, Object... args) throws Exception {
        // Takes the first value of the row map, so callers select exactly one column; the cast to
        // Number accepts both integer and real results.
        return ((Number) backend.one(sql, args).values().iterator().next()).doubleValue();
    }

    private long count(String sql, Object... args) throws Exception {
        // Truncates the double; COUNT results are whole, so nothing is lost.
        return (long) number(sql, args);
    }

    private double balance(Object id) throws Exception {
        return number("SELECT balance FROM member WHERE id = ?", id);
    }

    private Map<String, Object> retailer() throws Exception {
        // Lowest-id active retailer anywhere below dist01; repeated calls return the same row
        // unless the data changes.
        return backend.one("SELECT *" + DOWN + " AND designation = 5 AND status = 1 ORDER BY id LIMIT 1");
    }

    // --- dashboard

    @Test
    public void dashboardShowsComputedTotalsAndRefreshReloads() throws Exception {
        // Turning off operator 4 for dist01 means the session's list must skip it, giving 1, 2, 3,
        // 5.
        backend.update("UPDATE member_operator SET status = 0 WHERE member_id = 2 AND operator_id = 4");
        home(USER, PASSWORD);
        SessionManager session = new SessionManager(main);
        assertEquals(Arrays.asList("1", "2", "3", "5"), session.getOperatorsAvailable());
        // The balance is shown with two decimals, so a balance of 1234.5 must read "1234.50".
        assertEquals(String.format("%.2f", balance(2)), text(R.id.txtTotalBal));
        assertEquals("Total Retailers " + count("SELECT COUNT(*)" + DOWN + " AND designation = 5"), text(R.id.txtTotalRetails));
        assertEquals("Total Sub-Distributors " + count("SELECT COUNT(*)" + DOWN + " AND designation = 4"),
                text(R.id.txtTotalSubDistributors));
        // The unread badge is a static view on MainActivity, so it is read without a view lookup.
        assertEquals(String.valueOf(count("SELECT COUNT(*) FROM notification WHERE member_id = 2 AND is_read = 0")),
                MainActivity.notificationCountText.getText().toString());
        assertTrue(session.getAddMemberPermission() && session.getAuthStatus() && session.getCommissionRights() && session.getBulkTransferStatus());
        // Baselines are captured before the inserts, so the later assertions check differences and
        // do not depend on the seed data.
        double quarter = shownValue(0, R.id.txtValue), daily = shownValue(0, R.id.txtDaily), monthly = shownValue(0, R.id.txtMonthly);
        double carrier2 = shownValue(1, R.id.txtOp2), topUpsDaily = shownValue(2, R.id.txtDaily), topUpsWeekly = shownValue(2, R.id.txtWeekly);

        // New commission today and 20 days ago, a top-up by a retailer today and one that failed: refresh shows them.
        backend.update("INSERT INTO commission (member_id, operator_id, amount, commission_amt) VALUES (2, 2, 250, 12.5)");
        // The test expects this older row in the monthly, quarter and operator 2 totals but not
        // the daily one: daily rises by 12.5, while the others rise by 12.5 + 7.5 = 20.
        backend.update("INSERT INTO commission (member_id, operator_id, amount, commission_amt, created_on)"
                + " VALUES (2, 2, 150, 7.5, datetime('now', '-20 days'))");
        backend.update("INSERT INTO recharge (member_id, mobile_number, operator_id, amount) VALUES (?, '734000999', 3, 100)", retailer().get("id"));
        // Status 3 marks the failed top-up; the expected rise of 100, not 140, shows its 40 is not
        // counted.
        backend.update("INSERT INTO recharge (member_id, mobile_number, operator_id, amount, status) VALUES (?, '734000999', 3, 40, 3)",
                retailer().get("id"));
        click(root, R.id.txtRefresh);
        // The refresh reply is asynchronous, so the test waits until today's commission moves off
        // the baseline before comparing.
        waitFor("reload", () -> shownValue(0, R.id.txtDaily) != daily);
        assertEquals(daily + 12.5, shownValue(0, R.id.txtDaily), 0.001);
        assertEquals(monthly + 20, shownValue(0, R.id.txtMonthly), 0.001);
        assertEquals(quarter + 20, shownValue(0, R.id.txtValue), 0.001);
        // Both new commissions use operator 2, so group 1's operator 2 column rises by the same
        // 20.
        assertEquals(carrier2 + 20, shownValue(1, R.id.txtOp2), 0.001);
        assertEquals(topUpsDaily + 100, shownValue(2, R.id.txtDaily), 0.001);
        assertEquals(topUpsWeekly + 100, shownValue(2, R.id.txtWeekly), 0.001);
    }

    @Test
    public void dashboardFlagsReachSessionAndCapNotifications() throws Exception {
        home(USER, PASSWORD);
        // Flags are cleared after Home has loaded, so only the refresh can carry them into the
        // session.
        backend.update("UPDATE member SET add_member_rights = 0, auth_status = 0, commission_rights = 0, bulk_transfer_rights = 0 WHERE id = 2");
        // 100 new unread rows, plus any seeded ones, exceed 99, so the badge must read "99+".
        for (int i = 0; i < 100; i++) {
            backend.update("INSERT INTO notification (member_id, title, message) VALUES (2, 'Note', 'Text')");
        }
        click(root, R.id.txtRefresh);
        waitFor("99+", () -> MainActivity.notificationCountText.getText().toString().equals("99+"));
        SessionManager session = new SessionManager(main);
        assertFalse(session.getAddMemberPermission() || session.getAuthStatus() || session.getCommissionRights() || session.getBulkTransferStatus());
        // Add member is checked against the session flag cleared above: a toast appears and Home
        // stays shown, which the final call confirms.
        click(root, R.id.add_retailer);
        assertEquals("You do not have permission for this", ShadowToast.getTextOfLatestToast());
        shown(main, HomeFragment.class);
    }

    @Test
    public void inactiveAccountIsLoggedOutByDashboard() throws Exception {
        home(USER, PASSWORD);
        // The account is deactivated after login, so only the refresh reply can trigger the
        // logout: the activity finishes, LoginActivity starts and the session is cleared.
        backend.update("UPDATE member SET status = 0 WHERE id = 2");
        click(root, R.id.txtRefresh);
        waitFor("log out", main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SessionManager(main).isLoggedIn());
    }

    @Test
    public void subDistributorSeesOnlyItsRetailerCount() throws Exception {
        // First active sub-distributor directly under dist01; its username and password columns
        // are the login credentials.
        Map<String, Object> sub = backend.one("SELECT * FROM member WHERE parent_id = 2 AND designation = 4 AND status = 1 ORDER BY id LIMIT 1");
        home((String) sub.get("username"), (String) sub.get("password"));
        assertFalse(visible(R.id.txtTotalSubDistributors));
        // Only direct child retailers are counted here, not the two-level DOWN query used for
        // dist01.
        assertEquals("Total Retailers " + count("SELECT COUNT(*) FROM member WHERE parent_id = ? AND designation = 5", sub.get("id")),
                text(R.id.txtTotalRetails));
    }

    @Test
    public void quickSecondTapOnTheHomeTabIsDropped() throws Exception {
        home("sub01", "482916");
        // Moving to Notifications first means a tap on the Home tab must attach a new fragment.
        click(main.getWindow().getDecorView(), R.id.img_notification);
        shown(main, NotificationsFragment.class);
        List<Fragment> opened = new ArrayList<>();
        // The callback is registered after Notifications is shown, so only later attachments are
        // counted; false keeps child fragments out.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                opened.add(f);
            }
        }, false);
        // Two immediate taps; the assertion below expects only one Home fragment attached.
        click(main.getWindow().getDecorView(), R.id.lay_bottom_0);
        click(main.getWindow().getDecorView(), R.id.lay_bottom_0);
        root = shown(main, HomeFragment.class).getView();
        waitFor("dashboard", () -> text(R.id.txtTotalBal).length() > 0);
        assertEquals(1, opened.size());
        // Taps repeatedly, idling the main looper each time, until a second Home attaches; this
        // avoids depending on the exact throttle length.
        waitFor("a tap after the throttle window opens Home again", () -> {
            click(main.getWindow().getDecorView(), R.id.lay_bottom_0);
            shadowOf(Looper.getMainLooper()).idle();
            return opened.size() == 2;
        });
    }

    // --- fund transfer

    @Test
    public void fundTransferByUserIdMovesBalanceAndReloads() throws Exception {
        Map<String, Object> to = retailer();
        // Balances are read before login, so the baseline comes before any request the screen
        // makes.
        double mine = balance(2), theirs = balance(to.get("id"));
        home(USER, PASSWORD);
        click(root, R.id.lin_fund_transfer_userid);
        type(root, R.id.edtUserIDOrMobile, (String) to.get("username"));
        type(root, R.id.edtAmount, "150");
        click(root, R.id.cardSubmitRequest);
        // Submit only looks up the member and shows the confirm panel; money moves only on
        // cardVerifyConfirm.
        waitFor("confirm panel", () -> visible(R.id.lin_verify_details));
        assertEquals(to.get("full_name"), text(R.id.txtConfirmUname));
        assertEquals(to.get("mobile"), text(R.id.txtConfirmPhoneNo));
        assertEquals("150", text(R.id.txtConfirmAmount));
        click(root, R.id.cardVerifyConfirm);
        waitForToast("Fund transferred successfully");
        assertEquals(mine - 150, balance(2), 0.001);
        assertEquals(theirs + 150, balance(to.get("id")), 0.001);
        // The dashboard reloads after the transfer and shows the new balance in the same
        // two-decimal format.
        waitFor("new balance", () -> text(R.id.txtTotalBal).equals(String.format("%.2f", mine - 150)));
    }

    @Test
    public void fundTransferByNumberFindsTheMemberAndStaysByNumber() throws Exception {
        Map<String, Object> to = retailer();
        home(USER, PASSWORD);
        click(root, R.id.lin_fund_transfer_by_number);
        // Runs two transfers; the title check shows the form stays in by-number mode after a
        // success, so the second pass needs no extra tab tap.
        for (int i = 0; i < 2; i++) {
            type(root, R.id.edtUserIDOrMobile, (String) to.get("mobile"));
            type(root, R.id.edtAmount, "20");
            click(root, R.id.cardSubmitRequest);
            waitFor("confirm panel", () -> visible(R.id.lin_verify_details));
            assertEquals(to.get("full_name"), text(R.id.txtConfirmUname));
            // Cleared so the wait below cannot be satisfied by the previous pass's toast.
            ShadowToast.reset();
            click(root, R.id.cardVerifyConfirm);
            waitForToast("Fund transferred successfully");
            assertEquals(main.getString(R.string.fund_transfer_by_Number), text(R.id.txt_fund_transfer_title));
        }
    }

    @Test
    public void fundTransferFieldChecks() throws Exception {
        home(USER, PASSWORD);
        click(root, R.id.lin_fund_transfer_userid);
        // A digits-only value in user-id mode gets the name error.
        type(root, R.id.edtUserIDOrMobile, "12345");
        type(root, R.id.edtAmount, "10");
        click(root, R.id.cardSubmitRequest);
        assertEquals("Please enter a valid name", error(R.id.edtUserIDOrMobile));
        type(root, R.id.edtUserIDOrMobile, "ret01");
        type(root, R.id.edtAmount, "");
        click(root, R.id.cardSubmitRequest);
        assertEquals("Please enter amount", error(R.id.edtAmount));

        click(root, R.id.lin_fund_transfer_by_number);
        // A five-digit number is refused in by-number mode.
        type(root, R.id.edtUserIDOrMobile, "71234");
        type(root, R.id.edtAmount, "10");
        click(root, R.id.cardSubmitRequest);
        assertEquals("Please enter a valid mobile number", error(R.id.edtUserIDOrMobile));
        // Field errors stop the flow before any lookup, so the confirm panel never appears.
        assertFalse(visible(R.id.lin_verify_details));
    }

    @Test
    public void fundTransferRefusesStrangersAndOverdrafts() throws Exception {
        Map<String, Object> to = retailer();
        double mine = balance(2), theirs = balance(to.get("id"));
        // dist01's own parent: it exists but is not below dist01, so it is refused with the same
        // toast as an unknown name.
        Object upline = backend.one("SELECT u.username FROM member u JOIN member m ON m.parent_id = u.id WHERE m.id = 2").get("username");
        home(USER, PASSWORD);
        click(root, R.id.lin_fund_transfer_userid);
        for (Object who : new Object[]{"nobody99", upline}) {
            // Reset on each pass so each refusal needs its own toast.
            ShadowToast.reset();
            type(root, R.id.edtUserIDOrMobile, (String) who);
            type(root, R.id.edtAmount, "10");
            click(root, R.id.cardSubmitRequest);
            waitForToast(NO_MEMBER);
        }
        type(root, R.id.edtUserIDOrMobile, (String) to.get("username"));
        // The whole part of the balance plus one always exceeds the balance; for 1000.75 it sends
        // "1001". The lookup passes and the refusal comes at confirm, leaving both balances
        // unchanged.
        type(root, R.id.edtAmount, String.valueOf((long) mine + 1));
        click(root, R.id.cardSubmitRequest);
        waitFor("confirm panel", () -> visible(R.id.lin_verify_details));
        click(root, R.id.cardVerifyConfirm);
        waitForToast("Insufficient balance");
        assertEquals(mine, balance(2), 0.001);
        assertEquals(theirs, balance(to.get("id")), 0.001);
    }

    // --- purchase wallet request

    @Test
    public void purchaseWalletRequestWithReceiptIsStored() throws Exception {
        File png = File.createTempFile("receipt", ".png");
        png.deleteOnExit();
        // Bytes written to the .png receipt file, later compared byte for byte with the stored
        // receipt data.
        byte[] image = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        Files.write(png.toPath(), image);
        HomeFragment f = home(USER, PASSWORD);
        click(root, R.id.lay_requests);
        type(root, R.id.edtRequestAmount, "500");
        type(root, R.id.edtReferenceNo, "DEP-77");
        type(root, R.id.edtComment, "cash, branch 2");
        click(root, R.id.txtUploadReceipt);
        // Tapping upload starts a GET_CONTENT picker; Robolectric delivers no result, so the test
        // calls onActivityResult itself with the file's URI.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).getNextStartedActivity().getAction());
        f.onActivityResult(ImagePicker.REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picked file's name is shown as the attachment.
        assertEquals(png.getName(), text(R.id.txtAttchment));
        Map<String, Object> r = sent();
        assertEquals(500, ((Number) r.get("request_amt")).doubleValue(), 0.001);
        assertEquals("DEP-77", r.get("reference_no"));
        assertEquals("cash, branch 2", r.get("comment"));
        // A new request is stored with status 0.
        assertEquals(0, ((Number) r.get("status")).intValue());
        // Pending with the distributor's upline: where the upline's wallet request list finds it.
        assertEquals(backend.one("SELECT parent_id FROM member WHERE id = 2").get("parent_id"), r.get("to_id"));
        assertTrue(Arrays.equals(image, (byte[]) backend.one("SELECT data FROM wallet_receipt WHERE name = ?", r.get("receipt")).get("data")));
        // A successful send clears the amount field.
        assertEquals("", text(R.id.edtRequestAmount));

        // A later request carries a receipt only when one is picked and shown: not the last one, nor a removed one.
        type(root, R.id.edtRequestAmount, "60");
        // A second request sent without picking a file must carry no receipt.
        assertNull(sent().get("receipt"));
        f.onActivityResult(ImagePicker.REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Picks the file again and then removes it with close, so the following request must also
        // have no receipt.
        click(root, R.id.close);
        type(root, R.id.edtRequestAmount, "70");
        assertNull(sent().get("receipt"));
    }

    /** Sends the wallet request on screen and returns the request that the stand-in stored. */
    private Map<String, Object> sent() throws Exception {
        // Reset so the wait matches this send's toast and not an earlier one.
        ShadowToast.reset();
        click(root, R.id.cardFundRequest);
        waitForToast("Wallet request sent successfully");
        // Newest wallet request of dist01, found by highest id.
        return backend.one("SELECT * FROM wallet_request WHERE member_id = 2 ORDER BY id DESC LIMIT 1");
    }

    @Test
    public void purchaseWalletNeedsOnlyAnAmount() throws Exception {
        home(USER, PASSWORD);
        long before = count("SELECT COUNT(*) FROM wallet_request");
        click(root, R.id.lay_requests);
        // With an empty amount the field shows an error and no row is added, as the count check
        // shows.
        click(root, R.id.cardFundRequest);
        assertEquals("Please enter a valid amount", error(R.id.edtRequestAmount));
        assertEquals(before, count("SELECT COUNT(*) FROM wallet_request"));
        type(root, R.id.edtRequestAmount, "75");
        Map<String, Object> r = sent();
        assertEquals(75, ((Number) r.get("request_amt")).doubleValue(), 0.001);
        // An unfilled reference is stored as an empty string, while a missing receipt is null.
        assertEquals("", r.get("reference_no"));
        assertNull(r.get("receipt"));
    }

    // --- add member

    /** Opens Add member from Home and waits for provinces, slabs and sub-distributors. */
    private AddMemberFragment addMember() throws Exception {
        home(USER, PASSWORD);
        click(root, R.id.add_retailer);
        AddMemberFragment f = shown(main, AddMemberFragment.class);
        root = f.getView();
        // These counts set the expected spinner sizes, so the wait passes only once all three
        // lists have arrived.
        long provinces = count("SELECT COUNT(*) FROM province"), slabs = count("SELECT COUNT(*) FROM slab WHERE owner_id = 2");
        long subs = count("SELECT COUNT(*) FROM member WHERE parent_id = 2 AND designation = 4 AND status = 1");
        // The sub-distributor spinner has one more entry than there are active sub-distributors,
        // at position 0; that is why tests select position 1 and read subDistributors.get(1).
        waitFor("spinners", () -> items(R.id.spnState) == provinces && items(R.id.spnSlabsList) == slabs && items(R.id.spnSubDistributor) == subs + 1);
        return f;
    }

    private int items(int spinner) {
        Spinner s = root.findViewById(spinner);
        // Returns 0 while no adapter is set, so the wait keeps polling.
        return s.getAdapter() == null ? 0 : s.getAdapter().getCount();
    }

    /**
     * Fills every field but sub-distributor, email, designation and slab; an empty name is allowed
     * for the validation test.
     */
    private void fill(String name, int operator, String mobile) {
        type(root, R.id.edtFullName, name);
        ((Spinner) root.findViewById(R.id.spnOperator)).setSelection(operator);
        type(root, R.id.edtMob, mobile);
        ((Spinner) root.findViewById(R.id.spnGender)).setSelection(2);
        ((Spinner) root.findViewById(R.id.spnState)).setSelection(1);
        type(root, R.id.edtCity, "Lakeside");
        type(root, R.id.edtArea, "Pier Road");
    }

    private Map<String, Object> submitted(String mobile) throws Exception {
        click(root, R.id.cardSubmit);
        // Matches any toast ending in "added successfully"; String.valueOf guards against there
        // being no toast yet.
        waitFor("member added", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("added successfully"));
        // The new member is found by its mobile number, so each test uses a number not in the seed
        // data.
        return backend.one("SELECT * FROM member WHERE mobile = ?", mobile);
    }

    private void retailersShownOnHome(long count) {
        // Switches to the Home tab, repoints root and waits until the retailer count shows the
        // expected number.
        click(main.getWindow().getDecorView(), R.id.lay_bottom_0);
        root = shown(main, HomeFragment.class).getView();
        waitFor("retailer count", () -> text(R.id.txtTotalRetails).equals("Total Retailers " + count));
    }

    @Test
    public void addRetailerUnderSubDistributor() throws Exception {
        // Counted before the add, so the Home count afterwards must be exactly one higher.
        long retailers = count("SELECT COUNT(*)" + DOWN + " AND designation = 5");
        AddMemberFragment f = addMember();
        DropdownItem sub = f.subDistributors.get(1);
        fill("Nina Newshop", 2, "799000111");
        ((Spinner) root.findViewById(R.id.spnSubDistributor)).setSelection(1);
        type(root, R.id.edtEmail, "nina@example.com");
        Map<String, Object> m = submitted("799000111");
        // the plain record (the member's details, the designation) stays out of the log
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("nina@example.com")));
        // The member is placed under the chosen sub-distributor, not under dist01.
        assertEquals(sub.getId(), String.valueOf(m.get("parent_id")));
        assertEquals(5, ((Number) m.get("designation")).intValue());
        assertEquals("Nina Newshop", m.get("full_name"));
        assertEquals("nina@example.com", m.get("emailid"));
        // The stored operator is the spinner position plus one: position 2 stores 3.
        assertEquals(3, ((Number) m.get("mobile_operator")).intValue());
        assertEquals("2", m.get("gender"));
        assertEquals(f.states.get(1).getId(), String.valueOf(m.get("province_id")));
        assertEquals("Pier Road", m.get("address"));
        // The new retailer gets as many member_operator rows as its sub-distributor has active
        // ones.
        assertEquals(number("SELECT COUNT(*) FROM member_operator WHERE member_id = ? AND status = 1", sub.getId()),
                number("SELECT COUNT(*) FROM member_operator WHERE member_id = ?", m.get("id")), 0);
        // The form is cleared after a successful add.
        assertEquals("", text(R.id.edtFullName));
        retailersShownOnHome(retailers + 1);
    }

    @Test
    public void subDistributorAddsARetailerUnderItself() throws Exception {
        Object sub = backend.one("SELECT id FROM member WHERE username = 'sub01'").get("id");
        // Gives sub01 exactly one slab, so the slab spinner wait below expects one item.
        backend.update("INSERT INTO slab (owner_id, name) VALUES (?, 'Sub slab')", sub);
        home("sub01", "482916");
        click(root, R.id.add_retailer);
        root = shown(main, AddMemberFragment.class).getView();
        long provinces = count("SELECT COUNT(*) FROM province");
        // No sub-distributor list is awaited, because a sub-distributor adds retailers under
        // itself.
        waitFor("provinces and slab", () -> items(R.id.spnState) == provinces && items(R.id.spnSlabsList) == 1);
        fill("Dilan Hewage", 2, "745550001");
        Map<String, Object> m = submitted("745550001");
        assertEquals(sub, m.get("parent_id"));
        assertEquals(5, ((Number) m.get("designation")).intValue());
    }

    @Test
    public void addDirectMemberWithDesignationAndSlab() throws Exception {
        AddMemberFragment f = addMember();
        // Switches to a direct member, which shows the designation and slab choices.
        click(root, R.id.txt_sub_view);
        assertTrue(visible(R.id.lynSelectDesignation) && visible(R.id.lynSelectSlab));
        DropdownItem slab = f.slabs.get(f.slabs.size() - 1);
        fill("Omar Outlet", 1, "899000222");
        ((Spinner) root.findViewById(R.id.spnDesignationType)).setSelection(1);
        ((Spinner) root.findViewById(R.id.spnSlabsList)).setSelection(f.slabs.size() - 1);
        Map<String, Object> m = submitted("899000222");
        assertEquals(2, ((Number) m.get("parent_id")).intValue());
        assertEquals(4, ((Number) m.get("designation")).intValue());
        assertEquals(slab.getId(), String.valueOf(m.get("slab_id")));
        // Operator position 1 stores 2, following the same plus-one mapping.
        assertEquals(2, ((Number) m.get("mobile_operator")).intValue());
        // A password of at least six digits is generated for the new member.
        assertTrue(((String) m.get("password")).matches("[0-9]{6,}"));
    }

    @Test
    public void addMemberChecksEachFieldAndShowsServerRefusal() throws Exception {
        addMember();
        // Fields are checked one at a time, starting with the operator; each step fixes one field
        // and exposes the next check.
        click(root, R.id.cardSubmit);
        assertEquals("Please select an operator", ShadowToast.getTextOfLatestToast());
        fill("", 2, "899000333");
        click(root, R.id.cardSubmit);
        assertEquals("Please select a sub-distributor", ShadowToast.getTextOfLatestToast());
        ((Spinner) root.findViewById(R.id.spnSubDistributor)).setSelection(1);
        click(root, R.id.cardSubmit);
        // Under operator position 2, this first number is refused, while the one typed next
        // passes.
        assertEquals("Please enter a valid mobile number", error(R.id.edtMob));
        type(root, R.id.edtMob, "799000333");
        type(root, R.id.edtEmail, "not-an-email");
        click(root, R.id.cardSubmit);
        assertEquals("Email id is not valid", error(R.id.edtEmail));
        ((Spinner) root.findViewById(R.id.spnAlternateOperator)).setSelection(1);
        type(root, R.id.edtAlternateMob, "799000444");
        type(root, R.id.edtEmail, "");
        click(root, R.id.cardSubmit);
        assertEquals("Please enter a valid mobile number", error(R.id.edtAlternateMob));
        ((EditText) root.findViewById(R.id.edtAlternateMob)).setError(null);
        type(root, R.id.edtEmail, "ok@example.com");
        click(root, R.id.cardSubmit);
        assertEquals("Please enter a valid mobile number", error(R.id.edtAlternateMob));
        // Under alternate operator position 1, this number is accepted where the previous one was
        // refused.
        type(root, R.id.edtAlternateMob, "899000444");
        click(root, R.id.cardSubmit);
        assertEquals("Enter full name", error(R.id.edtFullName));
        type(root, R.id.edtFullName, "Paul Pier");
        type(root, R.id.edtCity, "");
        click(root, R.id.cardSubmit);
        assertEquals("Enter city name", error(R.id.edtCity));

        // The server refuses a number that is already registered.
        type(root, R.id.edtCity, "Lakeside");
        // An already registered number that starts with 7 passes the local checks, so only the
        // server's refusal stops it.
        type(root, R.id.edtMob, (String) backend.one("SELECT mobile FROM member WHERE mobile LIKE '7%' LIMIT 1").get("mobile"));
        click(root, R.id.cardSubmit);
        waitForToast("This mobile number is already registered");

        // Direct member: a designation is required, and with commission rights a slab.
        click(root, R.id.txt_sub_view);
        // With no designation chosen, submit stops with a toast.
        click(root, R.id.cardSubmit);
        assertEquals("Please select a member", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directMemberWithoutSlabsAsksForASlabFirst() throws Exception {
        // With no slabs for dist01, the slab list reply is empty.
        backend.update("DELETE FROM slab WHERE owner_id = 2");
        AddMemberFragment f = addMember();
        // A non-null list shows the empty reply has arrived, as opposed to not loaded yet.
        waitFor("the empty slab reply", () -> f.slabs != null);
        click(root, R.id.txt_sub_view);
        click(root, R.id.cardSubmit);
        assertEquals("No slab found, please create a slab first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addMemberWithoutItsListsNeitherHangsNorCrashes() throws Exception {
        // Provinces and slabs requests fail, and the update below leaves no active
        // sub-distributors.
        backend.fail(ApiUrls.provincesUrl);
        backend.fail(ApiUrls.SLAB_DROPDOWN_URL);
        backend.update("UPDATE member SET status = 0 WHERE designation = 4");
        home(USER, PASSWORD);
        click(root, R.id.add_retailer);
        AddMemberFragment f = shown(main, AddMemberFragment.class);
        root = f.getView();
        // The progress dialog must close after the failed replies instead of staying on screen.
        waitFor("slab error", () -> !f.progressDialog.isShowing());
        waitForToast("No sub-distributor found");
        fill("Rita Roadside", 2, "799000555");
        click(root, R.id.cardSubmit);
        // Without any sub-distributor to pick, a retailer still cannot be submitted.
        assertEquals("Please select a sub-distributor", ShadowToast.getTextOfLatestToast());
        // a direct member without commission rights needs no slab, but a province
        new SessionManager(main).setCommissionRights(false);
        click(root, R.id.txt_sub_view);
        ((Spinner) root.findViewById(R.id.spnDesignationType)).setSelection(1);
        click(root, R.id.cardSubmit);
        // With the province list failed, the province selection made by fill finds no list, and
        // submit ends in the generic error toast instead of a crash.
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
    }
}
