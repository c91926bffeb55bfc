-- The photo database that the stand-in serves: built by PhotoServer when it starts.
-- Each model's id is its name; photos and similar models are keyed by it.
-- similar holds the similar models' ids as an SQL list: 'id','id'.
CREATE TABLE Model (id TEXT PRIMARY KEY, Name TEXT, Born TEXT, Breast TEXT, Waist TEXT, Hips TEXT, Height TEXT, Tag TEXT);
CREATE TABLE Images (id TEXT, Link TEXT);
CREATE TABLE Similar (id TEXT, similar TEXT);
INSERT INTO Model VALUES ('Aiko Sato', 'Aiko Sato', '1995-04-12', '86', '58', '85', '160', 'gravure, cosplay');
INSERT INTO Images VALUES ('Aiko Sato', '{server}/photos/aiko1.png');
INSERT INTO Images VALUES ('Aiko Sato', '{server}/photos/aiko2.png');
INSERT INTO Images VALUES ('Aiko Sato', '{server}/photos/aiko3.png');
INSERT INTO Images VALUES ('Aiko Sato', '{server}/photos/aiko4.png');
INSERT INTO Similar VALUES ('Aiko Sato', '''Bella Ito'',''Chika Mori'',''Dana Kato'',''Emi Ueda''');
INSERT INTO Model VALUES ('Bella Ito', 'Bella Ito', '1997-09-03', '88', '59', '87', '158', 'drama');
INSERT INTO Images VALUES ('Bella Ito', '{server}/photos/bella1.png');
INSERT INTO Images VALUES ('Bella Ito', '{server}/photos/bella2.png');
INSERT INTO Images VALUES ('Bella Ito', '{server}/photos/bella3.png');
INSERT INTO Similar VALUES ('Bella Ito', '''Aiko Sato'',''Dana Kato''');
INSERT INTO Model VALUES ('Chika Mori', 'Chika Mori', '1994-01-21', '83', '56', '84', '165', 'idol, variety');
INSERT INTO Images VALUES ('Chika Mori', '{server}/photos/chika1.png');
INSERT INTO Images VALUES ('Chika Mori', '{server}/photos/chika2.png');
INSERT INTO Images VALUES ('Chika Mori', '{server}/photos/chika3.png');
INSERT INTO Images VALUES ('Chika Mori', '{server}/photos/chika4.png');
INSERT INTO Images VALUES ('Chika Mori', '{server}/photos/chika5.png');
INSERT INTO Similar VALUES ('Chika Mori', '''Aiko Sato''');
INSERT INTO Model VALUES ('Dana Kato', 'Dana Kato', '1998-06-30', '90', '60', '88', '162', 'gravure');
INSERT INTO Images VALUES ('Dana Kato', '{server}/photos/dana1.png');
INSERT INTO Images VALUES ('Dana Kato', '{server}/photos/dana2.png');
INSERT INTO Images VALUES ('Dana Kato', '{server}/photos/dana3.png');
INSERT INTO Images VALUES ('Dana Kato', '{server}/photos/dana4.png');
INSERT INTO Images VALUES ('Dana Kato', '{server}/photos/dana5.png');
INSERT INTO Images VALUES ('Dana Kato', '{server}/photos/dana6.png');
INSERT INTO Similar VALUES ('Dana Kato', '''Bella Ito'',''Chika Mori'',''Emi Ueda''');
INSERT INTO Model VALUES ('Emi Ueda', 'Emi Ueda', '1996-11-08', '82', '57', '83', '155', 'cosplay');
INSERT INTO Images VALUES ('Emi Ueda', '{server}/photos/emi1.png');
INSERT INTO Images VALUES ('Emi Ueda', '{server}/photos/emi2.png');
INSERT INTO Images VALUES ('Emi Ueda', '{server}/photos/emi3.png');
INSERT INTO Model VALUES ('Fumi Hara', 'Fumi Hara', '1999-02-14', '84', '58', '86', '159', 'newcomer');
INSERT INTO Similar VALUES ('Fumi Hara', '''Aiko Sato''');
