-- Backend stand-in (see Backend.java): profile and settings.
-- A mobile number update code is for one new number: otp gets the number it was sent to.
ALTER TABLE otp ADD COLUMN mobile TEXT;

-- The distributor has an alternate number (operator 2, numbers 8xxxxxxxx).
UPDATE member SET alt_mobile = '812340002', alt_operator = 2 WHERE username = 'dist01';
