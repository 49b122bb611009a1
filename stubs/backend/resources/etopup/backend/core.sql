-- Backend stand-in (see Backend.java): the tables that several areas share, and the seed.
-- Aliases in the app's strSearch clauses name these columns (member: username, full_name, emailid, mobile).
-- Designations: 1 admin, 3 distributor, 4 sub-distributor, 5 retailer. Gender: 0 others, 1 male, 2 female.
-- Mobile operators: 2 (numbers 8xxxxxxxx), 3 (numbers 7xxxxxxxx).

CREATE TABLE member (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    username TEXT NOT NULL UNIQUE,
    password TEXT NOT NULL,
    full_name TEXT NOT NULL,
    emailid TEXT,
    mobile TEXT,
    mobile_operator INTEGER,
    alt_mobile TEXT,
    alt_operator INTEGER,
    designation INTEGER NOT NULL,
    parent_id INTEGER,
    balance REAL NOT NULL DEFAULT 0,
    member_key TEXT NOT NULL,
    member_salt TEXT NOT NULL,
    status INTEGER NOT NULL DEFAULT 1,
    province_id INTEGER,
    city TEXT,
    address TEXT,
    gender TEXT,
    mpin TEXT,
    add_member_rights INTEGER NOT NULL DEFAULT 0,
    auth_status INTEGER NOT NULL DEFAULT 0,
    commission_rights INTEGER NOT NULL DEFAULT 0,
    bulk_transfer_rights INTEGER NOT NULL DEFAULT 0,
    slab_id INTEGER,
    created_on TEXT NOT NULL DEFAULT (datetime('now'))
);

CREATE TABLE operator (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL
);

CREATE TABLE province (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL
);

-- A member's rights on an operator (1 active, 0 inactive).
CREATE TABLE member_operator (
    member_id INTEGER NOT NULL,
    operator_id INTEGER NOT NULL,
    status INTEGER NOT NULL DEFAULT 1,
    PRIMARY KEY (member_id, operator_id)
);

-- Every wallet movement of a member (credit or debit), newest last.
CREATE TABLE txn (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    member_id INTEGER NOT NULL,
    trans_type INTEGER NOT NULL,
    amount REAL NOT NULL,
    balance REAL NOT NULL,
    description TEXT,
    trans_date_time TEXT NOT NULL DEFAULT (datetime('now'))
);

CREATE TABLE wallet_transfer (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    from_id INTEGER NOT NULL,
    to_id INTEGER NOT NULL,
    transfer_amt REAL NOT NULL,
    created_on TEXT NOT NULL DEFAULT (datetime('now'))
);

-- Top-ups (recharges) done by a member; status 1 success, 2 pending, 3 failed, 4 reversed; txn_id: its debit row.
CREATE TABLE recharge (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    member_id INTEGER NOT NULL,
    mobile_number TEXT NOT NULL,
    operator_id INTEGER NOT NULL,
    amount REAL NOT NULL,
    status INTEGER NOT NULL DEFAULT 1,
    source INTEGER NOT NULL DEFAULT 1,
    api_type INTEGER NOT NULL DEFAULT 1,
    dispute TEXT,
    txn_id INTEGER,
    created_on TEXT NOT NULL DEFAULT (datetime('now'))
);

-- Commission earned by a member on a top-up (recharge_id).
CREATE TABLE commission (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    member_id INTEGER NOT NULL,
    operator_id INTEGER NOT NULL,
    amount REAL NOT NULL,
    commission_amt REAL NOT NULL,
    recharge_id INTEGER,
    created_on TEXT NOT NULL DEFAULT (datetime('now'))
);

-- Purchase wallet requests: member_id asks to_id (its upline) for balance; status 0 pending, 1 accepted, 2 rejected.
CREATE TABLE wallet_request (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    member_id INTEGER NOT NULL,
    to_id INTEGER,
    request_amt REAL NOT NULL,
    reference_no TEXT,
    comment TEXT,
    receipt TEXT,
    status INTEGER NOT NULL DEFAULT 0,
    created_on TEXT NOT NULL DEFAULT (datetime('now'))
);

CREATE TABLE login_log (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    member_id INTEGER NOT NULL,
    username TEXT NOT NULL,
    usertype_id INTEGER NOT NULL,
    ip_address TEXT,
    os_details TEXT,
    app_version TEXT,
    last_login_datetime TEXT NOT NULL DEFAULT (datetime('now'))
);

CREATE TABLE notification (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    member_id INTEGER NOT NULL,
    title TEXT NOT NULL,
    message TEXT NOT NULL,
    is_read INTEGER NOT NULL DEFAULT 0,
    created_on TEXT NOT NULL DEFAULT (datetime('now'))
);

