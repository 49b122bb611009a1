-- Backend stand-in (see Backend.java): the commission area's seed, run after core.sql.
-- The distributor (dist01, id 2) has made two slabs below its own commission (slab 1) and set them as the
-- defaults for its new sub-distributors (user type 4) and retailers (5).
INSERT INTO slab (id, owner_id, name) VALUES (2, 2, 'Sub-distributor Standard'), (3, 2, 'Retailer Standard');
INSERT INTO slab_commission (slab_id, operator_id, commission) VALUES
    (2, 1, 4.0), (2, 2, 3.5), (2, 3, 3.0), (2, 4, 2.5), (2, 5, 2.0),
    (3, 1, 3.0), (3, 2, 2.5), (3, 3, 2.0), (3, 4, 1.5), (3, 5, 1.0);
INSERT INTO default_slab (owner_id, user_type, slab_id) VALUES (2, 4, 2), (2, 5, 3);
