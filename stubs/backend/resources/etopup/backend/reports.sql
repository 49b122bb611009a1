-- Backend stand-in (see Backend.java): the reports' seed records of dist01 (id 2),
-- dated relative to now so that the report filters (dates default to today) behave.

-- dist01's wallet: two credits from admin01, transfers to sub01 and ret01 (closing at its 50000).
INSERT INTO txn (member_id, trans_type, amount, balance, description, trans_date_time) VALUES
    (2, 1, 18500, 48500, 'Fund transfer from admin01', datetime('now', '-6 days')),
    (2, 1, 3000, 51500, 'Fund transfer from admin01', datetime('now', '-4 days')),
    (2, 2, 1000, 50500, 'Fund transfer to sub01', datetime('now', '-2 days')),
    (2, 2, 500, 50000, 'Fund transfer to ret01', datetime('now', '-1 day'));
INSERT INTO wallet_transfer (from_id, to_id, transfer_amt, created_on) VALUES
    (1, 2, 18500, datetime('now', '-6 days')),
    (1, 2, 3000, datetime('now', '-4 days')),
    (2, 3, 1000, datetime('now', '-2 days')),
    (2, 4, 500, datetime('now', '-1 day'));

-- Top-ups in dist01's tree: by ret01 (under it), itself, ret02 (under sub01); two reversed (status 4).
INSERT INTO txn (member_id, trans_type, amount, balance, description, trans_date_time) VALUES
    (4, 2, 100, 500, 'Top-up 734000111', datetime('now', '-1 day'));
INSERT INTO recharge (member_id, mobile_number, operator_id, amount, status, source, api_type, txn_id, created_on) VALUES
    (4, '734000111', 3, 100, 1, 2, 2, (SELECT MAX(id) FROM txn WHERE member_id = 4), datetime('now', '-1 day'));
INSERT INTO recharge (member_id, mobile_number, operator_id, amount, status, source, api_type, created_on) VALUES
    (2, '712000222', 1, 50, 3, 3, 2, datetime('now', '-2 days')),
    (4, '734000333', 2, 200, 4, 2, 3, datetime('now', '-1 day')),
    (5, '845000444', 2, 75, 4, 4, 2, datetime('now', '-3 days')),
    (3, '823000555', 1, 300, 1, 2, 2, datetime('now', '-2 days'));

-- dist01's commission on its downline's successful top-ups.
INSERT INTO commission (member_id, operator_id, amount, commission_amt, recharge_id, created_on)
SELECT 2, operator_id, amount, amount * 0.04, id, created_on FROM recharge WHERE mobile_number IN ('734000111', '823000555');

-- dist01's purchase wallet requests to admin01: one pending, one accepted.
INSERT INTO wallet_request (member_id, to_id, request_amt, reference_no, comment, status, created_on) VALUES
    (2, 1, 5000, 'BANK-001', 'Weekly top-up stock', 0, datetime('now', '-1 day')),
    (2, 1, 2500, 'BANK-002', 'Festival stock', 1, datetime('now', '-3 days'));

INSERT INTO login_log (member_id, username, usertype_id, ip_address, os_details, app_version, last_login_datetime) VALUES
    (2, 'dist01', 3, '10.0.0.21', 'Android 11', '1.0', datetime('now', '-2 days')),
    (2, 'dist01', 3, '10.0.0.22', 'Android 12', '1.1', datetime('now', '-1 day'));

-- A group of dist01 with two bulk transfers to its two members.
INSERT INTO grp (owner_id, group_name, created_on) VALUES (2, 'Weekly Payout', datetime('now', '-7 days'));
INSERT INTO grp_member (group_id, member_id)
SELECT g.id, m.id FROM grp g, member m WHERE g.owner_id = 2 AND g.group_name = 'Weekly Payout' AND m.id IN (3, 4);
INSERT INTO bulk_transfer (group_id, owner_id, transfer_amt, member_count, amount_transferred, status, created_on)
SELECT id, 2, 100, 2, 200, 1, datetime('now', '-2 days') FROM grp WHERE owner_id = 2 AND group_name = 'Weekly Payout';
INSERT INTO bulk_transfer (group_id, owner_id, transfer_amt, member_count, amount_transferred, status, created_on)
SELECT id, 2, 50, 2, 50, 2, datetime('now', '-1 day') FROM grp WHERE owner_id = 2 AND group_name = 'Weekly Payout';
