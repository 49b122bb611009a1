/*
 * Backend stand-in (see Backend): the endpoints for notifications, wallet requests, support tickets and chat,
 * and the files attached to tickets and messages (GET AppUtils.supportUrl + name).
 */
package etopup.backend;

import app.com.distributor_sml_etopup.AppUtils;
import app.com.distributor_sml_etopup.network.ApiUrls;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class SupportApi {
    private SupportApi() {
    }

    static void register(Backend b) {
        b.on(ApiUrls.NOTIFICATION_LIST, SupportApi::notificationList);
        b.on(ApiUrls.UPDATE_NOTIFICATIONS, SupportApi::updateNotifications);
        b.on(ApiUrls.requestsUrl, SupportApi::requests);
        b.on(ApiUrls.acceptRejectRequestUrl, SupportApi::acceptRejectRequest);
        b.on(ApiUrls.categoriesUrl, SupportApi::categories);
        b.on(ApiUrls.raiseTicketUrl, SupportApi::raiseTicket);
        b.on(ApiUrls.ticketsUrl, SupportApi::tickets);
        b.on(ApiUrls.CHAT_URL, SupportApi::chat);
        b.files(AppUtils.supportUrl, name -> {
            Map<String, Object> f = b.one("SELECT data FROM support_file WHERE name = ?", name);
            return f == null ? null : (byte[]) f.get("data");
        });
    }

    /** The caller's notifications, newest first. Reply: TRUE, then per item id, title, text, date-time, read flag; else FALSE, message. */
    static String notificationList(Call call) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : call.backend.query("SELECT id, title, message, created_on, is_read FROM notification"
                + " WHERE member_id = ? ORDER BY id DESC" + call.page(), call.param("intUserID"))) {
            out.addAll(r.values());
        }
        return out.isEmpty() ? Backend.xml("FALSE", "No notifications found") : Backend.xml(AppUtils.trueStatus, out);
    }

    /** Marks the caller's notifications read. Reply: TRUE, message. */
    static String updateNotifications(Call call) throws Exception {
        call.backend.update("UPDATE notification SET is_read = 1 WHERE member_id = ?", call.param("intUserID"));
        return Backend.xml(AppUtils.trueStatus, "Notifications updated");
    }

    /**
     * Pending wallet requests sent to intUID, strSearch appended (a = wallet_request, b = requesting member).
     * Reply: TRUE, then per request id, full name, user id, mobile, email, amount, date, payment mode, receipt,
     * comment, reference no, request amount, status; else FALSE, message.
     */
    static String requests(Call call) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : call.backend.query("SELECT a.id, b.full_name, b.username, b.mobile, b.emailid,"
                + " printf('%.2f', a.request_amt), a.created_on, 'Deposit', a.receipt, a.comment, a.reference_no, a.request_amt,"
                + " a.status FROM wallet_request a JOIN member b ON b.id = a.member_id WHERE a.to_id = ? AND a.status = 0 "
                + call.param("strSearch") + " ORDER BY a.id DESC", call.param("intUID"))) {
            out.addAll(r.values());
        }
        return out.isEmpty() ? Backend.xml("FALSE", "No requests found") : Backend.xml(AppUtils.trueStatus, out);
    }

    /**
     * strData (caller's key): user id, request id, 1 accept / 2 reject, amount, device fields, designation, "2", user id.
     * Accept moves the stored amount from the caller to the requester. Reply: the message (shown as is).
     */
    static String acceptRejectRequest(Call call) throws Exception {
        Map<String, Object> m = call.caller();
        List<String> data = call.record(m, 0);
        if (data == null || data.size() < 3) {
            return Backend.xml("Invalid request");
        }
        Map<String, Object> req = call.backend.one("SELECT * FROM wallet_request WHERE id = ? AND to_id = ? AND status = 0",
                data.get(1), m.get("id"));
        if (req == null) {
            return Backend.xml("Request not found");
        }
        boolean accept = "1".equals(data.get(2));
        if (accept) {
            String refused = Ledger.transfer(call.backend, m.get("id"), req.get("member_id"),
                    ((Number) req.get("request_amt")).doubleValue(), "Wallet request");
            if (refused != null) {
                return Backend.xml(refused);
            }
        }
        call.backend.update("UPDATE wallet_request SET status = ? WHERE id = ?", accept ? 1 : 2, req.get("id"));
        return Backend.xml(accept ? "Request accepted" : "Request rejected");
    }

    /** Reply: TRUE, then id, name per category of the user type. */
    static String categories(Call call) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : call.backend.query("SELECT id, name FROM support_category WHERE user_type = ? ORDER BY id",
                call.param("intusertype"))) {
            out.addAll(r.values());
        }
        return Backend.xml(AppUtils.trueStatus, out);
    }

    /** A new ticket, its message opening the chat with the optional image. Reply: the message (shown as is). */
    static String raiseTicket(Call call) throws Exception {
        Map<String, Object> m = call.member();
        if (m == null || call.backend.one("SELECT id FROM support_category WHERE id = ?", call.param("intCategory")) == null) {
            return Backend.xml("Invalid user or category");
        }
        if (call.param("strSub").isEmpty() || call.param("strMsg").isEmpty()) {
            return Backend.xml("Subject and message are required");
        }
        long id = call.backend.update("INSERT INTO support_ticket (userid, user_type, category_id, priority, subject, message)"
                        + " VALUES (?, ?, ?, ?, ?, ?)", m.get("id"), m.get("designation"), call.param("intCategory"),
                call.param("strPreority"), call.param("strSub"), call.param("strMsg"));
        addMessage(call, id, m.get("id"), call.param("strMsg"), call.param("strBase64Image"));
        return Backend.xml("Ticket " + id + " raised successfully");
    }

    /**
     * The caller's tickets, strSearch appended, ordered by strOrderby (a = support_ticket). Reply: TRUE, then per ticket
     * 0 ticket no, user id, category id, category, subject, message, priority, status, created, updated, messages,
     * user type, raised by, user id, 14 attachment link of the opening message; else FALSE, message.
     */
    static String tickets(Call call) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : call.backend.query("SELECT a.id, a.userid, a.category_id, c.name, a.subject, a.message,"
                + " a.priority, a.status, a.created_on, a.updated_on,"
                + " (SELECT count(*) FROM support_message s WHERE s.ticket_id = a.id), a.user_type, m.full_name, m.username,"
                + " (SELECT s.attachment FROM support_message s WHERE s.ticket_id = a.id ORDER BY s.id LIMIT 1)"
                + " FROM support_ticket a JOIN support_category c ON c.id = a.category_id JOIN member m ON m.id = a.userid"
                + " WHERE a.userid = ? AND a.user_type = ? " + call.param("strSearch") + " ORDER BY " + call.param("strOrderby")
                + ", a.id DESC", call.param("intUserID"), call.param("intUserType"))) {
            List<Object> row = new ArrayList<>(r.values());
            row.set(14, link(row.get(14)));
            out.addAll(row);
        }
        return out.isEmpty() ? Backend.xml("FALSE", "No tickets found") : Backend.xml(AppUtils.trueStatus, out);
    }

    /**
     * A ticket's chat (caller's own ticket). intButtonValue "0" fetches: TRUE, then per message 0 sender id, ticket no,
     * message id, sender name, support's text ("0" for the user's), the user's text ("0" for support's), 1 if from
     * support, time, support's attachment link, the user's attachment link ("NA" when none), status. "1" sends
     * strMsg with the optional strImg: TRUE, message. Else FALSE, message.
     */
    static String chat(Call call) throws Exception {
        Map<String, Object> t = call.backend.one("SELECT * FROM support_ticket WHERE id = ? AND userid = ?",
                call.param("strTcktNo"), call.param("intUserID"));
        if (t == null) {
            return Backend.xml("FALSE", "Invalid ticket");
        }
        if ("1".equals(call.param("intButtonValue"))) {
            if (call.param("strMsg").isEmpty()) {
                return Backend.xml("FALSE", "Type a message");
            }
            addMessage(call, t.get("id"), t.get("userid"), call.param("strMsg"), call.param("strImg"));
            call.backend.update("UPDATE support_ticket SET updated_on = datetime('now') WHERE id = ?", t.get("id"));
            return Backend.xml(AppUtils.trueStatus, "Message sent");
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : call.backend.query("SELECT s.sender_id, s.ticket_id, s.id, m.full_name,"
                + " CASE s.from_support WHEN 1 THEN s.message ELSE '0' END AS reply_text,"
                + " CASE s.from_support WHEN 1 THEN '0' ELSE s.message END AS user_text,"
                + " s.from_support, s.created_on, s.attachment AS reply_link, s.attachment AS user_link, t.status FROM support_message s"
                + " JOIN member m ON m.id = s.sender_id JOIN support_ticket t ON t.id = s.ticket_id WHERE s.ticket_id = ? ORDER BY s.id",
                t.get("id"))) {
            List<Object> row = new ArrayList<>(r.values());
            boolean fromSupport = ((Number) row.get(6)).intValue() == 1;
            row.set(8, fromSupport ? link(row.get(8)) : "NA");
            row.set(9, fromSupport ? "NA" : link(row.get(9)));
            out.addAll(row);
        }
        return Backend.xml(AppUtils.trueStatus, out);
    }

    /** Stores a chat message and its image (Base64 PNG or JPEG, or blank for none). */
    private static void addMessage(Call call, Object ticketId, Object senderId, String text, String base64) throws Exception {
        String file = null;
        if (!base64.isEmpty()) {
            byte[] image = Base64.getMimeDecoder().decode(base64);
            Object n = call.backend.one("SELECT count(*) + 1 AS n FROM support_file").get("n");
            file = "ticket" + ticketId + "_" + n + (image.length > 1 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8 ? ".jpg" : ".png");
            call.backend.update("INSERT INTO support_file (name, data) VALUES (?, ?)", file, image);
        }
        call.backend.update("INSERT INTO support_message (ticket_id, sender_id, message, attachment) VALUES (?, ?, ?, ?)",
                ticketId, senderId, text, file);
    }

    /** An attachment's link, or "NA" for none. */
    private static String link(Object file) {
        return file == null ? "NA" : AppUtils.supportUrl + file;
    }
}
