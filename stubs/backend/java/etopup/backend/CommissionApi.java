/*
 * Backend stand-in (see Backend): the endpoints for commission and slabs. A member's own commission per
 * operator is that of its slab (member.slab_id); a slab it makes may give each operator from 0 up to its own
 * commission (an operator it has none for: 0).
 */
package etopup.backend;

import app.com.distributor_sml_etopup.AppUtils;
import app.com.distributor_sml_etopup.network.ApiUrls;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CommissionApi {
    private CommissionApi() {
    }

    static void register(Backend b) {
        b.on(ApiUrls.GET_COMMISSION_PER_OPERATOR, CommissionApi::commissionPerOperator);
        b.on(ApiUrls.CREATE_SLAB, CommissionApi::createSlab);
        b.on(ApiUrls.SLAB_DROPDOWN_URL, CommissionApi::slabDropdown);
        b.on(ApiUrls.SLAB_DETAILS_URL, CommissionApi::slabDetails);
        b.on(ApiUrls.UPDATE_SLAB_URL, CommissionApi::updateSlab);
        b.on(ApiUrls.GET_DEFAULT_SLAB, CommissionApi::defaultSlab);
        b.on(ApiUrls.SET_DEFAULT_SLABS, CommissionApi::setDefaultSlabs);
        b.on(ApiUrls.DIRECT_MEMBERS_URL, CommissionApi::directMembers);
        b.on(ApiUrls.ASSIGN_SLAB_URL, CommissionApi::assignSlab);
    }

    /**
     * Reply [0]: JSON {"error":{"status":"1"|"0"},"er_android_MySlab":[{operatorId,operatorName,commission,slabType}]}:
     * the caller's own commission per operator; with slabType "Mega-Slab" it is followed, per operator alike, by the
     * default slabs the caller gives downward (distributor: sub-distributor's then retailer's; sub-distributor:
     * retailer's), sent only when all of those defaults are set.
     */
    static String commissionPerOperator(Call call) throws Exception {
        Map<String, Object> me = call.member();
        List<Map<String, Object>> own = call.backend.query("SELECT o.id, o.name, sc.commission FROM slab_commission sc "
                + "JOIN operator o ON o.id = sc.operator_id WHERE sc.slab_id = ? ORDER BY o.id", me.get("slab_id"));
        List<Object> parts = new ArrayList<>();
        parts.add(me.get("slab_id"));
        int designation = ((Number) me.get("designation")).intValue();
        for (int type = designation + 1; type <= 5 && designation >= 3; type++) {
            Map<String, Object> d = call.backend.one("SELECT slab_id FROM default_slab WHERE owner_id = ? AND user_type = ?",
                    me.get("id"), type);
            parts.add(d == null ? null : d.get("slab_id"));
        }
        String slabType = parts.size() > 1 && !parts.contains(null) ? "Mega-Slab" : "Slab";
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < (slabType.equals("Mega-Slab") ? parts.size() : 1); i++) {
            for (Map<String, Object> op : own) {
                Map<String, Object> c = i == 0 ? op : call.backend.one(
                        "SELECT commission FROM slab_commission WHERE slab_id = ? AND operator_id = ?", parts.get(i), op.get("id"));
                Map<String, String> item = new LinkedHashMap<>();
                item.put("operatorId", String.valueOf(op.get("id")));
                item.put("operatorName", (String) op.get("name"));
                item.put("commission", number(c == null ? 0 : c.get("commission")));
                item.put("slabType", slabType);
                list.add(item);
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", Map.of("status", list.isEmpty() ? "0" : "1"));
        reply.put("er_android_MySlab", list);
        return Backend.xml(new Gson().toJson(reply));
    }

    /** Reply: [0] TRUE/FALSE, [1] message. A name is required; each commission 0..own commission. */
    static String createSlab(Call call) throws Exception {
        Map<String, Object> me = call.member();
        String name = call.param("strPackageName");
        if (name.isEmpty()) {
            return Backend.xml("FALSE", "Slab name is required");
        }
        double[] comm = new double[5];
        for (int op = 1; op <= 5; op++) {
            String refusal = checkCommission(call.backend, me, op, call.param("dblCommOP" + op));
            if (refusal != null) {
                return Backend.xml("FALSE", refusal);
            }
            comm[op - 1] = Double.parseDouble(call.param("dblCommOP" + op));
        }
        long id = call.backend.update("INSERT INTO slab (owner_id, name) VALUES (?, ?)", me.get("id"), name);
        for (int op = 1; op <= 5; op++) {
            call.backend.update("INSERT INTO slab_commission (slab_id, operator_id, commission) VALUES (?, ?, ?)", id, op, comm[op - 1]);
        }
        return Backend.xml(AppUtils.trueStatus, "Slab " + name + " created successfully");
    }

    /** null when the value is a commission from 0 up to the member's own for that operator, else the refusal. */
    static String checkCommission(Backend b, Map<String, Object> me, int operatorId, String value) throws SQLException {
        Map<String, Object> op = b.one("SELECT o.name, sc.commission FROM operator o LEFT JOIN slab_commission sc "
                + "ON sc.operator_id = o.id AND sc.slab_id = ? WHERE o.id = ?", me.get("slab_id"), operatorId);
        if (op == null) {
            return "Invalid operator";
        }
        double own = op.get("commission") == null ? 0 : ((Number) op.get("commission")).doubleValue();
        double c;
        try {
            c = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return "Invalid commission for " + op.get("name");
        }
        if (!(c >= 0 && c <= own)) {
            return "Commission for " + op.get("name") + " must be between 0 and " + number(own) + "%";
        }
        return null;
    }

    /** Reply: [0] TRUE, then (slab id, slab name) per slab of reseller_id, which must be the caller; FALSE, message when none. */
    static String slabDropdown(Call call) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : call.backend.query("SELECT id, name FROM slab WHERE owner_id = ? AND owner_id = ? ORDER BY id",
                call.member().get("id"), call.param("reseller_id"))) {
            out.add(s.get("id"));
            out.add(s.get("name"));
        }
        return out.isEmpty() ? Backend.xml("FALSE", "No slabs found") : Backend.xml(AppUtils.trueStatus, out);
    }

    /** Reply: [0] TRUE, then per operator 5 values: slab id, operator id, commission, operator name, slab name; FALSE, message. */
    static String slabDetails(Call call) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : call.backend.query("SELECT s.id, sc.operator_id, sc.commission, o.name AS op, s.name FROM slab s "
                + "JOIN slab_commission sc ON sc.slab_id = s.id JOIN operator o ON o.id = sc.operator_id "
                + "WHERE s.id = ? AND s.owner_id = ? AND s.owner_id = ? ORDER BY sc.operator_id",
                call.param("intSlabID"), call.member().get("id"), call.param("intParentID"))) {
            out.addAll(List.of(r.get("id"), r.get("operator_id"), number(r.get("commission")), r.get("op"), r.get("name")));
        }
        return out.isEmpty() ? Backend.xml("FALSE", "Slab not found") : Backend.xml(AppUtils.trueStatus, out);
    }

    /** Reply: [0] message. Sets one operator's commission of one of the caller's slabs (0..own commission). */
    static String updateSlab(Call call) throws Exception {
        Map<String, Object> me = call.member();
        if (!ownSlab(call, call.param("intSlabID")) || !call.param("intResellerID").equals(String.valueOf(me.get("id")))) {
            return Backend.xml("Slab not found");
        }
        int op = Call.toInt(call.param("intOperatorID"), 0);
        String refusal = checkCommission(call.backend, me, op, call.param("dblComm"));
        if (refusal != null) {
            return Backend.xml(refusal);
        }
        call.backend.update("INSERT OR REPLACE INTO slab_commission (slab_id, operator_id, commission) VALUES (?, ?, ?)",
                call.param("intSlabID"), op, Double.parseDouble(call.param("dblComm")));
        return Backend.xml("Commission updated successfully");
    }

    /**
     * Reply: [0] TRUE, [1] member id, [2] user name, [3] full name, then per user type 4 and 5: type, default slab
     * name, default slab id ([4]-[6] sub-distributor, [7]-[9] retailer; "None"/"0" when unset). FALSE, message.
     */
    static String defaultSlab(Call call) throws Exception {
        Map<String, Object> me = call.member();
        if (!call.param("intResellerID").equals(String.valueOf(me.get("id")))) {
            return Backend.xml("FALSE", "Invalid member");
        }
        List<Object> out = new ArrayList<>(List.of(AppUtils.trueStatus, me.get("id"), me.get("username"), me.get("full_name")));
        for (int type = 4; type <= 5; type++) {
            Map<String, Object> d = call.backend.one("SELECT s.id, s.name FROM default_slab d JOIN slab s ON s.id = d.slab_id "
                    + "WHERE d.owner_id = ? AND d.user_type = ?", me.get("id"), type);
            out.addAll(List.of(type, d == null ? "None" : d.get("name"), d == null ? 0 : d.get("id")));
        }
        return Backend.xml(out);
    }

    /** Reply: [0] message. Stores the caller's default slab for user type 4 (sub-distributor) or 5 (retailer). */
    static String setDefaultSlabs(Call call) throws Exception {
        String type = call.param("intUserType");
        if (!type.equals("4") && !type.equals("5")) {
            return Backend.xml("Invalid user type");
        }
        if (!ownSlab(call, call.param("intNewSlabId")) || !call.param("intResellerID").equals(String.valueOf(call.member().get("id")))) {
            return Backend.xml("Slab not found");
        }
        call.backend.update("INSERT OR REPLACE INTO default_slab (owner_id, user_type, slab_id) VALUES (?, ?, ?)",
                call.member().get("id"), Integer.parseInt(type), Integer.parseInt(call.param("intNewSlabId")));
        return Backend.xml("Default slab saved successfully");
    }

    /** Reply: [0] TRUE, then per member directly under intParentID (the caller): member id, full name, mobile, email, user type; FALSE, message. */
    static String directMembers(Call call) throws Exception {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : call.backend.query("SELECT id, full_name, mobile, emailid, CASE designation WHEN 4 "
                + "THEN 'Sub-distributor' WHEN 5 THEN 'Retailer' ELSE 'Distributor' END AS type FROM member "
                + "WHERE parent_id = ? AND parent_id = ? ORDER BY id", call.member().get("id"), call.param("intParentID"))) {
            out.addAll(m.values());
        }
        return out.isEmpty() ? Backend.xml("FALSE", "No direct members found") : Backend.xml(AppUtils.trueStatus, out);
    }

    /** Reply: [0] TRUE/FALSE, [1] message. Gives a direct member of the caller one of the caller's slabs. */
    static String assignSlab(Call call) throws Exception {
        Map<String, Object> m = call.backend.one("SELECT * FROM member WHERE id = ? AND parent_id = ? AND parent_id = ?",
                call.param("intMemberID"), call.member().get("id"), call.param("intResellerID"));
        if (m == null) {
            return Backend.xml("FALSE", "Member not found");
        }
        if (!ownSlab(call, call.param("intNewSlabId"))) {
            return Backend.xml("FALSE", "Slab not found");
        }
        call.backend.update("UPDATE member SET slab_id = ? WHERE id = ?", Integer.parseInt(call.param("intNewSlabId")), m.get("id"));
        return Backend.xml(AppUtils.trueStatus, "Slab assigned to " + m.get("full_name"));
    }

    private static boolean ownSlab(Call call, String slabId) throws SQLException {
        return call.backend.one("SELECT id FROM slab WHERE id = ? AND owner_id = ?", slabId, call.member().get("id")) != null;
    }

    /** A commission as text without trailing zeros: 4.50 → "4.5", 5.0 → "5". */
    static String number(Object value) {
        return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
    }
}
