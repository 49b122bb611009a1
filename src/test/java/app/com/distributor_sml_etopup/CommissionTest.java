/*
 * Robolectric tests of the commission screen. Each test changes backend rows, logs in through
 * openCommission, picks a page with tab(), drives its fields, spinners and buttons, then checks
 * both the shown text and the rows stored afterwards. The helpers find widgets by id, with field()
 * resolving ids from names at run time. They read list rows by binding fresh view holders and read
 * single values with one-column SQL queries. openCommission must run before tab() or any page
 * lookup, since it sets main and commission. Commission values from the database go through
 * number(), so they compare with the app's text.
 */
package app.com.distributor_sml_etopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.com.distributor_sml_etopup.model.DropdownItem;
import app.com.distributor_sml_etopup.network.ApiUrls;

@RunWith(RobolectricTestRunner.class)
public class CommissionTest extends AppTestCase {

    /**
     * Set by openCommission; null until a test calls it, and reset each time a test calls it
     * again.
     */
    private MainActivity main;
    private CommissionFragment commission;

    /**
     * Logs in, waits for the available operators, and taps the commission icon. The rights flag
     * is the dashboard reply's (index 20, from member.commission_rights); it is set here too, from the same row,
     * so the tabs do not depend on whether the dashboard reply has come yet.
     */
    private void openCommission(boolean rights) throws Exception {
        // The flag is stored as 1 or 0 before login, so any dashboard reply read after login
        // carries the same value.
        backend.update("UPDATE member SET commission_rights = ? WHERE username = ?", rights ? 1 : 0, USER);
        main = login();
        SessionManager session = new SessionManager(main);
        // Polls the session until login has stored the operator list; the rights flag and the icon
        // tap come only after that.
        waitFor("available operators", () -> session.getOperatorsAvailable() != null);
        session.setCommissionRights(rights);
        click(main.getWindow().getDecorView(), R.id.img_commission);
        // Returns the commission fragment once the activity shows it; its tabs are read from this
        // fragment's view.
        commission = shown(main, CommissionFragment.class);
    }

