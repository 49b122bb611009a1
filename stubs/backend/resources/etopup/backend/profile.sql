-- Backend stand-in (see Backend.java): profile and settings.
-- The distributor has an alternate number (operator 2, numbers 8xxxxxxxx).
UPDATE member SET alt_mobile = '812340002', alt_operator = 2 WHERE username = 'dist01';
