package app.com.distributor_sml_etopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
    private SingleReportFragment report;

    /** Logs in, opens the Reports tab (tapped twice, see AppTestCase) and one report card; waits for its first page. */
    private void open(int card) {
        MainActivity main = login();
        View tab = main.findViewById(R.id.lay_bottom_2);
        tab.performClick();
        tab.performClick();
        click(shown(main, ReportsFragment.class).getView(), card);
        report = shown(main, SingleReportFragment.class);
        waitFor("report", () -> !report.progressDialog.isShowing());
    }

    /** The list's rows as "first|second|third". */
    private List<String> rows() {
        RecyclerView list = report.getView().findViewById(R.id.recy_reportList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            View row = row(i);
            rows.add(text(row, R.id.txtFirst) + "|" + text(row, R.id.txtSecond) + "|" + text(row, R.id.txtThird));
        }
        return rows;
    }

    private View row(int position) {
        RecyclerView list = report.getView().findViewById(R.id.recy_reportList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps a row and returns the detail dialog it opens. */
    private Dialog details(int position) {
        row(position).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Object root, int id) {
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
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the filter sheet's search and waits for the reply. */
    private void search() {
        click(report.getView(), R.id.fabFilter);
        click(report.getView(), R.id.cardFilterSearch);
        waitFor("filtered report", () -> !report.progressDialog.isShowing());
    }

    private long count(String sql, Object... args) throws Exception {
        return ((Number) backend.one("SELECT COUNT(*) AS n FROM " + sql, args).get("n")).longValue();
    }

    private static String today(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private Object me() throws Exception {
        return backend.one("SELECT id FROM member WHERE username = ?", USER).get("id");
    }

    // J12
    @Test
    public void transactionReportListsOpensDetailsAndFiltersByType() throws Exception {
        open(R.id.card_transaction_reports);
        Map<String, Object> newest = backend.one("SELECT * FROM txn WHERE member_id = ? ORDER BY trans_date_time DESC, id DESC", me());
        List<String> rows = rows();
        assertEquals(Math.min(15, count("txn WHERE member_id = ?", me())), rows.size());
        assertTrue(rows.get(0).startsWith(newest.get("id") + "|" + newest.get("amount")));
        assertEquals(newest.get("description"), text(details(0), R.id.txtDesc));

        pickDate(R.id.edtFromDate, -7);
        select(R.id.spnTransactionType, 1);
        search();
        rows = rows();
        assertEquals(count("txn WHERE member_id = ? AND trans_type = 1 AND DATE(trans_date_time) >= ?", me(), today(-7)), rows.size());
        assertTrue(rows.size() >= 2);
        for (String row : rows) {
            assertTrue(row, row.endsWith("|Credit"));
        }
    }
}
