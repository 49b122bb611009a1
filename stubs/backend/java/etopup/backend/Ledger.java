/*
 * Backend stand-in (see Backend): moves wallet balance between members, the one rule that fund
 * transfers, bulk transfers and accepted wallet requests share.
 */
package etopup.backend;

import java.sql.SQLException;
import java.util.Map;

final class Ledger {
    /** txn.trans_type: 1 credit, 2 debit. */
    static final int CREDIT = 1;
    static final int DEBIT = 2;

    private Ledger() {
    }

    /**
     * Moves amount from one member to another: both balances, a txn row each, a wallet_transfer row and
     * a notification to the receiver. Returns null when done, else the reason it was refused.
     */
    static String transfer(Backend b, Object fromId, Object toId, double amount, String description) throws SQLException {
        if (!(amount > 0)) {
            return "Invalid amount";
        }
        Map<String, Object> from = b.one("SELECT * FROM member WHERE id = ?", fromId);
        Map<String, Object> to = b.one("SELECT * FROM member WHERE id = ?", toId);
        if (from == null || to == null) {
            return "Invalid member";
        }
        double fromBalance = ((Number) from.get("balance")).doubleValue();
        if (amount > fromBalance) {
            return "Insufficient balance";
        }
        double toBalance = ((Number) to.get("balance")).doubleValue() + amount;
        b.update("UPDATE member SET balance = ? WHERE id = ?", fromBalance - amount, fromId);
        b.update("UPDATE member SET balance = ? WHERE id = ?", toBalance, toId);
        b.update("INSERT INTO txn (member_id, trans_type, amount, balance, description) VALUES (?, ?, ?, ?, ?)",
                fromId, DEBIT, amount, fromBalance - amount, description + " to " + to.get("username"));
        b.update("INSERT INTO txn (member_id, trans_type, amount, balance, description) VALUES (?, ?, ?, ?, ?)",
                toId, CREDIT, amount, toBalance, description + " from " + from.get("username"));
        b.update("INSERT INTO wallet_transfer (from_id, to_id, transfer_amt) VALUES (?, ?, ?)", fromId, toId, amount);
        b.update("INSERT INTO notification (member_id, title, message) VALUES (?, ?, ?)", toId, "Funds received",
                String.format("%.2f received from %s", amount, from.get("full_name")));
        return null;
    }
}
