/*
 * Backend stand-in (see Backend): one call's form fields, with the caller's account and the
 * decrypted strData record.
 */
package etopup.backend;

import app.com.distributor_sml_etopup.AppUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Call {
    public final Backend backend;
    public final Map<String, String> params;

    Call(Backend backend, Map<String, String> params) {
        this.backend = backend;
        this.params = params;
    }

    /** A form field, trimmed; "" when absent. */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    /** The caller's account (member row) named by intUserID, or null. */
    public Map<String, Object> member() throws SQLException {
        return backend.one("SELECT * FROM member WHERE id = ?", param("intUserID"));
    }

    /** The active caller named by strUserName (the calls that send strData name no intUserID), or null. */
    public Map<String, Object> caller() throws SQLException {
        return backend.one("SELECT * FROM member WHERE username = ? AND status = 1", param("strUserName"));
    }

    /**
     * strData decrypted with the member's key and salt, or null when there is no member, the text was not sealed
     * with its key, or the record names another member at idPos.
     */
    public List<String> record(Map<String, Object> member, int idPos) {
        try {
            List<String> d = decrypt(param("strData"), (String) member.get("member_key"), (String) member.get("member_salt"));
            return String.valueOf(member.get("id")).equals(d.get(idPos).trim()) ? d : null;
        } catch (RuntimeException e) { // no such member, or not sealed with its key
            return null;
        }
    }

    /** strData decrypted with the app's default secret and salt (calls made before login). */
    public List<String> defaultData() {
        return decrypt(param("strData"), AppUtils.defaultSecret, AppUtils.defaultSalt);
    }

    private static List<String> decrypt(String cipherText, String secret, String salt) {
        return Arrays.asList(AppUtils.decryptAes(cipherText, secret.toCharArray(), salt.getBytes()).split(",", -1));
    }

    /** A page of rows: intPage (from 1) and PageSize as the app sends them, as SQL LIMIT/OFFSET. */
    public String page() {
        int page = Math.max(1, toInt(param("intPage"), 1));
        int size = Math.max(1, toInt(param("PageSize"), 15));
        return " LIMIT " + size + " OFFSET " + (page - 1) * size;
    }

    static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