-- One-time codes: purpose 'password' (forgot password) or 'mobile' (number update, for the new number in mobile).
CREATE TABLE otp (
    username TEXT NOT NULL,
    purpose TEXT NOT NULL,
    code TEXT NOT NULL,
    mobile TEXT,
    created_on TEXT NOT NULL DEFAULT (datetime('now')),
    PRIMARY KEY (username, purpose)
);

-- Groups of members for bulk transfers.
CREATE TABLE grp (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    owner_id INTEGER NOT NULL,
    group_name TEXT NOT NULL,
    created_on TEXT NOT NULL DEFAULT (datetime('now'))
);

CREATE TABLE grp_member (
    group_id INTEGER NOT NULL,
    member_id INTEGER NOT NULL,
    PRIMARY KEY (group_id, member_id)
);

CREATE TABLE bulk_transfer (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    group_id INTEGER NOT NULL,
    owner_id INTEGER NOT NULL,
    transfer_amt REAL NOT NULL,
    member_count INTEGER NOT NULL,
    amount_transferred REAL NOT NULL,
    status INTEGER NOT NULL DEFAULT 1,
    created_on TEXT NOT NULL DEFAULT (datetime('now'))
);

-- Commission slabs: a slab belongs to the member who made it; its commission per operator in percent.
CREATE TABLE slab (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    owner_id INTEGER NOT NULL,
    name TEXT NOT NULL,
    created_on TEXT NOT NULL DEFAULT (datetime('now'))
);

CREATE TABLE slab_commission (
    slab_id INTEGER NOT NULL,
    operator_id INTEGER NOT NULL,
    commission REAL NOT NULL,
    PRIMARY KEY (slab_id, operator_id)
);

-- A member's default slab for new sub-distributors (user_type 4) and retailers (5).
CREATE TABLE default_slab (
    owner_id INTEGER NOT NULL,
    user_type INTEGER NOT NULL,
    slab_id INTEGER NOT NULL,
    PRIMARY KEY (owner_id, user_type)
);

INSERT INTO operator (id, name) VALUES (1, 'AlphaTel'), (2, 'BetaMobile'), (3, 'GammaNet'), (4, 'DeltaCom'), (5, 'EpsilonFone');
INSERT INTO province (id, name) VALUES (1, 'Central'), (2, 'Eastern'), (3, 'Northern'), (4, 'Southern'), (5, 'Western');

INSERT INTO member (id, username, password, full_name, emailid, mobile, mobile_operator, designation, parent_id, balance,
                    member_key, member_salt, province_id, city, address, gender, mpin,
                    add_member_rights, auth_status, commission_rights, bulk_transfer_rights)
VALUES
    (1, 'admin01', 'admin@123', 'Head Office', 'admin@example.com', '700000001', 3, 1, NULL, 1000000,
     'k3yAdm1nMember01', 's4ltAdm1n0000001', 1, 'Capital', '1 Main Road', '1', '1111', 1, 1, 1, 1),
    (2, 'dist01', 'dist@123', 'Demo Distributor', 'dist01@example.com', '712345678', 3, 3, 1, 50000,
     'k3yD1str1but0r02', 's4ltD1str1but002', 1, 'Capital', '2 Market Street', '1', '2222', 1, 1, 1, 1),
    (3, 'sub01', '482916', 'Sam Subdistributor', 'sub01@example.com', '823456789', 2, 4, 2, 2000,
     'k3ySubD1str1b003', 's4ltSubD1str1003', 2, 'Eastport', '3 Harbour Lane', '2', '3333', 1, 1, 1, 1),
    (4, 'ret01', 'ret@1234', 'Rita Retailer', 'ret01@example.com', '734567890', 3, 5, 2, 500,
     'k3yRet4iler00004', 's4ltRet4iler0004', 3, 'Northville', '4 Hill Road', '2', '4444', 0, 1, 0, 0),
    (5, 'ret02', 'ret@5678', 'Ravi Retailer', 'ret02@example.com', '845678901', 2, 5, 3, 300,
     'k3yRet4iler00005', 's4ltRet4iler0005', 4, 'Southbay', '5 Beach Road', '1', '5555', 0, 1, 0, 0);

INSERT INTO member_operator (member_id, operator_id, status)
SELECT m.id, o.id, 1 FROM member m, operator o;

-- The distributor's own commission comes from the head office's slab.
INSERT INTO slab (id, owner_id, name) VALUES (1, 1, 'Head Office Standard');
INSERT INTO slab_commission (slab_id, operator_id, commission) VALUES (1, 1, 5.0), (1, 2, 4.5), (1, 3, 4.0), (1, 4, 3.5), (1, 5, 3.0);
UPDATE member SET slab_id = 1 WHERE id IN (2, 3);
