-- Backend stand-in (see Backend.java): support tickets and their chat, and the support area's seed
-- (categories, a ticket with a support reply, pending wallet requests and notifications for dist01).
-- Aliases in the app's clauses: a = support_ticket (strOrderby a.userid); for wallet requests see core.sql.

-- Support categories offered to an app user type (intusertype; 2 = this app).
CREATE TABLE support_category (
    id INTEGER PRIMARY KEY,
    name TEXT NOT NULL,
    user_type INTEGER NOT NULL DEFAULT 2
);

-- A ticket raised by a member (userid, with the member's designation as user_type).
CREATE TABLE support_ticket (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    userid INTEGER NOT NULL,
    user_type INTEGER NOT NULL,
    category_id INTEGER NOT NULL,
    priority TEXT NOT NULL,
    subject TEXT NOT NULL,
    message TEXT NOT NULL,
    status TEXT NOT NULL DEFAULT 'Open',
    created_on TEXT NOT NULL DEFAULT (datetime('now')),
    updated_on TEXT NOT NULL DEFAULT (datetime('now'))
);

-- A ticket's chat: the opening message, the member's messages and support's replies (from_support 1),
-- each with an optional attachment (a support_file name).
CREATE TABLE support_message (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    ticket_id INTEGER NOT NULL,
    sender_id INTEGER NOT NULL,
    from_support INTEGER NOT NULL DEFAULT 0,
    message TEXT NOT NULL,
    attachment TEXT,
    created_on TEXT NOT NULL DEFAULT (datetime('now'))
);

-- Attached images; a file's link is AppUtils.supportUrl + name.
CREATE TABLE support_file (
    name TEXT PRIMARY KEY,
    data BLOB NOT NULL
);

INSERT INTO support_category (id, name, user_type) VALUES (1, 'Top-up failure', 2), (2, 'Wallet and balance', 2), (3, 'Account', 2);

INSERT INTO support_ticket (id, userid, user_type, category_id, priority, subject, message, created_on, updated_on)
VALUES (1, 2, 3, 1, 'high', 'Top-up not received', 'A top-up shows success but the customer got nothing.',
        '2024-05-02 10:15:00', '2024-05-02 11:00:00');
INSERT INTO support_message (ticket_id, sender_id, from_support, message, created_on) VALUES
    (1, 2, 0, 'A top-up shows success but the customer got nothing.', '2024-05-02 10:15:00'),
    (1, 1, 1, 'We are checking with the operator and will update you shortly.', '2024-05-02 11:00:00');

INSERT INTO wallet_request (member_id, to_id, request_amt, reference_no, comment, created_on) VALUES
    (4, 2, 250, 'DEP-4411', 'Weekend stock', '2024-05-03 09:30:00'),
    (3, 2, 1200, 'DEP-3307', 'Monthly top up', '2024-05-03 12:45:00');

INSERT INTO notification (member_id, title, message, created_on) VALUES
    (2, 'Welcome', 'Your distributor account is active.', '2024-05-01 08:00:00'),
    (2, 'Wallet request', 'Rita Retailer asked for a wallet top up.', '2024-05-03 09:30:00'),
    (2, 'Maintenance', 'Top-ups pause on Sunday from 01:00 to 02:00.', '2024-05-04 18:00:00');
