-- Backend stand-in (see Backend.java): the home area's tables.

-- Receipt images of purchase wallet requests; wallet_request.receipt holds the name.
CREATE TABLE wallet_receipt (
    name TEXT PRIMARY KEY,
    data BLOB NOT NULL
);
