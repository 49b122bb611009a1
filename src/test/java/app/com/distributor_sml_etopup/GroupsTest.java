/*
 * Robolectric tests of the groups tab, the group members page and the member manager. Each test
 * writes rows with the group, id and me helpers, then logs in through loginWithRights, which also
 * sets the bulk transfer and auth flags in the session. It then taps into a page, drives rows and
 * dialogs, and checks toasts, widget text and stored rows. Rows are read through row(), which lays
 * the list out at a fixed 480 by 800 size when a position has no holder yet. find() scans rows for
 * a given text. Failure cases make one URL fail and check that the progress dialog closes.
 */
package app.com.distributor_sml_etopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.com.distributor_sml_etopup.network.ApiUrls;

/** Groups and the member manager. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTestCase {

    // ---- groups tab

    @Test
    public void groupsTabListsGroupsAndCreatesOne() throws Exception {
        // Added before counting, so groupCount includes this group.
        group("Shops", "ret01");
        int groupCount = groups();
        MainActivity main = loginWithRights();
        // a balance reply that is no number does not stop the tab
        backend.update("UPDATE member SET balance = 'n/a' WHERE id = ?", me());
        GroupsFragment groups = openGroups(main);
        RecyclerView list = groups.getView().findViewById(R.id.recy_gropsCardList);
        // Polls until the adapter holds every group of the user.
        waitFor("groups", () -> count(list) == groupCount);
        // groupRow throws when the name is not listed, so this line asserts the group is shown.
        groupRow(list, "Shops");

        click(groups.getView(), R.id.txt_create_grp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txtCreateGroup).performClick();
        // An empty name is refused in the dialog with this error and no request.
        assertEquals(string(R.string.set_correct_group_name), ((EditText) dialog.findViewById(R.id.edtGroupName)).getError());

        ((EditText) dialog.findViewById(R.id.edtGroupName)).setText("Dealers");
        dialog.findViewById(R.id.txtCreateGroup).performClick();
        waitForToast("Group Dealers created successfully");
        waitFor("new group listed", () -> count(list) == groupCount + 1);
        // The new group is appended, at position groupCount.
        assertEquals("Dealers", text(row(list, groupCount), R.id.txt_group_title));
        // The group's owner is the logged-in member.
        assertEquals(me(), backend.one("SELECT owner_id FROM grp WHERE group_name = 'Dealers'").get("owner_id"));

        click(groups.getView(), R.id.txt_create_grp);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtGroupName)).setText("shops");
        dialog.findViewById(R.id.txtCreateGroup).performClick();
        waitForToast("Group shops already exists");
        assertEquals(groupCount + 1, groups());

        // a server error lets go of the progress dialog
        waitFor("groups reloaded", () -> !groups.progressDialog.isShowing());
        backend.fail(ApiUrls.CREATE_GROUP_URL);
        click(groups.getView(), R.id.txt_create_grp);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtGroupName)).setText("Depot");
        dialog.findViewById(R.id.txtCreateGroup).performClick();
        // The progress dialog shows as soon as the request starts, before any reply.
        assertTrue(groups.progressDialog.isShowing());
        waitFor("progress dialog gone", () -> !groups.progressDialog.isShowing());
    }

    @Test
    public void groupsTabNeedsBulkTransferRights() throws Exception {
        // Without bulk transfer rights the groups tab only toasts and Home stays shown.
        backend.update("UPDATE member SET bulk_transfer_rights = 0 WHERE username = ?", USER);
        MainActivity main = login();
        tap(main, R.id.lay_bottom_1);
        assertEquals(string(R.string.no_permission_available_msg), ShadowToast.getTextOfLatestToast());
        shown(main, HomeFragment.class);
    }

    // ---- bulk transfer

    @Test
    public void bulkTransferSplitsTheAmountAmongTheMembers() throws Exception {
        long group = group("Shops", "ret01", "sub01");
        // Balances are read before the transfer, to check each change afterwards.
        double mine = balance(USER), ret = balance("ret01"), sub = balance("sub01");
        int groupCount = groups();
        GroupsFragment groups = openGroups(loginWithRights());
        RecyclerView list = groups.getView().findViewById(R.id.recy_gropsCardList);
        // totalBalance is a static field, compared exactly with the stored balance.
        waitFor("groups and balance", () -> count(list) == groupCount && GroupsFragment.totalBalance == mine);

        groupRow(list, "Shops").findViewById(R.id.imgBulkTransfer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Members count: 2", text(dialog, R.id.txt_member_count));
        EditText amount = dialog.findViewById(R.id.edt_amount);
        dialog.findViewById(R.id.txtTransfer).performClick();
        assertEquals(string(R.string.invalid_amount), amount.getError());
        // One more than the balance is refused on the page; "." is refused as no amount.
        amount.setText(String.valueOf(mine + 1));
        dialog.findViewById(R.id.txtTransfer).performClick();
        assertEquals(string(R.string.insufficient_balace), amount.getError());
        amount.setText(".");
        dialog.findViewById(R.id.txtTransfer).performClick();
        assertEquals(string(R.string.invalid_amount), amount.getError());

        // 101 over 2 members is 50.50 each; the toast writes amounts with two decimals.
        amount.setText("101");
        dialog.findViewById(R.id.txtTransfer).performClick();
        waitForToast("101.00 transferred to 2 members of Shops (50.50 each)");
        // the plain record (user, group, amount, device, designation) stays out of the log
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(group + ", 101.0")));
        // The balance text is a plain double string, so a balance of 500.0 would show "399.0".
        waitFor("balance reloaded", () -> String.valueOf(mine - 101).equals(text(groups.getView(), R.id.txtBalance)));
        assertEquals(ret + 50.5, balance("ret01"), 0.001);
        assertEquals(sub + 50.5, balance("sub01"), 0.001);
        Map<String, Object> bulk = backend.one("SELECT * FROM bulk_transfer WHERE group_id = ?", group);
        // The bulk row keeps the share per member, the member count and the total.
        assertEquals(50.5, bulk.get("transfer_amt"));
        assertEquals(2, bulk.get("member_count"));
        assertEquals(101.0, bulk.get("amount_transferred"));
    }

    @Test
    public void bulkTransferRefusesEmptyGroupsAndAmountsAboveTheBalance() throws Exception {
        // A group with no members only toasts when its transfer icon is tapped.
        group("Empty");
        group("Shops", "ret01");
        double mine = balance(USER);
        int groupCount = groups();
        GroupsFragment groups = openGroups(loginWithRights());
        RecyclerView list = groups.getView().findViewById(R.id.recy_gropsCardList);
        waitFor("groups and balance", () -> count(list) == groupCount && GroupsFragment.totalBalance == mine);

        groupRow(list, "Empty").findViewById(R.id.imgBulkTransfer).performClick();
        assertEquals(string(R.string.pls_add_members_to_group), ShadowToast.getTextOfLatestToast());

        // the balance moved on after the dialog took its limit: the stand-in refuses
        backend.update("UPDATE member SET balance = 10 WHERE id = ?", me());
        // The dialog's limit came from the old balance, so 100 passes the page's check; the
        // refusal, the unchanged balance and the missing bulk row show that the server's check
        // stops it.
        groupRow(list, "Shops").findViewById(R.id.imgBulkTransfer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_amount)).setText("100");
        dialog.findViewById(R.id.txtTransfer).performClick();
        waitForToast("Insufficient balance");
        assertEquals(10.0, balance(USER), 0.001);
        assertNull(backend.one("SELECT * FROM bulk_transfer b JOIN grp g ON g.id = b.group_id WHERE g.group_name = 'Shops'"));
    }

    // ---- group members

    @Test
    public void groupMembersSearchByNameAddAndRemove() throws Exception {
        // ret01 is made inactive; it can still be found and added, and shows in the accent colour.
        backend.update("UPDATE member SET status = 0 WHERE username = 'ret01'");
        long group = group("Shops", "sub01");
        RecyclerView list = openMembers("Shops");
        waitFor("members", () -> count(list) == 1);
        assertEquals(name("sub01"), text(row(list, 0), R.id.txt_member_name));
        // Members already in the group offer Remove; found members outside it offer Add.
        assertEquals(string(R.string.remove), text(row(list, 0), R.id.txtAddRemove));

        // Spinner position 0 searches by name; position 1, used in the next test, searches by user
        // id.
        search(list, 0, name("ret01"));
        waitFor("search", () -> count(list) == 1 && name("ret01").equals(text(row(list, 0), R.id.txt_member_name)));
        assertEquals(string(R.string.add), text(row(list, 0), R.id.txtAddRemove));
        row(list, 0).findViewById(R.id.relAddRemove).performClick();
        // After the add the list shows the group's members again, now 2.
        waitFor("member added", () -> count(list) == 2);
        assertEquals(2, count("SELECT COUNT(*) AS n FROM grp_member WHERE group_id = ?", group));

        // The two rows come in no fixed order, so sub01's row is found by its name.
        View subRow = name("sub01").equals(text(row(list, 0), R.id.txt_member_name)) ? row(list, 0) : row(list, 1);
        // inactive ret01 shows in the accent colour; its row's holder reused for sub01 does not
        View retRow = subRow == row(list, 0) ? row(list, 1) : row(list, 0);
        TextView retName = retRow.findViewById(R.id.txt_member_name);
        assertEquals(color(R.color.colorAccent), retName.getCurrentTextColor());
        // Rebinding ret01's holder at sub01's position resets the colour to black, so the adapter
        // sets the colour for active members too.
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(retRow), list.getChildAdapterPosition(subRow));
        assertEquals(color(R.color.black), retName.getCurrentTextColor());
        subRow.findViewById(R.id.relAddRemove).performClick();
        waitFor("member removed", () -> count(list) == 1);
        // Only ret01 remains in the group.
        assertEquals(id("ret01"), backend.one("SELECT member_id FROM grp_member WHERE group_id = ?", group).get("member_id"));
    }

    @Test
    public void groupMembersSearchByUserIdAndMisses() throws Exception {
        group("Shops", "ret01");
        RecyclerView list = openMembers("Shops");
        waitFor("members", () -> count(list) == 1);
        View page = (View) list.getParent();
        click(page, R.id.btnSearch);
        // An empty search field gets an error, without a request.
        assertEquals(string(R.string.empty_search), ((TextView) page.findViewById(R.id.edtSearch)).getError());

        search(list, 1, "ret02");
        waitFor("search", () -> count(list) == 1 && name("ret02").equals(text(row(list, 0), R.id.txt_member_name)));
        assertEquals(string(R.string.add), text(row(list, 0), R.id.txtAddRemove));

        search(list, 1, "nobody");
        waitForToast(string(R.string.invalid_name_or_member_does_not_exists));
        // A miss toasts and empties the list.
        assertEquals(0, count(list));

        // a server error lets go of the progress dialog
        backend.fail(ApiUrls.GET_MEMBER_LIST_URL);
        search(list, 1, "ret02");
        // The latest dialog here is the progress dialog of the failed search.
        waitFor("progress dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- member manager

    @Test
    public void memberManagerLoadsTheNextPageAtTheEnd() throws Exception {
        // The recursive query counts every member below the user at any depth.
        String downline = "WITH RECURSIVE d(id) AS (SELECT id FROM member WHERE parent_id = ?"
                + " UNION SELECT m.id FROM member m JOIN d ON m.parent_id = d.id) SELECT COUNT(*) AS n FROM d";
        // Tops the downline up to 17, so there is a full first page of 15 and a short second page
        // of 2.
        for (int i = count(downline, me()); i < 17; i++) {
            backend.update("INSERT INTO member (username, password, full_name, mobile, designation, parent_id, member_key, member_salt)"
                    + " VALUES (?, 'x', ?, '700000000', 5, ?, 'k', 's')", "page" + i, "Paged Retailer " + i, me());
        }
        RecyclerView list = openMemberManager();
        waitFor("first page", () -> count(list) == 15);
        // Scrolling past the last loaded row asks for the next page.
        list.scrollToPosition(14);
        list.scrollBy(0, 100_000);
        // Two pages hold at most 30 rows; with 17 members the list ends at 17.
        int members = Math.min(30, count(downline, me()));
        waitFor("second page", () -> count(list) == members);
        // the last page was short: no further page is asked for
        MemberManagerFragment manager = shown((MainActivity) list.getContext(), MemberManagerFragment.class);
        // Scrolling to the end again starts no request, so the progress dialog stays closed.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100_000);
        assertFalse(manager.progressDialog.isShowing());
    }

    @Test
    public void memberDetailsShowOperatorsAndToggleTheStatus() throws Exception {
        // Operator 2 is switched off for ret01, so its details hide that operator's row.
        backend.update("UPDATE member_operator SET status = 0 WHERE member_id = ? AND operator_id = 2", id("ret01"));
        RecyclerView list = openMemberManager();
        View ret = memberRow(list, "ret01");
        ret.findViewById(R.id.cardMainLayout).performClick();
        // The progress dialog shows first; the details dialog follows the operators reply.
        waitFor("details", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtName) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(name("ret01"), text(dialog, R.id.txtName));
        // The data records ret01 as female.
        assertEquals(string(R.string.female), text(dialog, R.id.txtGender));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lay_operator1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.lay_operator2).getVisibility());
        assertEquals(string(R.string.active), text(dialog, R.id.txtActiveInactive));

        // Tapping Active deactivates the member: status becomes 0, and after the reload the manage
        // link is hidden for it.
        dialog.findViewById(R.id.relActiveInactive).performClick();
        waitForToast("Member deactivated successfully");
        assertEquals(0, backend.one("SELECT status FROM member WHERE username = 'ret01'").get("status"));
        waitFor("reloaded", () -> memberRow(list, "ret01").findViewById(R.id.txtManage).getVisibility() == View.GONE);
    }

    @Test
    public void longPressShowsTheUplineOfThePressedMember() throws Exception {
        RecyclerView list = openMemberManager();
        // The admin shown is the parent of the logged-in user.
        Map<String, Object> admin = backend.one("SELECT * FROM member WHERE id = (SELECT parent_id FROM member WHERE username = ?)", USER);
        // performLongClick returns true only when a listener handled the press.
        assertTrue(memberRow(list, "ret02").findViewById(R.id.cardMainLayout).performLongClick());
        // Any upline dialog counts for the first press.
        Dialog dialog = upline(null);
        assertEquals(admin.get("username"), text(dialog, R.id.txtAdminUid));
        assertEquals(USER, text(dialog, R.id.txtDistUid));
        assertEquals(name(USER), text(dialog, R.id.txtDistUserName));
        assertEquals("sub01", text(dialog, R.id.txtSubDistUid));
        assertEquals("ret02", text(dialog, R.id.txtRetailerUid));
        assertEquals(name("ret02"), text(dialog, R.id.txtRetailerUserName));

        dialog.findViewById(R.id.img_close).performClick();
        memberRow(list, "sub01").findViewById(R.id.cardMainLayout).performLongClick();
        // Passing the first dialog keeps the wait from returning it again.
        dialog = upline(dialog);
        assertEquals("sub01", text(dialog, R.id.txtSubDistUid));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lynSubDist).getVisibility());
        // For a sub-distributor the retailer section is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.lynRetailr).getVisibility());

        // a failed request closes the progress dialog
        dialog.findViewById(R.id.img_close).performClick();
        backend.fail(ApiUrls.UPLINE_DETAILS);
        memberRow(list, "ret02").findViewById(R.id.cardMainLayout).performLongClick();
        dismissed();
    }

    /** Waits for an upline dialog other than the one given. */
    private static Dialog upline(Dialog before) {
        // The upline layout is told apart from the progress dialog by the lynAdmin view.
        waitFor("upline", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.lynAdmin) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void manageOperatorsSavesCheckedActiveAndUncheckedInactive() throws Exception {
        backend.update("UPDATE member_operator SET status = 0 WHERE member_id = ? AND operator_id = 2", id("ret01"));
        RecyclerView list = openMemberManager();
        memberRow(list, "ret01").findViewById(R.id.txtManage).performClick();
        ManageOperatorFragment manage = shown((MainActivity) list.getContext(), ManageOperatorFragment.class);
        View page = manage.getView();
        CheckBox[] boxes = {page.findViewById(R.id.cb1), page.findViewById(R.id.cb2), page.findViewById(R.id.cb3),
                page.findViewById(R.id.cb4), page.findViewById(R.id.cb5)};
        // cb1 is checked once ret01's operators load, since operator 1 is active for it.
        waitFor("operators", () -> boxes[0].isChecked());
        assertEquals(View.VISIBLE, page.findViewById(R.id.llOp2).getVisibility());
        // An inactive operator's box is labelled "In-active".
        assertEquals("In-active", boxes[1].getText().toString());

        for (CheckBox box : boxes) {
            box.setChecked(false);
        }
        click(page, R.id.btnSave);
        // With no box checked, saving only toasts.
        assertEquals(string(R.string.atleast_one_operator), ShadowToast.getTextOfLatestToast());

        // Boxes 0 and 2 are operators 1 and 3, so they are saved active and the rest inactive:
        // "1,1,2,0,3,1,4,0,5,0".
        boxes[0].setChecked(true);
        boxes[2].setChecked(true);
        click(page, R.id.btnSave);
        waitForToast("Operator rights updated successfully");
        assertEquals("1,1,2,0,3,1,4,0,5,0", statuses("ret01"));
        // After saving, the member manager shows again.
        shown((MainActivity) list.getContext(), MemberManagerFragment.class);
    }

    @Test
    public void memberManagerAndManageOperatorsCloseTheProgressOnFailure() throws Exception {
        RecyclerView list = openMemberManager();
        MainActivity main = (MainActivity) list.getContext();
        // The manage page still opens when its operators request fails, and it must close its
        // progress dialog.
        backend.fail(ApiUrls.AVAILABLE_OPERATOR_URL);
        memberRow(list, "ret01").findViewById(R.id.txtManage).performClick();
        ManageOperatorFragment manage = shown(main, ManageOperatorFragment.class);
        waitFor("operators progress closed", () -> !manage.progressDialog.isShowing());
        // Going back reloads the member list; that request fails too, and its progress dialog must
        // close.
        backend.fail(ApiUrls.MEMBER_MANAGER);
        click(manage.getView(), R.id.txtBack);
        MemberManagerFragment manager = shown(main, MemberManagerFragment.class);
        waitFor("members progress closed", () -> !manager.progressDialog.isShowing());
    }

    // ---- steps

    /** Logs in and waits for Home to save the user's operators; sets the rights that Home's dashboard reply sets. */
    private MainActivity loginWithRights() {
        MainActivity main = login();
        SessionManager session = new SessionManager(main);
        waitFor("operators saved", () -> session.getOperatorsAvailable() != null);
        // These flags are set directly so that pages needing them do not wait for the dashboard
        // reply.
        session.setBulkTransferStatus(true);
        session.setAuthStatus(true);
        return main;
    }

    /** A tab or top icon: one tap opens it (later taps go through RxView). */
    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
    }

    private static GroupsFragment openGroups(MainActivity main) {
        tap(main, R.id.lay_bottom_1);
        return shown(main, GroupsFragment.class);
    }

    private RecyclerView openMembers(String group) throws Exception {
        int groupCount = groups();
        GroupsFragment groups = openGroups(loginWithRights());
        RecyclerView list = groups.getView().findViewById(R.id.recy_gropsCardList);
        waitFor("groups", () -> count(list) == groupCount);
        groupRow(list, group).findViewById(R.id.card_group_item).performClick();
        // The members list of the group page that the row tap opened.
        return shown((MainActivity) groups.getActivity(), GroupMembersFragment.class).getView().findViewById(R.id.recy_grp_details);
    }

    private static void search(RecyclerView list, int type, String text) {
        // The search controls sit in the list's parent view.
        View page = (View) list.getParent();
        ((Spinner) page.findViewById(R.id.spnSelectType)).setSelection(type);
        ((TextView) page.findViewById(R.id.edtSearch)).setText(text);
        click(page, R.id.btnSearch);
    }

    private RecyclerView openMemberManager() {
        MainActivity main = loginWithRights();
        tap(main, R.id.img_member);
        RecyclerView list = shown(main, MemberManagerFragment.class).getView().findViewById(R.id.recy_reportList);
        // count() gives -1 before an adapter exists, so this waits for at least one member.
        waitFor("members", () -> count(list) > 0);
        return list;
    }

    private static View memberRow(RecyclerView list, String username) {
        return find(list, R.id.txtFirst, username);
    }

    private static View groupRow(RecyclerView list, String name) {
        return find(list, R.id.txt_group_title, name);
    }

    private static View find(RecyclerView list, int id, String text) {
        // Each position is laid out through row() before its text is read.
        for (int i = 0; i < count(list); i++) {
            if (text.equals(text(row(list, i), id))) {
                return row(list, i);
            }
        }
        // A missing text fails the test, so every lookup doubles as an assertion.
        throw new AssertionError(text + " not listed");
    }

    /** The user's groups, however many the seed holds. */
    private int groups() throws Exception {
        return count("SELECT COUNT(*) AS n FROM grp WHERE owner_id = ?", me());
    }

    /** A group of the user with these members; returns its id. */
    private long group(String name, String... members) throws Exception {
        // The id returned by the insert is used as the new group's id.
        long group = backend.update("INSERT INTO grp (owner_id, group_name) VALUES (?, ?)", me(), name);
        for (String member : members) {
            backend.update("INSERT INTO grp_member (group_id, member_id) VALUES (?, ?)", group, id(member));
        }
        return group;
    }

    private String statuses(String username) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> r : backend.query("SELECT operator_id, status FROM member_operator WHERE member_id = ? ORDER BY operator_id", id(username))) {
            // Each operator adds an "id,status" pair, so operator 1 active and operator 2 inactive
            // give "1,1,2,0".
            sb.append(sb.length() > 0 ? "," : "").append(r.get("operator_id")).append(",").append(r.get("status"));
        }
        return sb.toString();
    }

    private int count(String sql, Object... args) throws Exception {
        // Count queries name their column n, which this reads.
        return ((Number) backend.one(sql, args).get("n")).intValue();
    }

    private Object me() throws Exception {
        return id(USER);
    }

    private Object id(String username) throws Exception {
        return backend.one("SELECT id FROM member WHERE username = ?", username).get("id");
    }

    private String name(String username) {
        // Catches the checked exception so the method can be used inside wait lambdas.
        try {
            return (String) backend.one("SELECT full_name FROM member WHERE username = ?", username).get("full_name");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private double balance(String username) throws Exception {
        return ((Number) backend.one("SELECT balance FROM member WHERE username = ?", username).get("balance")).doubleValue();
    }

    private static int count(RecyclerView list) {
        // -1 while no adapter is set, so a wait for 0 rows does not pass before the list exists.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The row view at a position, laid out. */
    private static View row(RecyclerView list, int position) {
        // A position with no holder yet (off screen, or before any layout) is scrolled to, then
        // the list is measured and laid out at 480 by 800 so a holder is bound.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        // Strings and colours come from the application's resources, as the app reads them.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }
}
