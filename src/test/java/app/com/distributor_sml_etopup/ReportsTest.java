/*
 * Exercises the report screens of a logged-in member. Each test reaches a report by login, the
 * Reports tab and one report card, which opens SingleReportFragment, and waits for its progress
 * dialog to close. The rows shown are read by laying out the list, and details come from the
 * dialog a row opens. Row counts are compared with COUNT queries on the backend's tables using the
 * same filters, and filters are applied through the date pickers, fields and spinners of the
 * filter sheet before a search.
 */
package app.com.distributor_sml_etopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.com.distributor_sml_etopup.network.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTestCase {
    /**
     * Set by open() and used by every other helper, so open() must run first in each test.
     */
    private SingleReportFragment report;

    /** Logs in, opens the Reports tab and one report card; waits for its first page. */
    private void open(int card) {
        MainActivity main = login();
        View tab = main.findViewById(R.id.lay_bottom_2);
        tab.performClick();
        click(shown(main, ReportsFragment.class).getView(), card);
        report = shown(main, SingleReportFragment.class);
        // A closed progress dialog marks the arrival of the first page.
        waitFor("report", () -> !report.progressDialog.isShowing());
    }

    /** The list's rows as "first|second|third". */
    private List<String> rows() {
        RecyclerView list = report.getView().findViewById(R.id.recy_reportList);
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet yields no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = row(i);
            rows.add(text(row, R.id.txtFirst) + "|" + text(row, R.id.txtSecond) + "|" + text(row, R.id.txtThird));
        }
        return rows;
    }

    /** Scrolls the (short) list to a row, as a user would, and returns the row; the last row is the end of the list. */
    private View row(int position) {
        RecyclerView list = report.getView().findViewById(R.id.recy_reportList);
        list.scrollToPosition(position);
        // A RecyclerView only binds rows that fit in its laid-out area. Measuring and laying it
        // out at 480 by 300 after the scroll puts the wanted row on screen, so findViewByPosition
        // finds it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps a row and returns the detail dialog it opens. */
    private Dialog details(int position) {
        row(position).performClick();
        // The row's click opens a dialog, and the most recently created dialog is taken to be it.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Object root, int id) {
        // Accepts a Dialog or a View, so row texts and dialog texts are read the same way.
        View v = root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private void type(int id, String text) {
        type(report.getView(), id, text);
    }

    private void select(int spinner, int position) {
        ((Spinner) report.getView().findViewById(spinner)).setSelection(position);
    }

    /** Picks a date in the date field's picker, days from today. */
    private void pickDate(int field, int days) {
        click(report.getView(), field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // updateDate sets the picker to today plus the given days; clicking OK and idling the
        // looper runs the fragment's date listener.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the filter sheet's search and waits for the reply. */
    private void search() {
        click(report.getView(), R.id.fabFilter);
        // The filter button opens the filter sheet and its search card sends the request.
        click(report.getView(), R.id.cardFilterSearch);
        waitFor("filtered report", () -> !report.progressDialog.isShowing());
    }

    private long count(String sql, Object... args) throws Exception {
        // count("txn WHERE member_id = ?", id) runs "SELECT COUNT(*) AS n FROM txn WHERE member_id
        // = ?" and returns n as a long.
        return ((Number) backend.one("SELECT COUNT(*) AS n FROM " + sql, args).get("n")).longValue();
    }

    private static String today(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // The yyyy-MM-dd form compares equal to SQL DATE() values; today(-7) is the date seven
        // days back.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private Object me() throws Exception {
        return backend.one("SELECT id FROM member WHERE username = ?", USER).get("id");
    }

    @Test
    public void transactionReportListsOpensDetailsAndFiltersByType() throws Exception {
        open(R.id.card_transaction_reports);
        Map<String, Object> newest = backend.one("SELECT * FROM txn WHERE member_id = ? ORDER BY trans_date_time DESC, id DESC", me());
        List<String> rows = rows();
        // A page holds at most 15 rows, so the first page shows the total count or 15, whichever
        // is lower.
        assertEquals(Math.min(15, count("txn WHERE member_id = ?", me())), rows.size());
        // The newest transaction comes first, its row beginning with its id and amount.
        assertTrue(rows.get(0).startsWith(newest.get("id") + "|" + newest.get("amount")));
        assertEquals(newest.get("description"), text(details(0), R.id.txtDesc));

        pickDate(R.id.edtFromDate, -7);
        // Type position 1 is expected to list only trans_type 1 rows, each ending in "Credit".
        select(R.id.spnTransactionType, 1);
        search();
        rows = rows();
        assertEquals(count("txn WHERE member_id = ? AND trans_type = 1 AND DATE(trans_date_time) >= ?", me(), today(-7)), rows.size());
        // At least two rows are needed so that the per-row check covers more than one row.
        assertTrue(rows.size() >= 2);
        for (String row : rows) {
            assertTrue(row, row.endsWith("|Credit"));
        }
    }

    // A name with a quote stays inside its literal in the clause sent
    @Test
    public void walletTransferReportListsAndFiltersByReceiver() throws Exception {
        // The doubled quote in the SQL literal stores the name Ann O'Neil for the member's
        // designation-4 child.
        backend.update("UPDATE member SET full_name = 'Ann O''Neil' WHERE parent_id = ? AND designation = 4", me());
        open(R.id.card_wallet_transfer);
        assertEquals(Math.min(15, count("wallet_transfer WHERE from_id = ?", me())), rows().size());
        Map<String, Object> sub = backend.one("SELECT * FROM member WHERE parent_id = ? AND designation = 4", me());
        pickDate(R.id.edtFromDate, -7);
        type(R.id.edtReciverID, (String) sub.get("username"));
        type(R.id.edtReceiverName, (String) sub.get("full_name"));
        search();
        List<String> rows = rows();
        assertEquals(count("wallet_transfer WHERE from_id = ? AND to_id = ? AND DATE(created_on) >= ?", me(), sub.get("id"), today(-7)), rows.size());
        // The first column of a transfer row is the receiver's full name.
        assertTrue(rows.get(0).startsWith(sub.get("full_name") + "|"));
        assertEquals(sub.get("username"), text(details(0), R.id.txtUname));
    }

    @Test
    public void topUpReportListsTheTreesTopUpsAndFiltersByMobile() throws Exception {
        open(R.id.card_top_up_report);
        // Before filtering, the list includes the 734000333 top-up at 200.0, shown as Reversed.
        assertTrue(rows().contains("734000333|200.0|Reversed"));
        type(R.id.edtContactNo, "734000111");
        search();
        // Filtering by mobile number leaves exactly the one top-up for 734000111, with the app's
        // successful status.
        assertEquals(List.of("734000111|100.0|" + AppUtils.successfulStatus), rows());
        Dialog dialog = details(0);
        // The top-up's transaction is found through recharge.txn_id; its id and balance should
        // appear in the dialog as the transaction id and closing balance.
        Map<String, Object> txn = backend.one("SELECT t.* FROM recharge c JOIN txn t ON t.id = c.txn_id WHERE c.mobile_number = '734000111'");
        assertEquals(String.valueOf(txn.get("id")), text(dialog, R.id.txtTransactionId));
        assertEquals(String.valueOf(txn.get("balance")), text(dialog, R.id.txtClosingBalance));
    }

    @Test
    public void fundReceivedReportListsAndFiltersByAmountAndDate() throws Exception {
        open(R.id.card_wallet_received);
        assertEquals(Math.min(15, count("wallet_transfer WHERE to_id = ?", me())), rows().size());
        pickDate(R.id.edtFromDate, -5);
        type(R.id.edtAmount, "3000");
        search();
        List<String> rows = rows();
        assertEquals(count("wallet_transfer WHERE to_id = ? AND transfer_amt = 3000 AND DATE(created_on) >= ?", me(), today(-5)), rows.size());
        // The first column of a received-funds row is the amount.
        assertTrue(rows.get(0).startsWith("3000.0|"));
        assertEquals(backend.one("SELECT s.username FROM wallet_transfer w JOIN member s ON s.id = w.from_id WHERE w.to_id = ? AND w.transfer_amt = 3000",
                me()).get("username"), text(details(0), R.id.txtSenderUsername));
    }

    @Test
    public void logReportShowsTheLoginAndTheDetailsOfEachEntry() throws Exception {
        open(R.id.card_log_report);
        // Entries come newest first, with id as the tie-break, as the list is expected to be
        // ordered.
        List<Map<String, Object>> logs = backend.query("SELECT * FROM login_log WHERE member_id = ? ORDER BY last_login_datetime DESC, id DESC", me());
        List<String> rows = rows();
        assertEquals(Math.min(15, logs.size()), rows.size());
        // A log row has only its first column filled: "Logged in from" plus the IP address.
        assertEquals("Logged in from " + logs.get(0).get("ip_address") + "||", rows.get(0));
        Dialog dialog = details(1);
        assertEquals(logs.get(1).get("app_version"), text(dialog, R.id.txtAppVersion));
        assertEquals("Login", text(dialog, R.id.txtActivityType));

        // Searching without changing the filter keeps the default dates, so only today's entries
        // remain.
        search();
        assertEquals(count("login_log WHERE member_id = ? AND DATE(last_login_datetime) = ?", me(), today(0)), rows().size());
    }

    @Test
    public void walletRequestReportListsAndFiltersByStatus() throws Exception {
        open(R.id.card_wallet_request);
        assertEquals(Math.min(15, count("wallet_request WHERE member_id = ?", me())), rows().size());
        // Status position 1 is expected to match rows with status 0, shown as Pending.
        select(R.id.spnStatusWalletRequest, 1);
        search();
        List<String> rows = rows();
        assertEquals(count("wallet_request WHERE member_id = ? AND status = 0", me()), rows.size());
        assertTrue(rows.get(0).endsWith("|Pending"));
        Map<String, Object> pending = backend.one("SELECT * FROM wallet_request WHERE member_id = ? AND status = 0 ORDER BY created_on DESC", me());
        assertEquals(pending.get("reference_no"), text(details(0), R.id.txtReferenceNo));
    }

    // The user type and the date range both apply.
    @Test
    public void commissionReportListsAndCombinesItsFilters() throws Exception {
        open(R.id.card_commission_earned_reports);
        assertEquals(Math.min(15, count("commission WHERE member_id = ?", me())), rows().size());
        pickDate(R.id.edtFromDate, -7);
        // User type position 5 is expected to keep commissions whose recharge was made by a member
        // of designation 5; the count joins commission to recharge to that member.
        select(R.id.spnUserType, 5);
        search();
        List<String> rows = rows();
        assertEquals(count("commission c JOIN recharge r ON r.id = c.recharge_id JOIN member l ON l.id = r.member_id"
                + " WHERE c.member_id = ? AND l.designation = 5 AND DATE(c.created_on) >= ?", me(), today(-7)), rows.size());
        assertEquals("Retailer", text(details(0), R.id.txtUserType));
    }

    @Test
    public void bulkTransferReportListsAndFiltersByGroupAndAmount() throws Exception {
        open(R.id.card_bulk_transfer_reports);
        assertEquals(Math.min(15, count("bulk_transfer WHERE owner_id = ?", me())), rows().size());
        type(R.id.edtGroupName, "Weekly Payout");
        type(R.id.edtAmount, "100");
        search();
        // Group name "Weekly Payout" with amount 100 is expected to leave exactly that one
        // transfer, with a total of 200.0 and the app's complete status.
        assertEquals(List.of("Weekly Payout|200.0|" + AppUtils.completeStatus), rows());
        assertEquals("200.0", text(details(0), R.id.txtTotalAmount));
    }

    @Test
    public void reversedReportListsTheTreesReversedTopUpsAndFiltersByNameAndDate() throws Exception {
        open(R.id.card_reversed_transaction_reports);
        List<String> rows = rows();
        // The count spans three levels: the member, its children, and its children's children.
        assertEquals(count("recharge WHERE status = 4 AND member_id IN (SELECT id FROM member WHERE id = ? OR parent_id = ?"
                + " OR parent_id IN (SELECT id FROM member WHERE parent_id = ?))", me(), me(), me()), rows.size());
        assertTrue(rows.get(0).startsWith("200.0|"));
        assertEquals("Reversed", text(details(0), R.id.txtStatus));
        pickDate(R.id.edtFromDate, -7);
        // Together with the date range, the name narrows the list to the single 75.0 top-up.
        type(R.id.edtName, "Ravi Retailer");
        search();
        rows = rows();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("75.0|"));
    }

    @Test
    public void disputeOnATopUpReachesTheStandInAndItsReplyShows() throws Exception {
        open(R.id.card_top_up_report);
        type(R.id.edtContactNo, "734000333");
        search();
        // Opens the dispute dialog from the top-up's detail dialog.
        details(0).findViewById(R.id.txtRaiseDispute).performClick();
        Dialog dispute = ShadowDialog.getLatestDialog();
        ((EditText) dispute.findViewById(R.id.edtDisputeMsg)).setText("Not credited");
        dispute.findViewById(R.id.txtSubmit).performClick();
        Map<String, Object> recharge = backend.one("SELECT * FROM recharge WHERE mobile_number = '734000333'");
        waitForToast("Dispute raised for recharge " + recharge.get("id"));
        // The message typed must be stored on that recharge.
        assertEquals("Not credited", backend.one("SELECT dispute FROM recharge WHERE id = ?", recharge.get("id")).get("dispute"));
    }

    @Test
    public void emptyDisputeIsRefusedOnTheField() throws Exception {
        open(R.id.card_top_up_report);
        details(0).findViewById(R.id.txtRaiseDispute).performClick();
        Dialog dispute = ShadowDialog.getLatestDialog();
        // Submitting an empty message sets a field error and stores no dispute on any recharge.
        dispute.findViewById(R.id.txtSubmit).performClick();
        assertEquals(report.getString(R.string.invalid_msg), ((EditText) dispute.findViewById(R.id.edtDisputeMsg)).getError().toString());
        assertEquals(0, count("recharge WHERE dispute IS NOT NULL"));
    }

    @Test
    public void filterMatchingNothingShowsRecordNotFound() {
        open(R.id.card_transaction_reports);
        // No transaction has this amount, so the search returns nothing.
        type(R.id.edtAmount, "987654");
        search();
        assertEquals(report.getString(R.string.record_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().size());
    }

    @Test
    public void serverErrorOnASearchClosesTheProgressDialog() {
        open(R.id.card_transaction_reports);
        // The failure is set after the first page has loaded, so only the search request fails.
        backend.fail(ApiUrls.transactionReportUrl);
        search();
        assertFalse(report.progressDialog.isShowing());
    }

    /** One request per page: none while one is loading, none past a short (last) page. */
    @Test
    public void scrollingToTheEndLoadsTheNextPageWithTheSameFilter() throws Exception {
        // Adds 40 transactions with amounts 1 to 40. trans_type is 2 − i % 2, so odd i gives 1 and
        // even i gives 2, which adds 20 type-2 rows.
        backend.update("WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 40)"
                + " INSERT INTO txn (member_id, trans_type, amount, balance, description) SELECT ?, 2 - i % 2, i, 1000, 'Test ' || i FROM n", me());
        open(R.id.card_transaction_reports);
        select(R.id.spnTransactionType, 2);
        search();
        RecyclerView list = report.getView().findViewById(R.id.recy_reportList);
        // The first page of the type-2 filter is cut at 15.
        assertEquals(15, list.getAdapter().getItemCount());
        row(14);
        // Scrolling to row 14 puts the last row on screen; the scroll callback is then called
        // directly to ask for the next page.
        report.onScrollChange(list, 0, 0, 0, 0);
        waitFor("next page", () -> !report.progressDialog.isShowing() && list.getAdapter().getItemCount() > 15);
        settle();
        List<String> rows = rows();
        // After paging, the list holds every type-2 row dated today, so the second page used the
        // same filter.
        assertEquals(count("txn WHERE member_id = ? AND trans_type = 2 AND DATE(trans_date_time) = ?", me(), today(0)), rows.size());
        for (String row : rows) {
            assertTrue(row, row.endsWith("|Debit"));
        }
        // The second page was short, so a further scroll must not show the progress dialog.
        report.onScrollChange(list, 0, 0, 0, 0);
        assertFalse(report.progressDialog.isShowing());
    }

    @Test
    public void datePickersKeepTheFromDateNotAfterTheToDate() {
        open(R.id.card_transaction_reports);
        // The from-date starts at today.
        assertEquals(today(0), ((EditText) report.getView().findViewById(R.id.edtFromDate)).getText().toString());
        // A from-date in the future is refused and the field keeps today.
        pickDate(R.id.edtFromDate, 1);
        assertEquals(report.getString(R.string.date_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals(today(0), ((EditText) report.getView().findViewById(R.id.edtFromDate)).getText().toString());
        pickDate(R.id.edtFromDate, -3);
        // A to-date four days back, earlier than the from-date three days back, is refused and the
        // field keeps today; one day back is then accepted.
        pickDate(R.id.edtToDate, -4);
        assertEquals(today(0), ((EditText) report.getView().findViewById(R.id.edtToDate)).getText().toString());
        pickDate(R.id.edtToDate, -1);
        assertEquals(today(-1), ((EditText) report.getView().findViewById(R.id.edtToDate)).getText().toString());
    }
}
