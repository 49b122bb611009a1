/*
 * Backend stand-in (see Backend): the endpoints for groups, bulk transfer, group members, member manager, operator rights.
 * A member's members are its downline at any depth. member.status is 1 active / 0 inactive; the member manager's
 * screens speak of 1 active / 2 inactive, so MemberManager and MemberStatus map between the two.
 */
package etopup.backend;

import app.com.distributor_sml_etopup.AppUtils;
import app.com.distributor_sml_etopup.network.ApiUrls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class GroupsApi {
    /** Designations in the order of the upline dialog's tiers: admin, distributor, sub-distributor, retailer. */
    private static final List<Integer> TIERS = Arrays.asList(1, 3, 4, 5);
    private static final String[] TIER_NAMES = {"Admin", "Distributor", "Sub-Distributor", "Retailer"};
    private static final int GROUP_LIMIT = 100;

    private GroupsApi() {
    }

    static void register(Backend b) {
        b.on(ApiUrls.GROUP_LIST_URL, GroupsApi::groupList);
        b.on(ApiUrls.UPDATED_BALANCE_URL, GroupsApi::updatedBalance);
        b.on(ApiUrls.CREATE_GROUP_URL, GroupsApi::createGroup);
        b.on(ApiUrls.BULK_TRANSFER_URL, GroupsApi::bulkTransfer);
        b.on(ApiUrls.GET_MEMBER_LIST_URL, GroupsApi::groupMemberList);
        b.on(ApiUrls.ADD_REMOVE_MEMBER_URL, GroupsApi::addRemoveMember);
        b.on(ApiUrls.MEMBER_MANAGER, GroupsApi::memberManager);
        b.on(ApiUrls.MEMBER_STATUS, GroupsApi::memberStatus);
        b.on(ApiUrls.UPDATE_USER_RIGHTS, GroupsApi::updateUserRights);
        b.on(ApiUrls.UPLINE_DETAILS, GroupsApi::uplineDetails);
    }

    /** intAction 3 lists the caller's groups. Reply: TRUE, then per group: id, name, member count; else FALSE, message. */
    static String groupList(Call call) throws Exception {
        List<Object> out = new ArrayList<>();
        if ("3".equals(call.param("intAction"))) {
            for (Map<String, Object> g : call.backend.query("SELECT g.id, g.group_name, (SELECT COUNT(*) FROM grp_member gm"
                    + " WHERE gm.group_id = g.id) AS n FROM grp g WHERE g.owner_id = ? ORDER BY g.id", id(call.param("intUserID")))) {
                out.addAll(Arrays.asList(g.get("id"), g.get("group_name"), g.get("n")));
            }
        }
        return out.isEmpty() ? Backend.xml("FALSE", "Record not found") : Backend.xml(AppUtils.trueStatus, out);
    }

    /** Reply: the caller's balance (the bulk transfer dialog's limit). */
    static String updatedBalance(Call call) throws Exception {
        return Backend.xml(call.member().get("balance"));
    }

    /** A group named strName for intParentID; names are unique per owner. Reply: the message, then TRUE/FALSE. */
    static String createGroup(Call call) throws Exception {
        String name = call.param("strName");
        Long owner = id(call.param("intParentID"));
        if (name.isEmpty()) {
            return Backend.xml("Please enter a group name", "FALSE");
        }
        if (call.backend.one("SELECT id FROM member WHERE id = ?", owner) == null) {
            return Backend.xml("Invalid user", "FALSE");
        }
        if (call.backend.one("SELECT id FROM grp WHERE owner_id = ? AND group_name = ? COLLATE NOCASE", owner, name) != null) {
            return Backend.xml("Group " + name + " already exists", "FALSE");
        }
        call.backend.update("INSERT INTO grp (owner_id, group_name) VALUES (?, ?)", owner, name);
        return Backend.xml("Group " + name + " created successfully", AppUtils.trueStatus);
    }

    /**
     * strData (caller's key and salt): user id, group id, amount, device fields, designation, 2, parent id.
     * The rule: the amount is the total, split equally among the group's members (each share rounded down to
     * the cent), each share moved by Ledger.transfer; refused when the group is empty or the amount exceeds the
     * caller's balance. A bulk_transfer row records it: transfer_amt is the share, amount_transferred what moved,
     * status 1 done, 2 partial, 3 failed. Reply: the message.
     */
    static String bulkTransfer(Call call) throws Exception {
        Map<String, Object> me = call.caller();
        List<String> data = call.record(me, 0);
        if (data == null || data.size() < 3) {
            return Backend.xml("Invalid user");
        }
        Map<String, Object> group = call.backend.one("SELECT * FROM grp WHERE id = ? AND owner_id = ?", id(data.get(1)), me.get("id"));
        if (group == null) {
            return Backend.xml("Invalid group");
        }
        List<Map<String, Object>> members = call.backend.query("SELECT member_id FROM grp_member WHERE group_id = ? ORDER BY member_id",
                group.get("id"));
        double amount = amount(data.get(2));
        if (members.isEmpty()) {
            return Backend.xml("Please add members to the group");
        }
        double share = Math.floor(amount * 100 / members.size()) / 100;
        if (!(share > 0)) {
            return Backend.xml("Invalid amount");
        }
        if (amount > ((Number) me.get("balance")).doubleValue()) {
            return Backend.xml("Insufficient balance");
        }
        int done = 0;
        for (Map<String, Object> m : members) {
            if (Ledger.transfer(call.backend, me.get("id"), m.get("member_id"), share, "Bulk transfer") == null) {
                done++;
            }
        }
        double sent = Math.round(share * done * 100) / 100.0;
        call.backend.update("INSERT INTO bulk_transfer (group_id, owner_id, transfer_amt, member_count, amount_transferred, status)"
                + " VALUES (?, ?, ?, ?, ?, ?)", group.get("id"), me.get("id"), share, members.size(), sent,
                done == members.size() ? 1 : done > 0 ? 2 : 3);
        return Backend.xml(String.format(Locale.ROOT, "%.2f transferred to %d members of %s (%.2f each)", sent, done,
                group.get("group_name"), share));
    }

    /**
     * Empty strSearch: the members of group intGroupID; else the downline of intParentID matching the search (alias b),
     * each flagged 1 in the group or 2 not. Reply: TRUE, then per member: id, name, mobile, email, flag, user id,
     * status (1 active, 0 inactive); else FALSE, message.
     */
    static String groupMemberList(Call call) throws Exception {
        Long owner = id(call.param("intParentID"));
        Long group = id(call.param("intGroupID"));
        if (call.backend.one("SELECT id FROM grp WHERE id = ? AND owner_id = ?", group, owner) == null) {
            return Backend.xml("FALSE", "Invalid group");
        }
        String search = call.param("strSearch");
        List<Map<String, Object>> rows = search.isEmpty()
                ? call.backend.query("SELECT b.*, 1 AS flag FROM grp_member gm JOIN member b ON b.id = gm.member_id"
                        + " WHERE gm.group_id = ? ORDER BY b.full_name", group)
                : call.backend.query(Backend.DOWNLINE + "SELECT b.*, CASE WHEN EXISTS (SELECT 1 FROM grp_member gm WHERE gm.group_id = ?"
                        + " AND gm.member_id = b.id) THEN 1 ELSE 2 END AS flag FROM member b JOIN down ON down.id = b.id WHERE 1 = 1 "
                        + search + " ORDER BY b.full_name", owner, group);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : rows) {
            out.addAll(Arrays.asList(m.get("id"), m.get("full_name"), m.get("mobile"), m.get("emailid"), m.get("flag"),
                    m.get("username"), m.get("status")));
        }
        if (out.isEmpty()) {
            return Backend.xml("FALSE", search.isEmpty() ? "No members in this group" : "Invalid name or member does not exist");
        }
        return Backend.xml(AppUtils.trueStatus, out);
    }

    /**
     * intAction 1 adds, 2 removes member intUserID (of the downline of strParentSessionID) to / from its group intGroupID;
     * a group holds up to 100 members. Reply: TRUE/FALSE, message.
     */
    static String addRemoveMember(Call call) throws Exception {
        Long owner = id(call.param("strParentSessionID"));
        Long group = id(call.param("intGroupID"));
        Long member = id(call.param("intUserID"));
        if (call.backend.one("SELECT id FROM grp WHERE id = ? AND owner_id = ?", group, owner) == null) {
            return Backend.xml("FALSE", "Invalid group");
        }
        switch (call.param("intAction")) {
            case "1":
                if (call.backend.one(Backend.DOWNLINE + "SELECT id FROM down WHERE id = ?", owner, member) == null) {
                    return Backend.xml("FALSE", "Member not found");
                }
                if (((Number) call.backend.one("SELECT COUNT(*) AS n FROM grp_member WHERE group_id = ?", group).get("n")).intValue()
                        >= GROUP_LIMIT) {
                    return Backend.xml("FALSE", "A group holds up to " + GROUP_LIMIT + " members");
                }
                call.backend.update("INSERT OR IGNORE INTO grp_member (group_id, member_id) VALUES (?, ?)", group, member);
                return Backend.xml(AppUtils.trueStatus, "Member added to the group");
            case "2":
                call.backend.update("DELETE FROM grp_member WHERE group_id = ? AND member_id = ?", group, member);
                return Backend.xml(AppUtils.trueStatus, "Member removed from the group");
            default:
                return Backend.xml("FALSE", "Invalid action");
        }
    }

    /**
     * The caller's downline (strSearch with alias b), a page at a time. Reply: TRUE, then 19 per member: 0 id, 1 user id,
     * 2 name, 3 email, 4 mobile, 5 gender, 6 province, 7 city, 8 address, 9 balance, 10 alternate mobile, 11 upline's
     * user id, 12 add-member rights, 13 auth status, 14 user type, 15 status (1 active, 2 inactive), 16 slab id,
     * 17 created on, 18 designation; else FALSE, message.
     */
    static String memberManager(Call call) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : call.backend.query(Backend.DOWNLINE + "SELECT b.*, p.name AS province, u.username AS upline"
                + " FROM member b JOIN down ON down.id = b.id LEFT JOIN province p ON p.id = b.province_id"
                + " LEFT JOIN member u ON u.id = b.parent_id WHERE 1 = 1 " + call.param("strSearch") + " ORDER BY b.id"
                + call.page(), id(call.param("intUserID")))) {
            int tier = TIERS.indexOf(((Number) m.get("designation")).intValue());
            out.addAll(Arrays.asList(m.get("id"), m.get("username"), m.get("full_name"), m.get("emailid"), m.get("mobile"),
                    m.get("gender"), m.get("province"), m.get("city"), m.get("address"), m.get("balance"), m.get("alt_mobile"),
                    m.get("upline"), m.get("add_member_rights"), m.get("auth_status"), tier < 0 ? "Member" : TIER_NAMES[tier],
                    ((Number) m.get("status")).intValue() == 1 ? 1 : 2, m.get("slab_id"), m.get("created_on"), m.get("designation")));
        }
        return out.isEmpty() ? Backend.xml("FALSE", "No member found") : Backend.xml(AppUtils.trueStatus, out);
    }

    /** intStatusType 1 activates, 2 deactivates member intUserID of strUserName's downline. Reply: TRUE/FALSE, message. */
    static String memberStatus(Call call) throws Exception {
        Map<String, Object> me = call.backend.one("SELECT id FROM member WHERE username = ?", call.param("strUserName"));
        Long member = id(call.param("intUserID"));
        if (me == null || call.backend.one(Backend.DOWNLINE + "SELECT id FROM down WHERE id = ?", me.get("id"), member) == null) {
            return Backend.xml("FALSE", "Member not found");
        }
        String type = call.param("intStatusType");
        if (!type.equals("1") && !type.equals("2")) {
            return Backend.xml("FALSE", "Invalid status");
        }
        call.backend.update("UPDATE member SET status = ? WHERE id = ?", type.equals("1") ? 1 : 0, member);
        return Backend.xml(AppUtils.trueStatus, type.equals("1") ? "Member activated successfully" : "Member deactivated successfully");
    }

    /**
     * Sets intStatus (1 active, 0 inactive) on the operators strOperatorID ("1,3") of member intUserID (user id
     * strUserName), of the downline of intLoginID. Reply: TRUE/FALSE, message.
     */
    static String updateUserRights(Call call) throws Exception {
        Long member = id(call.param("intUserID"));
        Map<String, Object> m = call.backend.one(Backend.DOWNLINE + "SELECT b.username FROM member b JOIN down ON down.id = b.id WHERE b.id = ?",
                id(call.param("intLoginID")), member);
        if (m == null || !m.get("username").equals(call.param("strUserName"))) {
            return Backend.xml("FALSE", "Member not found");
        }
        String status = call.param("intStatus");
        if (!status.equals("0") && !status.equals("1")) {
            return Backend.xml("FALSE", "Invalid status");
        }
        List<Long> operators = new ArrayList<>();
        for (String operator : call.param("strOperatorID").split(",")) {
            if (call.backend.one("SELECT id FROM operator WHERE id = ?", id(operator)) == null) {
                return Backend.xml("FALSE", "Invalid operator " + operator);
            }
            operators.add(id(operator));
        }
        for (Long operator : operators) {
            call.backend.update("INSERT OR REPLACE INTO member_operator (member_id, operator_id, status) VALUES (?, ?, ?)",
                    member, operator, Integer.parseInt(status));
        }
        return Backend.xml(AppUtils.trueStatus, "Operator rights updated successfully");
    }

    /**
     * The chain from the top down to member intUserID (the app sends the long-pressed member, itself included), by tier.
     * Reply: TRUE, then user id and name for admin, distributor, sub-distributor, retailer ("NA" where the chain has none).
     */
    static String uplineDetails(Call call) throws Exception {
        String[] tiers = new String[2 * TIERS.size()];
        Arrays.fill(tiers, "NA");
        Map<String, Object> m = call.member();
        if (m == null) {
            return Backend.xml("FALSE", "Member not found");
        }
        while (m != null) {
            int tier = TIERS.indexOf(((Number) m.get("designation")).intValue());
            if (tier >= 0 && "NA".equals(tiers[2 * tier])) {
                tiers[2 * tier] = (String) m.get("username");
                tiers[2 * tier + 1] = (String) m.get("full_name");
            }
            m = m.get("parent_id") == null ? null : call.backend.one("SELECT * FROM member WHERE id = ?", m.get("parent_id"));
        }
        return Backend.xml(AppUtils.trueStatus, Arrays.asList(tiers));
    }

    /** A form's id as a number (-1 when it is none), so that it compares with the tables' integer ids. */
    private static Long id(String value) {
        return (long) Call.toInt(value, -1);
    }

    private static double amount(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
