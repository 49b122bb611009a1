/*
 * Backend stand-in (see Backend): the endpoints for log in and password recovery. Texts that the real
 * service would send by SMS (one-time codes, new passwords) are printed to the console as "[sms to …]".
 */
package etopup.backend;

import app.com.distributor_sml_etopup.AppUtils;
import app.com.distributor_sml_etopup.network.ApiUrls;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {
    }

    static void register(Backend b) {
        b.on(ApiUrls.loginUrl, AccountApi::login);
        b.on(ApiUrls.sendCodeUrl, AccountApi::sendCode);
        b.on(ApiUrls.expireForgotPasswordOtpUrl, AccountApi::expireForgotPasswordOtp);
    }

    /**
     * strData (default secret): user id, password, IP, MAC, OS, IMEI, GCM id, app version, designation.
     * Reply: TRUE, id*, full name, designation*, mobile, balance, email, user id, member key**, member salt**, log id
     * (* encrypted with the member's key and salt, ** with the app's default secret and salt).
     */
    static String login(Call call) throws Exception {
        List<String> data = call.defaultData();
        Map<String, Object> m = call.backend.one("SELECT * FROM member WHERE username = ? AND password = ? AND status = 1",
                data.get(0).trim(), data.get(1));
        if (m == null) {
            return Backend.xml("FALSE", "Invalid user id or password");
        }
        char[] key = ((String) m.get("member_key")).toCharArray();
        byte[] salt = ((String) m.get("member_salt")).getBytes();
        char[] secret = AppUtils.defaultSecret.toCharArray();
        byte[] defaultSalt = AppUtils.defaultSalt.getBytes();
        long logId = call.backend.update("INSERT INTO login_log (member_id, username, usertype_id, ip_address, os_details, app_version)"
                + " VALUES (?, ?, ?, ?, ?, ?)", m.get("id"), m.get("username"), m.get("designation"), data.get(2), data.get(4), data.get(7));
        return Backend.xml(AppUtils.trueStatus,
                AppUtils.encryptAes(String.valueOf(m.get("id")), key, salt),
                m.get("full_name"),
                AppUtils.encryptAes(String.valueOf(m.get("designation")), key, salt),
                m.get("mobile"),
                m.get("balance"),
                m.get("emailid"),
                m.get("username"),
                AppUtils.encryptAes((String) m.get("member_key"), secret, defaultSalt),
                AppUtils.encryptAes((String) m.get("member_salt"), secret, defaultSalt),
                logId);
    }

    /** Sends a new one-time code to the member's mobile. Reply: TRUE, message. */
    static String sendCode(Call call) throws Exception {
        Map<String, Object> m = call.caller();
        if (m == null) {
            return Backend.xml("FALSE", "User id does not exist");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        call.backend.update("INSERT OR REPLACE INTO otp (username, purpose, code) VALUES (?, 'password', ?)", m.get("username"), code);
        sms(m, "Your password recovery code is " + code);
        return Backend.xml(AppUtils.trueStatus, "A code has been sent to your registered mobile number");
    }

    /** A new password: six digits for a sub-distributor (designation 4), whose app takes digits only; else "pw" and six digits. */
    static String newPassword(int designation) {
        return String.format(designation == 4 ? "%06d" : "pw%06d", RANDOM.nextInt(1_000_000));
    }

    /** Checks the code, expires it and sets a new password, sent to the member's mobile. Reply: TRUE/FALSE, message. */
    static String expireForgotPasswordOtp(Call call) throws Exception {
        String username = call.param("strUserName");
        Map<String, Object> otp = call.backend.one("SELECT * FROM otp WHERE username = ? AND purpose = 'password' AND code = ?",
                username, call.param("strOTP"));
        if (otp == null) {
            return Backend.xml("FALSE", "Invalid or expired code");
        }
        call.backend.update("DELETE FROM otp WHERE username = ? AND purpose = 'password'", username);
        Map<String, Object> m = call.backend.one("SELECT * FROM member WHERE username = ?", username);
        String password = newPassword(((Number) m.get("designation")).intValue());
        call.backend.update("UPDATE member SET password = ? WHERE username = ?", password, username);
        sms(m, "Your new password is " + password);
        return Backend.xml(AppUtils.trueStatus, "A new password has been sent to your registered mobile number");
    }

    /** The stand-in's SMS outbox: the console. */
    static void sms(Map<String, Object> member, String text) {
        System.out.println("[sms to " + member.get("mobile") + "] " + text);
    }
}
