/*
 * Backend stand-in (see Backend): the endpoints for profile and settings: the profile record, the
 * registered and alternate mobile numbers (changed only with a one-time code sent to the new number),
 * password change and M-Pin reset. Texts the real service would send by SMS go to the console.
 */
package etopup.backend;

import app.com.distributor_sml_etopup.AppUtils;
import app.com.distributor_sml_etopup.network.ApiUrls;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

final class ProfileApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    private ProfileApi() {
    }

    static void register(Backend b) {
        b.on(ApiUrls.profileUrl, ProfileApi::profile);
        b.on(ApiUrls.updateProfileUrl, ProfileApi::updateProfile);
        b.on(ApiUrls.mobileDetailsUrl, ProfileApi::mobileDetails);
        b.on(ApiUrls.updatePassword, ProfileApi::updatePassword);
        b.on(ApiUrls.resetMpin, ProfileApi::resetMpin);
        b.on(ApiUrls.otpForMobileUpdate, ProfileApi::otpForMobileUpdate);
        b.on(ApiUrls.expireMobileUpdate, ProfileApi::expireMobileUpdate);
        b.on(ApiUrls.removeAlternateNumber, ProfileApi::removeAlternateNumber);
    }

    /**
     * Reply (no status): email ("NA" when none), mobile, full name, mobile operator, province id,
     * province name, city, address, user id, gender (0 others, 1 male, 2 female).
     */
    static String profile(Call call) throws Exception {
        Map<String, Object> m = call.backend.one("SELECT m.*, p.name AS province_name FROM member m LEFT JOIN province p"
                + " ON p.id = m.province_id WHERE m.username = ? AND m.id = ?", call.param("strUserName"), call.param("intUserId"));
        if (m == null) {
            return Backend.xml("FALSE", "Invalid user");
        }
        return Backend.xml(m.get("emailid") == null ? "NA" : m.get("emailid"), m.get("mobile"), m.get("full_name"),
                m.get("mobile_operator"), m.get("province_id"), m.get("province_name"), m.get("city"), m.get("address"),
                m.get("username"), m.get("gender") == null ? "0" : m.get("gender"));
    }

    /**
     * strData (member key): user id, full name, email|NA, gender, mobile, province id, province name, city,
     * address, designation, device fields, designation, then operator, old operator, old alternate operator, new alternate
     * number|0, old mobile, old alternate number|0, alternate operator|0. Reply: TRUE/FALSE, message.
     */
    static String updateProfile(Call call) throws Exception {
        Map<String, Object> m = call.caller();
        if (m == null) {
            return Backend.xml("FALSE", "Invalid user");
        }
        List<String> d = call.record(m, 0);
        int n = d == null ? 0 : d.size();
        if (n < 16) {
            return Backend.xml("FALSE", "Invalid request");
        }
        String operator = d.get(n - 7).trim(), altMobile = d.get(n - 4).trim(), altOperator = d.get(n - 1).trim();
        if (!fits(d.get(4).trim(), operator)) {
            return Backend.xml("FALSE", "Mobile number does not match its operator");
        }
        boolean hasAlt = !altMobile.equals("0");
        if (hasAlt && !fits(altMobile, altOperator)) {
            return Backend.xml("FALSE", "Alternate number does not match its operator");
        }
        String email = d.get(2).trim();
        call.backend.update("UPDATE member SET full_name = ?, emailid = ?, gender = ?, mobile = ?, mobile_operator = ?, province_id = ?,"
                        + " city = ?, address = ?, alt_mobile = ?, alt_operator = ? WHERE id = ?",
                d.get(1).trim(), email.equals("NA") ? null : email, d.get(3).trim(), d.get(4).trim(), operator, d.get(5).trim(),
                d.get(7).trim(), d.get(8).trim(), hasAlt ? altMobile : null, hasAlt ? altOperator : null, m.get("id"));
        return Backend.xml(AppUtils.trueStatus, "Profile updated successfully");
    }

    /**
     * intType 1 (registered) or 2 (alternate). Reply: TRUE, label, number, operator id, mobile type; for type 1
     * with an alternate number also 2, alternate number, alternate operator id. FALSE, message when there is none.
     */
    static String mobileDetails(Call call) throws Exception {
        Map<String, Object> m = call.member();
        if (m == null) {
            return Backend.xml("FALSE", "Invalid user");
        }
        boolean hasAlt = m.get("alt_mobile") != null;
        if (call.param("intType").equals("2")) {
            return hasAlt ? Backend.xml(AppUtils.trueStatus, "Alternate mobile", m.get("alt_mobile"), m.get("alt_operator"), 2)
                    : Backend.xml("FALSE", "No alternate number");
        }
        return Backend.xml(AppUtils.trueStatus, "Registered mobile", m.get("mobile"), m.get("mobile_operator"), 1,
                hasAlt ? List.of(2, m.get("alt_mobile"), m.get("alt_operator")) : List.of());
    }

    /** strData (member key): old password, new password, user id, designation, device fields. Reply: TRUE/FALSE, message. */
    static String updatePassword(Call call) throws Exception {
        Map<String, Object> m = call.caller();
        if (m == null) {
            return Backend.xml("FALSE", "Invalid user");
        }
        List<String> d = call.record(m, 2);
        if (d == null) {
            return Backend.xml("FALSE", "Invalid request");
        }
        if (!d.get(0).equals(m.get("password"))) {
            return Backend.xml("FALSE", "Old password is incorrect");
        }
        call.backend.update("UPDATE member SET password = ? WHERE id = ?", d.get(1), m.get("id"));
        return Backend.xml(AppUtils.trueStatus, "Password changed successfully, please log in again");
    }

    /** Sets a new M-Pin (never the old one), sent to the registered mobile. Reply: TRUE/FALSE, message. */
    static String resetMpin(Call call) throws Exception {
        Map<String, Object> m = call.member();
        if (m == null) {
            return Backend.xml("FALSE", "Invalid user");
        }
        String mpin;
        do {
            mpin = String.format("%04d", RANDOM.nextInt(10_000));
        } while (mpin.equals(m.get("mpin")));
        call.backend.update("UPDATE member SET mpin = ? WHERE id = ?", mpin, m.get("id"));
        AccountApi.sms(m, "Your new M-Pin is " + mpin);
        return Backend.xml(AppUtils.trueStatus, "Your new M-Pin has been sent to your registered mobile number");
    }

    /** Sends a code to the new number strMobile (operator intOperaterID, type intMobType). Reply: TRUE/FALSE, message. */
    static String otpForMobileUpdate(Call call) throws Exception {
        Map<String, Object> m = call.member();
        String mobile = call.param("strMobile");
        if (m == null) {
            return Backend.xml("FALSE", "Invalid user");
        }
        if (!fits(mobile, call.param("intOperaterID"))) {
            return Backend.xml("FALSE", "Mobile number does not match its operator");
        }
        if (call.backend.one("SELECT id FROM member WHERE mobile = ? OR alt_mobile = ?", mobile, mobile) != null) {
            return Backend.xml("FALSE", "This number is already registered");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        call.backend.update("INSERT OR REPLACE INTO otp (username, purpose, code, mobile) VALUES (?, 'mobile', ?, ?)",
                m.get("username"), code, mobile);
        AccountApi.sms(Map.of("mobile", mobile), "Your mobile number update code is " + code);
        return Backend.xml(AppUtils.trueStatus, "An OTP has been sent to " + mobile);
    }

    /** Checks the code sent to strNewMobileNumber and makes it the number of type intMobileType. Reply: TRUE/FALSE, message. */
    static String expireMobileUpdate(Call call) throws Exception {
        Map<String, Object> m = call.member();
        String mobile = call.param("strNewMobileNumber"), operator = call.param("intNewOperaterID"), type = call.param("intMobileType");
        if (m == null) {
            return Backend.xml("FALSE", "Invalid user");
        }
        if (call.backend.one("SELECT code FROM otp WHERE username = ? AND purpose = 'mobile' AND code = ? AND mobile = ?",
                m.get("username"), call.param("strOTP"), mobile) == null) {
            return Backend.xml("FALSE", "Invalid or expired OTP");
        }
        if (!fits(mobile, operator)) {
            return Backend.xml("FALSE", "Mobile number does not match its operator");
        }
        if (!type.equals("1") && !type.equals("2")) {
            return Backend.xml("FALSE", "Select the mobile type");
        }
        call.backend.update("DELETE FROM otp WHERE username = ? AND purpose = 'mobile'", m.get("username"));
        call.backend.update(type.equals("1") ? "UPDATE member SET mobile = ?, mobile_operator = ? WHERE id = ?"
                : "UPDATE member SET alt_mobile = ?, alt_operator = ? WHERE id = ?", mobile, operator, m.get("id"));
        return Backend.xml(AppUtils.trueStatus, "Mobile number updated successfully");
    }

    /** Removes the caller's alternate number strAlterMobile. Reply: TRUE/FALSE, message. */
    static String removeAlternateNumber(Call call) throws Exception {
        Map<String, Object> m = call.member();
        if (m == null || !call.param("strAlterMobile").equals(m.get("alt_mobile"))) {
            return Backend.xml("FALSE", "This is not your alternate number");
        }
        call.backend.update("UPDATE member SET alt_mobile = NULL, alt_operator = NULL WHERE id = ?", m.get("id"));
        return Backend.xml(AppUtils.trueStatus, "Alternate number removed");
    }


    /** Operator 2 takes numbers 8xxxxxxxx, operator 3 numbers 7xxxxxxxx. */
    private static boolean fits(String mobile, String operator) {
        return operator.equals("2") ? AppUtils.matchesPattern(AppUtils.phonePatternB, mobile)
                : operator.equals("3") && AppUtils.matchesPattern(AppUtils.phonePatternA, mobile);
    }
}