    /** Selects a tab and returns its page. */
    private <T extends Fragment> T tab(int position, Class<T> type) {
        ((ViewPager) commission.getView().findViewById(R.id.viewPager)).setCurrentItem(position, false);
        // Generic arrays cannot be created, so a one-slot Fragment array cast to T[] holds the
        // result. The lambda below can capture it because the array reference is effectively
        // final.
        T[] found = (T[]) new Fragment[1];
        waitFor(type.getSimpleName(), () -> {
            // ViewPager pages live in the child fragment manager; a page not yet created has no
            // view and is skipped. If several match, the last one found wins.
            for (Fragment f : commission.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = type.cast(f);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static EditText field(Fragment f, String name) {
        // getIdentifier returns 0 for a name with no such id, which matches no view, so callers
        // get null for a misspelt name.
        return f.getView().findViewById(f.getResources().getIdentifier(name, "id", f.getContext().getPackageName()));
    }

    private static List<String> names(Spinner spinner) {
        List<String> names = new ArrayList<>();
        // A spinner with no adapter yet yields an empty list instead of failing, so waits can poll
        // this until the reply fills it.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            names.add(((DropdownItem) spinner.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static void select(Spinner spinner, String name) {
        // Selecting by the shown name keeps tests independent of the order in which slabs arrive.
        spinner.setSelection(names(spinner).indexOf(name));
    }

    private Object value(String sql, Object... args) throws Exception {
        Map<String, Object> row = backend.one(sql, args);
        // Callers select one column, so the first value of the first row is the answer; no row
        // gives null.
        return row == null ? null : row.values().iterator().next();
    }

    private int count(String sql, Object... args) throws Exception {
        // Counts go through Number because the driver may hand back an Integer or a Long.
        return ((Number) value(sql, args)).intValue();
    }

    /** The rows a commission list shows: "operator commission". */
    private static List<String> rows(Fragment f, int listId) {
        RecyclerView list = f.getView().findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Each position is bound into a new holder instead of reading laid-out children, so
            // rows off screen are read too and no layout pass is needed.
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(h, i);
            rows.add(((TextView) h.itemView.findViewById(R.id.txtOperatorName)).getText() + " "
                    + ((TextView) h.itemView.findViewById(R.id.txtCommission)).getText());
        }
        return rows;
    }

    /** A commission as the app shows it before the "%": 4.0 → "4". */
    private static String number(Object value) {
        // Going through String keeps 1.5 as "1.5". stripTrailingZeros turns 10.0 into 1E+1, and
        // toPlainString writes that back as "10".
        return new java.math.BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }

    private String defaultName(int userType) throws Exception {
        // Returns null when the user has no default for that type; the tests use type 4 for the
        // sub-distributor spinner and 5 for the retailer spinner.
        return (String) value("SELECT s.name FROM default_slab d JOIN slab s ON s.id = d.slab_id JOIN member m ON m.id = d.owner_id "
                + "WHERE m.username = ? AND d.user_type = ?", USER, userType);
    }

    @Test
    public void commissionIconOpensFiveSlabTabsWithRights() throws Exception {
        openCommission(true);
        TabLayout tabs = commission.getView().findViewById(R.id.tabLayout);
        // Tab order, as the tests use it: 0 create, 1 assign, 2 my commission, 3 slab manager, 4
        // default slab.
        assertEquals(5, tabs.getTabCount());
        assertEquals(main.getString(R.string.create_slab), tabs.getTabAt(0).getText().toString());
        assertEquals(main.getString(R.string.default_slab), tabs.getTabAt(4).getText().toString());
        // Reaching the last page proves its view is built, not only its tab title.
        tab(4, DefaultSlabFragment.class);
    }

    @Test
    public void withoutCommissionRightsOnlyMyCommissionShows() throws Exception {
        openCommission(false);
        TabLayout tabs = commission.getView().findViewById(R.id.tabLayout);
        // Without rights the single tab is my commission, at position 0.
        assertEquals(1, tabs.getTabCount());
        assertEquals(main.getString(R.string.my_commission), tabs.getTabAt(0).getText().toString());
        tab(0, MyCommissionFragment.class);
    }

    // The own commission shown is the first part of the Mega-Slab reply, not the downline defaults after it.
    @Test
    public void createSlabStoresSlabThatSlabManagerLists() throws Exception {
        openCommission(true);
        CreateSlabFragment create = tab(0, CreateSlabFragment.class);
        // The own commission field fills only after the reply lands, so it is polled before being
        // compared.
        waitFor("own commission", () -> field(create, "edtOperator1MyCommn").length() > 0);
        Object own = value("SELECT sc.commission FROM slab_commission sc JOIN member m ON m.slab_id = sc.slab_id "
                + "WHERE m.username = ? AND sc.operator_id = 1", USER);
        // The database value is formatted as the app shows it, for example 4.0 becomes "4%".
        assertEquals(number(own) + "%", field(create, "edtOperator1MyCommn").getText().toString());
        type(create.getView(), R.id.edtSlabName, "Gold");
        field(create, "edtOperator1Commn").setText("1.5");
        click(create.getView(), R.id.cardCreate);
        // The success toast names the slab typed above.
        waitForToast("Slab Gold created successfully");
        assertEquals(1.5, value("SELECT sc.commission FROM slab s JOIN slab_commission sc ON sc.slab_id = s.id "
                + "WHERE s.name = 'Gold' AND sc.operator_id = 1"));
        SlabManagerFragment manager = tab(3, SlabManagerFragment.class);
        Spinner spinner = manager.getView().findViewById(R.id.spnSlabsList);
        // Polls because the slab manager loads its spinner by its own request after the tab
        // change.
        waitFor("slab list", () -> names(spinner).contains("Gold"));
    }

    @Test
    public void createSlabFlagsNameAndCommissionsOutOfRangeAndShowsServerRefusal() throws Exception {
        openCommission(true);
        CreateSlabFragment create = tab(0, CreateSlabFragment.class);
        waitFor("own commission", () -> field(create, "edtOperator2MyCommn").length() > 0);
        // Taken first so the refused attempts below can be shown to add no slab.
        int slabs = count("SELECT COUNT(*) FROM slab");
        click(create.getView(), R.id.cardCreate);
        // An empty name is flagged on the page before any request.
        assertNotNull(((EditText) create.getView().findViewById(R.id.edtSlabName)).getError());

        type(create.getView(), R.id.edtSlabName, "Too much");
        // 99 and -1 fall outside the range, and "." is no number; each is flagged, while the
        // untouched operator 3 field is not.
        field(create, "edtOperator1Commn").setText("99");
        field(create, "edtOperator2Commn").setText("-1");
        field(create, "edtOperator4Commn").setText(".");
        click(create.getView(), R.id.cardCreate);
        assertNotNull(field(create, "edtOperator1Commn").getError());
        assertNotNull(field(create, "edtOperator2Commn").getError());
        assertNull(field(create, "edtOperator3Commn").getError());
        assertNotNull(field(create, "edtOperator4Commn").getError());
        // Clears the last non-numeric value so that only the server check is left for the next
        // step.
        field(create, "edtOperator4Commn").setText("0");

        // The server checks again against the own commission it holds now.
        backend.update("UPDATE slab_commission SET commission = 0.5 WHERE operator_id = 1 AND slab_id = "
                + "(SELECT slab_id FROM member WHERE username = ?)", USER);
        // The page still holds the own commission it loaded earlier, so 1 passes the page's check;
        // the server now holds 0.5 for operator 1 and refuses with a range of 0 to 0.5%.
        field(create, "edtOperator1Commn").setText("1");
        field(create, "edtOperator2Commn").setText("0");
        click(create.getView(), R.id.cardCreate);
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("must be between 0 and 0.5%"));
        // The refusal stored nothing.
        assertEquals(slabs, count("SELECT COUNT(*) FROM slab"));

        // With the create request failing, the test asks only that the progress dialog closes.
        backend.fail(ApiUrls.CREATE_SLAB);
        click(create.getView(), R.id.cardCreate);
        waitFor("progress closed", () -> !create.progressDialog.isShowing());
    }

    @Test
    public void assignSlabStoresChosenSlabForDirectMember() throws Exception {
        openCommission(true);
        AssignSlabFragment assign = tab(1, AssignSlabFragment.class);
        RecyclerView list = assign.getView().findViewById(R.id.recy_direct_members);
        // Direct members are the rows whose parent is the logged-in user.
        int direct = count("SELECT COUNT(*) FROM member m JOIN member p ON m.parent_id = p.id WHERE p.username = ?", USER);
        waitFor("direct members", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == direct);
        // The list's first row is expected to be the direct member with the lowest id.
        Map<String, Object> first = backend.one("SELECT m.id, m.full_name FROM member m JOIN member p ON m.parent_id = p.id "
                + "WHERE p.username = ? ORDER BY m.id", USER);
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, 0);
        // Tapping a row opens the assign dialog, which shows that member's id.
        h.itemView.findViewById(R.id.cardMainLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(first.get("id")), ((TextView) dialog.findViewById(R.id.txtUserID)).getText().toString());
        select(dialog.findViewById(R.id.spnSlabsList), "Retailer Standard");
        dialog.findViewById(R.id.relAssign).performClick();
        waitForToast("Slab assigned to " + first.get("full_name"));
        // The member's slab_id now points at the slab chosen in the dialog.
        assertEquals(value("SELECT id FROM slab WHERE name = 'Retailer Standard'"),
                value("SELECT slab_id FROM member WHERE id = ?", first.get("id")));
    }

    @Test
    public void myCommissionSplitsOwnSubAndRetailerListsOfAvailableOperators() throws Exception {
        // Operator 5 is switched off for the user, so the own list shows the other 4 operators.
        backend.update("UPDATE member_operator SET status = 0 WHERE operator_id = 5 AND member_id = (SELECT id FROM member WHERE username = ?)", USER);
        openCommission(true);
        MyCommissionFragment mine = tab(2, MyCommissionFragment.class);
        // Waits on the retailer list, then reads all three lists.
        waitFor("retailer list", () -> !rows(mine, R.id.recy_retailer_commission).isEmpty());
        List<String> own = rows(mine, R.id.recy_my_commission);
        assertEquals(4, own.size());
        assertEquals(backend.one("SELECT name FROM operator WHERE id = 1").get("name") + " "
                + number(value("SELECT sc.commission FROM slab_commission sc JOIN member m ON m.slab_id = sc.slab_id "
                + "WHERE m.username = ? AND sc.operator_id = 1", USER)) + "%", own.get(0));
        // The first sub-distributor and retailer rows end with the default slabs' percentages, 4%
        // and 3%.
        assertTrue(rows(mine, R.id.recy_sub_commission).get(0).endsWith(" 4%"));
        assertTrue(rows(mine, R.id.recy_retailer_commission).get(0).endsWith(" 3%"));
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.txtSub).getVisibility());
    }

    @Test
    public void myCommissionShowsOwnListOnlyWithoutDefaultsAndNoSlabTextWithoutSlab() throws Exception {
        // With the type 5 defaults gone, the test expects all 5 operators in the own list, no
        // sub-distributor rows and a hidden heading.
        backend.update("DELETE FROM default_slab WHERE user_type = 5");
        openCommission(true);
        MyCommissionFragment mine = tab(2, MyCommissionFragment.class);
        waitFor("own list", () -> rows(mine, R.id.recy_my_commission).size() == 5);
        assertTrue(rows(mine, R.id.recy_sub_commission).isEmpty());
        assertEquals(View.GONE, mine.getView().findViewById(R.id.txtSub).getVisibility());

        // A member with no slab sees the no-slab text; openCommission logs in again for this part.
        backend.update("UPDATE member SET slab_id = NULL WHERE username = ?", USER);
        openCommission(false);
        MyCommissionFragment none = tab(0, MyCommissionFragment.class);
        waitFor("no-slab text", () -> none.getView().findViewById(R.id.tvNoslab).getVisibility() == View.VISIBLE);

        // With the per-operator request failing, the page must still close its progress dialog.
        backend.fail(ApiUrls.GET_COMMISSION_PER_OPERATOR);
        openCommission(false);
        MyCommissionFragment failed = tab(0, MyCommissionFragment.class);
        waitFor("progress closed", () -> !failed.progressDialog.isShowing());
    }

    @Test
    public void slabManagerStoresChangedOperatorCommission() throws Exception {
        openCommission(true);
        SlabManagerFragment manager = tab(3, SlabManagerFragment.class);
        Spinner spinner = manager.getView().findViewById(R.id.spnSlabsList);
        waitFor("slab list", () -> names(spinner).contains("Retailer Standard"));
        select(spinner, "Retailer Standard");
        Object slabId = value("SELECT id FROM slab WHERE name = 'Retailer Standard'");
        // The field shows the stored value with a percent sign, for example "2.5%".
        String shown = number(value("SELECT commission FROM slab_commission WHERE slab_id = ? AND operator_id = 2", slabId)) + "%";
        waitFor("details", () -> field(manager, "edtOperator2Commn").getText().toString().equals(shown));
        // The percent sign typed here is accepted, and 0.75 is stored.
        field(manager, "edtOperator2Commn").setText("0.75%");
        click(manager.getView(), R.id.imgOperatorCommn2);
        waitForToast("Commission updated successfully");
        assertEquals(0.75, value("SELECT commission FROM slab_commission WHERE slab_id = ? AND operator_id = 2", slabId));

        // 50 is refused with a message starting "Commission for", and the stored 0.75 stays.
        field(manager, "edtOperator2Commn").setText("50");
        click(manager.getView(), R.id.imgOperatorCommn2);
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast().startsWith("Commission for"));
        assertEquals(0.75, value("SELECT commission FROM slab_commission WHERE slab_id = ? AND operator_id = 2", slabId));

        // The update request fails; only the closed progress dialog is checked.
        backend.fail(ApiUrls.UPDATE_SLAB_URL);
        click(manager.getView(), R.id.imgOperatorCommn2);
        waitFor("progress closed", () -> !manager.progressDialog.isShowing());
    }

    @Test
    public void slabManagerShowsOnlyTheChosenSlabsOperators() throws Exception {
        // The test expects slab 3 to be Retailer Standard: operator 4's row hides when that slab
        // is chosen and shows again for the other slab.
        backend.update("DELETE FROM slab_commission WHERE slab_id = 3 AND operator_id = 4");
        openCommission(true);
        SlabManagerFragment manager = tab(3, SlabManagerFragment.class);
        Spinner spinner = manager.getView().findViewById(R.id.spnSlabsList);
        View row4 = manager.getView().findViewById(R.id.llOp4);
        // Before any choice the spinner's first slab shows 3.5% for operator 2; Retailer Standard
        // shows 2.5%.
        waitFor("first slab", () -> field(manager, "edtOperator2Commn").getText().toString().equals("3.5%"));
        select(spinner, "Retailer Standard");
        waitFor("second slab", () -> field(manager, "edtOperator2Commn").getText().toString().equals("2.5%"));
        assertEquals(View.GONE, row4.getVisibility());
        select(spinner, "Sub-distributor Standard");
        waitFor("first slab again", () -> field(manager, "edtOperator2Commn").getText().toString().equals("3.5%"));
        assertEquals(View.VISIBLE, row4.getVisibility());
    }

    @Test
    public void slabManagerWithNoAvailableOperatorShowsDeactivatedMessage() throws Exception {
        // All of the user's operators are switched off, so the fields are disabled and a save tap
        // only toasts.
        backend.update("UPDATE member_operator SET status = 0 WHERE member_id = (SELECT id FROM member WHERE username = ?)", USER);
        openCommission(true);
        SlabManagerFragment manager = tab(3, SlabManagerFragment.class);
        Spinner spinner = manager.getView().findViewById(R.id.spnSlabsList);
        waitFor("slab list", () -> !names(spinner).isEmpty());
        assertFalse(field(manager, "edtOperator1Commn").isEnabled());
        click(manager.getView(), R.id.imgOperatorCommn1);
        waitForToast(main.getString(R.string.operator_deactivated));
    }

    @Test
    public void defaultSlabsShowCurrentAndSaveEach() throws Exception {
        openCommission(true);
        DefaultSlabFragment defaults = tab(4, DefaultSlabFragment.class);
        Spinner sub = defaults.getView().findViewById(R.id.spnSubDistSlabList);
        Spinner retailer = defaults.getView().findViewById(R.id.spnRetailerSlabList);
        // Waits on the retailer spinner, then reads both selections.
        waitFor("slab lists", () -> !names(retailer).isEmpty());
        String subName = defaultName(4);
        String retailerName = defaultName(5);
        assertEquals(subName, ((DropdownItem) sub.getSelectedItem()).getName());
        assertEquals(retailerName, ((DropdownItem) retailer.getSelectedItem()).getName());

        // The two defaults are swapped: the sub-distributor default takes the retailer's slab,
        // then the retailer default takes the old sub-distributor slab.
        select(sub, retailerName);
        click(defaults.getView(), R.id.imgSetSlabSubDist);
        waitForToast("Default slab saved successfully");
        assertEquals(retailerName, defaultName(4));
        select(retailer, subName);
        click(defaults.getView(), R.id.imgSetSlabRetailer);
        // Polls the stored default instead of a toast; the query's checked exception is rethrown
        // as an AssertionError because the wait's lambda cannot throw it.
        waitFor("retailer default", () -> {
            try {
                return subName.equals(defaultName(5));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void defaultSlabsWithNoSlabsShowNoSlabsMessage() throws Exception {
        // With no defaults and no slabs of the user, the dropdown reply is empty.
        backend.update("DELETE FROM default_slab");
        backend.update("DELETE FROM slab WHERE owner_id = (SELECT id FROM member WHERE username = ?)", USER);
        openCommission(true);
        DefaultSlabFragment defaults = tab(4, DefaultSlabFragment.class);
        // slabItems turns non-null once the dropdown reply is handled, even when it holds no
        // slabs.
        waitFor("dropdown reply", () -> defaults.slabItems != null);
        click(defaults.getView(), R.id.imgSetSlabRetailer);
        waitForToast(main.getString(R.string.no_slabs));
    }

    @Test
    public void defaultSlabsAfterFailedDropdownCloseProgressAndShowNoSlabs() throws Exception {
        backend.fail(ApiUrls.SLAB_DROPDOWN_URL);
        openCommission(true);
        DefaultSlabFragment defaults = tab(4, DefaultSlabFragment.class);
        // The dialog must have been shown and then closed, so a progress dialog that never
        // appeared does not pass.
        waitFor("dropdown failure", () -> ShadowDialog.getShownDialogs().contains(defaults.progressDialog)
                && !defaults.progressDialog.isShowing());
        click(defaults.getView(), R.id.imgSetSlabRetailer);
        waitForToast(main.getString(R.string.no_slabs));
    }
}
