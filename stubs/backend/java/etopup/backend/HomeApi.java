/*
 * Backend stand-in (see Backend): the endpoints for the dashboard, fund transfer, purchase wallet
 * requests, adding members, and the wallet balance.
 * A member's downline is every member under it, at any depth; a distributor moves balance to, and
 * looks up, only members of its own downline.
 */
package etopup.backend;

import app.com.distributor_sml_etopup.AppUtils;
import app.com.distributor_sml_etopup.network.ApiUrls;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class HomeApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The dashboard's periods, as SQLite date modifiers: today, the last 7, 30 and 90 days (the quarter). */
    private static final String[] PERIODS = {"start of day", "-6 days", "-29 days", "-89 days"};

    private HomeApi() {
    }

    static void register(Backend b) {
        b.on(ApiUrls.WALLET_BALANCE_URL, HomeApi::walletBalance);
        b.on(ApiUrls.dashboardUrl, HomeApi::dashboard);
        b.on(ApiUrls.AVAILABLE_OPERATOR_URL, HomeApi::availableOperator);
        b.on(ApiUrls.checkValidUserUrl, HomeApi::checkValidUser);
        b.on(ApiUrls.fundTransferUrl, HomeApi::fundTransfer);
        b.on(ApiUrls.purchaseWalletUrl, HomeApi::purchaseWallet);
        b.on(ApiUrls.ADD_MEMBER, call -> addMember(call, false));
        b.on(ApiUrls.ADD_RETAILER, call -> addMember(call, true));
        b.on(ApiUrls.provincesUrl, HomeApi::provinces);
        b.on(ApiUrls.SUB_DISTRIBUTOR_DROPDOWN, HomeApi::subDistributors);
    }

    /** Reply: the caller's balance (no status). */
    static String walletBalance(Call call) throws Exception {
        return Backend.xml(call.member().get("balance"));
    }

    /**
     * Reply: 0 TRUE, 1 balance, 2 commission of the quarter (header of the first two groups), 3-7 commission of the
     * quarter per operator 1-5, 8-11 commission today/7/30/90 days, 12-15 successful top-ups by the caller and its
     * downline over the same periods, 16 sub-distributors and 17 retailers in the downline, 18 auth (1 set, 2 clear),
     * 19 add member, 20 commission rights, 21 bulk transfer (1/0), 22 logout (1 when the account is inactive),
     * 23 unread notifications, 24-28 top-ups of the quarter per operator 1-5; else FALSE, message.
     */
    static String dashboard(Call call) throws Exception {
        Map<String, Object> m = call.member();
        if (m == null) {
            return Backend.xml("FALSE", "Invalid user");
        }
        Backend b = call.backend;
        Object id = m.get("id");
        String commissions = "SELECT printf('%.2f', COALESCE(SUM(commission_amt), 0)) v FROM commission"
                + " WHERE member_id = ? AND created_on >= date('now', ?)";
        String topUps = Backend.DOWNLINE + "SELECT printf('%.2f', COALESCE(SUM(amount), 0)) v FROM recharge"
                + " WHERE status = 1 AND (member_id = ? OR member_id IN down) AND created_on >= date('now', ?)";
        String quarter = PERIODS[3];
        List<Object> commission = new ArrayList<>(), topUp = new ArrayList<>(), byOperator = new ArrayList<>(), topUpByOperator = new ArrayList<>();
        for (String period : PERIODS) {
            commission.add(value(b, commissions, id, period));
            topUp.add(value(b, topUps, id, id, period));
        }
        for (int op = 1; op <= 5; op++) {
            byOperator.add(value(b, commissions + " AND operator_id = ?", id, quarter, op));
            topUpByOperator.add(value(b, topUps + " AND operator_id = ?", id, id, quarter, op));
        }
        String count = Backend.DOWNLINE + "SELECT COUNT(*) v FROM member WHERE id IN down AND designation = ?";
        return Backend.xml(AppUtils.trueStatus, String.format("%.2f", ((Number) m.get("balance")).doubleValue()),
                commission.get(3), byOperator, commission, topUp,
                value(b, count, id, 4), value(b, count, id, 5),
                flag(m, "auth_status") ? "1" : "2", flag(m, "add_member_rights") ? "1" : "0",
                flag(m, "commission_rights") ? "1" : "0", flag(m, "bulk_transfer_rights") ? "1" : "0",
                flag(m, "status") ? "0" : "1",
                value(b, "SELECT COUNT(*) v FROM notification WHERE member_id = ? AND is_read = 0", id),
                topUpByOperator);
    }

    /** The operator rights of member intUserID (the caller or one of its members). Reply: TRUE, then 1/0 per operator 1-5. */
    static String availableOperator(Call call) throws Exception {
        Map<String, Object> m = call.member();
        if (m == null) {
            return Backend.xml("FALSE", "Invalid user");
        }
        List<Object> out = new ArrayList<>();
        for (int op = 1; op <= 5; op++) {
            out.add(call.backend.one("SELECT 1 FROM member_operator WHERE member_id = ? AND operator_id = ? AND status = 1",
                    m.get("id"), op) == null ? "0" : "1");
        }
        return Backend.xml(AppUtils.trueStatus, out);
    }

    /**
     * strUserDetails: a user id or a mobile number of an active member in the caller's downline.
     * Reply: TRUE, member id, user id, full name, mobile; else FALSE, message.
     */
    static String checkValidUser(Call call) throws Exception {
        String details = call.param("strUserDetails");
        Map<String, Object> r = call.backend.one(Backend.DOWNLINE + "SELECT id, username, full_name, mobile FROM member WHERE id IN down"
                + " AND status = 1 AND (username = ? COLLATE NOCASE OR mobile = ?) ORDER BY id", call.param("intUserID"), details, details);
        return r == null ? Backend.xml("FALSE", "No member of yours has this user id or number")
                : Backend.xml(AppUtils.trueStatus, new ArrayList<>(r.values()));
    }

    /**
     * strData: sender id, recipient id, amount, device fields, designation, "2", sender id. Moves the amount to a member of
     * the caller's downline. Reply: the message (shown as is).
     */
    static String fundTransfer(Call call) throws Exception {
        Map<String, Object> m = call.caller();
        List<String> d = call.record(m, 0);
        if (d == null || d.size() < 3) {
            return Backend.xml("Invalid request");
        }
        if (call.backend.one(Backend.DOWNLINE + "SELECT id FROM member WHERE id IN down AND id = ? AND status = 1", m.get("id"), d.get(1)) == null) {
            return Backend.xml("The recipient is not one of your members");
        }
        String refused = Ledger.transfer(call.backend, m.get("id"), d.get(1), amount(d.get(2)), "Fund transfer");
        return Backend.xml(refused == null ? "Fund transferred successfully" : refused);
    }

    /**
     * strData: user id, amount, "1", reference no, "0", comment, device fields, designation, "2"; strBase64Image: the
     * receipt or "". Stores a request to the caller's upline, the receipt in wallet_receipt. Reply: the message.
     */
    static String purchaseWallet(Call call) throws Exception {
        Map<String, Object> m = call.caller();
        List<String> d = call.record(m, 0);
        if (d == null || d.size() < 14) {
            return Backend.xml("Invalid request");
        }
        double amount = amount(d.get(1));
        if (!(amount > 0)) {
            return Backend.xml("Invalid amount");
        }
        if (m.get("parent_id") == null) {
            return Backend.xml("There is no upline to request from");
        }
        byte[] image;
        try {
            image = Base64.getDecoder().decode(call.param("strBase64Image"));
        } catch (IllegalArgumentException e) {
            return Backend.xml("Invalid receipt image");
        }
        // The comment is the free text between the fixed fields, so a comma typed in it is kept.
        long id = call.backend.update("INSERT INTO wallet_request (member_id, to_id, request_amt, reference_no, comment)"
                + " VALUES (?, ?, ?, ?, ?)", m.get("id"), m.get("parent_id"), amount, d.get(3), String.join(",", d.subList(5, d.size() - 8)));
        if (image.length > 0) {
            String name = "receipt" + id + (image[0] == (byte) 0x89 ? ".png" : ".jpg");
            call.backend.update("INSERT INTO wallet_receipt (name, data) VALUES (?, ?)", name, image);
            call.backend.update("UPDATE wallet_request SET receipt = ? WHERE id = ?", name, id);
        }
        return Backend.xml("Wallet request sent successfully");
    }

    /**
     * strData 0-20: caller's user id, caller id, email or NA, mobile, gender, "0", full name, designation, caller id,
     * province id and name, city, area, operator, device fields, designation; then AddRetailer 21 caller id,
     * 22 sub-distributor, 23 caller id, 24 alternate mobile or 0, 25 its operator or 0; AddMember 21 caller id,
     * 22 alternate mobile or 0, 23 its operator or 0, 24 slab or 0, 25 "2". A new member under the sub-distributor
     * (AddRetailer) or the caller, with a new user id and password sent by SMS. Reply: TRUE, message; else FALSE, message.
     */
    static String addMember(Call call, boolean retailer) throws Exception {
        Backend b = call.backend;
        Map<String, Object> m = call.caller();
        List<String> d = call.record(m, 1);
        if (d == null) {
            return Backend.xml("FALSE", "Invalid request");
        }
        if (d.size() != 26) { // a comma typed in a field splits it
            return Backend.xml("FALSE", "Please leave commas out of the member's details");
        }
        if (!flag(m, "add_member_rights")) {
            return Backend.xml("FALSE", "You do not have permission to add members");
        }
        int designation = Call.toInt(d.get(7), 0);
        if ((designation != 4 && designation != 5) || designation <= ((Number) m.get("designation")).intValue()) {
            return Backend.xml("FALSE", "Invalid designation");
        }
        Object parent = m.get("id");
        String slab = retailer ? "0" : d.get(24);
        if (retailer) {
            Map<String, Object> sub = b.one("SELECT id FROM member WHERE id = ? AND parent_id = ? AND designation = 4 AND status = 1",
                    d.get(22), parent);
            if (sub == null) {
                return Backend.xml("FALSE", "Invalid sub-distributor");
            }
            parent = sub.get("id");
        }
        Object slabId = null;
        if (!"0".equals(slab)) {
            Map<String, Object> s = b.one("SELECT id FROM slab WHERE id = ? AND owner_id = ?", slab, m.get("id"));
            if (s == null) {
                return Backend.xml("FALSE", "Invalid slab");
            }
            slabId = s.get("id");
        } else {
            Map<String, Object> s = b.one("SELECT slab_id FROM default_slab WHERE owner_id = ? AND user_type = ?", parent, designation);
            slabId = s == null ? null : s.get("slab_id");
        }
        if (b.one("SELECT id FROM member WHERE mobile = ?", d.get(3)) != null) {
            return Backend.xml("FALSE", "This mobile number is already registered");
        }
        String prefix = designation == 4 ? "sub" : "ret";
        int n = 1;
        while (b.one("SELECT id FROM member WHERE username = ?", String.format("%s%02d", prefix, n)) != null) {
            n++;
        }
        String username = String.format("%s%02d", prefix, n);
        String password = AccountApi.newPassword(designation);
        String altMobile = d.get(retailer ? 24 : 22), altOperator = d.get(retailer ? 25 : 23);
        int rights = designation == 4 ? 1 : 0;
        long id = b.update("INSERT INTO member (username, password, full_name, emailid, mobile, mobile_operator, alt_mobile,"
                        + " alt_operator, designation, parent_id, member_key, member_salt, province_id, city, address, gender,"
                        + " add_member_rights, auth_status, commission_rights, bulk_transfer_rights, slab_id)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 1, ?, ?, ?)",
                username, password, d.get(6), "NA".equals(d.get(2)) ? null : d.get(2), d.get(3), d.get(13),
                "0".equals(altMobile) ? null : altMobile, "0".equals(altOperator) ? null : altOperator, designation, parent,
                randomText(), randomText(), d.get(9), d.get(11), d.get(12), d.get(4), rights, rights, rights, slabId);
        // A member may use the operators its upline has.
        b.update("INSERT INTO member_operator (member_id, operator_id, status) SELECT ?, operator_id, 1 FROM member_operator"
                + " WHERE member_id = ? AND status = 1", id, parent);
        AccountApi.sms(b.one("SELECT * FROM member WHERE id = ?", id),
                "Welcome " + d.get(6) + ". Your user id is " + username + " and your password is " + password);
        return Backend.xml(AppUtils.trueStatus, "Member " + username + " added successfully");
    }

    /** Reply: id, name per province (no status). */
    static String provinces(Call call) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : call.backend.query("SELECT id, name FROM province ORDER BY id")) {
            out.addAll(r.values());
        }
        return Backend.xml(out);
    }

    /** The active sub-distributors directly under intSubDistributer. Reply: TRUE, then id, name per one; else FALSE, message. */
    static String subDistributors(Call call) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : call.backend.query("SELECT id, full_name || ' (' || username || ')' FROM member"
                + " WHERE parent_id = ? AND designation = 4 AND status = 1 ORDER BY id", call.param("intSubDistributer"))) {
            out.addAll(r.values());
        }
        return out.isEmpty() ? Backend.xml("FALSE", "No sub-distributor found") : Backend.xml(AppUtils.trueStatus, out);
    }

    private static Object value(Backend b, String sql, Object... args) throws SQLException {
        return b.one(sql, args).get("v");
    }

    private static boolean flag(Map<String, Object> m, String column) {
        return ((Number) m.get(column)).intValue() == 1;
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String randomText() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
