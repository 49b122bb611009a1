/*
 * Backend stand-in (see Backend): the endpoints for the reports and disputes. Each report pages its rows
 * (intPage, PageSize) and appends the app's strSearch clause as given, so its query uses the aliases that
 * SingleReportFragment's clauses name. Reply: TRUE then the records, newest first; FALSE and a message
 * when there is none. "-" marks a position the app does not read.
 */
package etopup.backend;

import app.com.distributor_sml_etopup.AppUtils;
import app.com.distributor_sml_etopup.network.ApiUrls;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ReportsApi {
    /** The caller and every member below it. */
    private static final String TREE = "WITH RECURSIVE tree(id) AS (SELECT ? UNION SELECT m.id FROM member m JOIN tree ON m.parent_id = tree.id) ";

    private ReportsApi() {
    }

    static void register(Backend b) {
        b.on(ApiUrls.transactionReportUrl, ReportsApi::transactions);
        b.on(ApiUrls.walletTransferReportUrl, ReportsApi::walletTransfers);
        b.on(ApiUrls.topUpReportUrl, ReportsApi::topUps);
        b.on(ApiUrls.walletReceivedReportUrl, ReportsApi::walletReceived);
        b.on(ApiUrls.logReportUrl, ReportsApi::logins);
        b.on(ApiUrls.walletRequestReportUrl, ReportsApi::walletRequests);
        b.on(ApiUrls.commissionReportUrl, ReportsApi::commissions);
        b.on(ApiUrls.bulkTransferReportUrl, ReportsApi::bulkTransfers);
        b.on(ApiUrls.reversedTransactionReportUrl, ReportsApi::reversed);
        b.on(ApiUrls.SUBMIT_DISPUTE_URL, ReportsApi::submitDispute);
    }

    /** The rows of "select where" + strSearch + "order", one page, each row's values in select order. */
    private static String report(Call call, String select, String order, Object... args) throws Exception {
        List<Object> values = new ArrayList<>();
        for (Map<String, Object> row : call.backend.query(select + " " + call.param("strSearch") + " ORDER BY " + order + call.page(), args)) {
            values.addAll(row.values());
        }
        return values.isEmpty() ? Backend.xml("FALSE", "Record not found") : Backend.xml(AppUtils.trueStatus, values);
    }

    /** Per txn (t): id, type, amount, description, -, date-time, opening balance, closing balance, -. */
    static String transactions(Call call) throws Exception {
        return report(call, "SELECT t.id, CASE t.trans_type WHEN 1 THEN 'Credit' ELSE 'Debit' END AS type, t.amount, t.description,"
                + " NULL AS x4, t.trans_date_time, CASE t.trans_type WHEN 1 THEN t.balance - t.amount ELSE t.balance + t.amount END AS opening,"
                + " t.balance, NULL AS x8 FROM txn t WHERE t.member_id = ?", "t.trans_date_time DESC, t.id DESC", call.param("intUserID"));
    }

    /** Per transfer sent (w, receiver t): id, -, receiver user id, receiver name, amount, date-time, -. */
    static String walletTransfers(Call call) throws Exception {
        return report(call, "SELECT w.id, NULL AS x1, t.username, t.full_name, w.transfer_amt, w.created_on, NULL AS x6"
                + " FROM wallet_transfer w JOIN member t ON t.id = w.to_id WHERE w.from_id = ?", "w.created_on DESC, w.id DESC", call.param("intUserID"));
    }

    /**
     * Per top-up in the caller's tree (c): recharge id, mobile, operator, amount, status, source, api type, date-time, -,
     * user id, name, txn id, opening balance, closing balance, dispute, -, -.
     */
    static String topUps(Call call) throws Exception {
        return report(call, TREE + "SELECT c.id, c.mobile_number, o.name, c.amount, CASE c.status WHEN 1 THEN '" + AppUtils.successfulStatus
                + "' WHEN 2 THEN 'Pending' WHEN 3 THEN 'Failed' ELSE 'Reversed' END AS status, c.source, c.api_type, c.created_on, NULL AS x8,"
                + " m.username, m.full_name, c.txn_id, t.balance + t.amount AS opening, t.balance, c.dispute, NULL AS x15, NULL AS x16"
                + " FROM recharge c JOIN member m ON m.id = c.member_id JOIN operator o ON o.id = c.operator_id LEFT JOIN txn t ON t.id = c.txn_id"
                + " WHERE c.member_id IN tree", "c.created_on DESC, c.id DESC", call.param("intUserID"));
    }

    /** Per transfer received (w, sender s): sender user id, sender name, amount, date-time, id. */
    static String walletReceived(Call call) throws Exception {
        return report(call, "SELECT s.username, s.full_name, w.transfer_amt, w.created_on, w.id FROM wallet_transfer w"
                + " JOIN member s ON s.id = w.from_id WHERE w.to_id = ?", "w.created_on DESC, w.id DESC", call.param("intUserID"));
    }

    /** Per login of the caller (l): user id, name, IP, date-time, OS, description, activity type, app version, id. */
    static String logins(Call call) throws Exception {
        return report(call, "SELECT l.username, m.full_name, l.ip_address, l.last_login_datetime, l.os_details,"
                + " 'Logged in from ' || COALESCE(l.ip_address, '-') AS description, 'Login' AS activity, l.app_version, l.id"
                + " FROM login_log l JOIN member m ON m.id = l.member_id WHERE l.member_id = ?", "l.last_login_datetime DESC, l.id DESC", call.param("intUserID"));
    }

    /**
     * Per purchase wallet request of the caller (w, asked member u): id, user id, name, amount, reference, comment,
     * status, date-time, remark, -.
     */
    static String walletRequests(Call call) throws Exception {
        return report(call, "SELECT w.id, u.username, u.full_name, w.request_amt, w.reference_no, w.comment,"
                + " CASE w.status WHEN 0 THEN 'Pending' WHEN 1 THEN 'Accepted' ELSE 'Rejected' END AS status, w.created_on, NULL AS remark, NULL AS x9"
                + " FROM wallet_request w LEFT JOIN member u ON u.id = w.to_id WHERE w.member_id = ?", "w.created_on DESC, w.id DESC", call.param("intUserID"));
    }

    /**
     * Per commission of the caller (c, on top-up r by member l): user id, name, mobile, user type, operator, amount,
     * commission, deducted amount, date-time, id.
     */
    static String commissions(Call call) throws Exception {
        return report(call, "SELECT l.username, l.full_name, r.mobile_number, CASE l.usertype_id WHEN 3 THEN 'Distributor' WHEN 4 THEN 'Sub-distributor'"
                + " WHEN 5 THEN 'Retailer' ELSE 'Member' END AS user_type, o.name, c.amount, c.commission_amt, c.amount - c.commission_amt AS deducted,"
                + " c.created_on, c.id FROM commission c LEFT JOIN recharge r ON r.id = c.recharge_id"
                + " JOIN (SELECT id, username, full_name, designation AS usertype_id FROM member) l ON l.id = COALESCE(r.member_id, c.member_id)"
                + " JOIN operator o ON o.id = c.operator_id WHERE c.member_id = ?", "c.created_on DESC, c.id DESC", call.param("intUserID"));
    }

    /**
     * Per bulk transfer of the caller (b, group g): group name, members, total amount (amount × members),
     * amount transferred, status, transfer id, date-time, -.
     */
    static String bulkTransfers(Call call) throws Exception {
        return report(call, "SELECT g.group_name, b.member_count, b.transfer_amt * b.member_count AS total, b.amount_transferred,"
                + " CASE b.status WHEN 1 THEN '" + AppUtils.completeStatus + "' WHEN 2 THEN 'Partial' ELSE 'Failed' END AS status, b.id, b.created_on,"
                + " NULL AS x7 FROM bulk_transfer b JOIN grp g ON g.id = b.group_id WHERE b.owner_id = ?", "b.created_on DESC, b.id DESC", call.param("intUserID"));
    }

    /** Per reversed top-up in the caller's tree (r): recharge id, mobile, name, amount, status, date-time, -. */
    static String reversed(Call call) throws Exception {
        return report(call, TREE + "SELECT r.id, r.mobile_number, m.full_name, r.amount, 'Reversed' AS status, r.created_on, NULL AS x6"
                + " FROM recharge r JOIN member m ON m.id = r.member_id WHERE r.status = 4 AND r.member_id IN tree",
                "r.created_on DESC, r.id DESC", call.param("intUserID"));
    }

    /** Stores the dispute text (strmsg) against the recharge inRechrid of the caller's tree. Reply: message. */
    static String submitDispute(Call call) throws Exception {
        long changed = call.backend.update(TREE + "UPDATE recharge SET dispute = ? WHERE id = ? AND member_id IN tree",
                call.param("intUserID"), call.param("strmsg"), call.param("inRechrid"));
        return Backend.xml(changed == 0 ? "Invalid recharge id" : "Dispute raised for recharge " + call.param("inRechrid"));
    }
}
