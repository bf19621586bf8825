-- Sample database of machine M1, as the machine would leave it.
CREATE TABLE users (user_name TEXT, user_pwd TEXT, user_level INTEGER, user_rfid TEXT, user_rfid_pwd TEXT);
CREATE TABLE CocktailsMade (pos INTEGER, ck_name TEXT, CocktailSize INTEGER, TimestampStr TEXT,
    vip TEXT, user TEXT, ck_cost REAL, ck_sold_price REAL, CocktailSizeOz REAL);
CREATE TABLE vips (vip_name TEXT);
CREATE TABLE drinks (dk_id INTEGER, dk_name TEXT, dk_size REAL, dk_rem_perc REAL, dk_ml_erogated REAL);
CREATE TABLE bottles (pos INTEGER, dk_id INTEGER, dk_en INTEGER);
CREATE TABLE pumps (pos INTEGER, dk_id INTEGER, dk_en INTEGER);
CREATE TABLE tanks (pos INTEGER, dk_id INTEGER, dk_en INTEGER);
CREATE TABLE taps (pos INTEGER, dk_id INTEGER, dk_en INTEGER);

INSERT INTO users VALUES ('alice', 'a1', 0, '1', '1111'), ('bob', 'b2', 2, '0', ''),
    ('carl', 'c3', 3, '', ''), ('dora', 'd4', 1, '1', '4444'), ('tech', 't5', -1, '0', '');
INSERT INTO CocktailsMade VALUES
    (1, 'Mojito', 200, '2026-03-01 18:30:00', '', 'alice', 1.25, 6.0, 6.76),
    (2, 'Negroni', 150, '2026-03-01 21:05:00', 'Mr Rossi', 'bob', 2.1, 8.0, 5.07),
    (3, 'Spritz', 250, '2026-03-02 19:00:00', '', '', 1.5, 5.5, 8.45),
    (4, 'Mojito', 200, '2026-03-02 22:15:00', 'Ms Bianchi', 'alice', 1.25, 6.0, 6.76),
    (5, 'Margarita', 180, '2026-03-03 20:40:00', 'Mr Rossi', '', 1.8, 7.0, 6.09);
INSERT INTO vips VALUES (''), ('Mr Rossi'), ('Ms Bianchi'), ('Dr Verdi');
INSERT INTO drinks VALUES (1, 'Rum', 700, 875, 87.5), (2, 'Gin', 700, 1200, 0),
    (3, 'Vodka', 1000, -50, 1000), (4, 'Campari', 700, 400, 420), (5, 'Prosecco', 750, 330, 502),
    (6, 'Lime juice', 1000, 500, 500);
INSERT INTO bottles VALUES (1, 1, 1), (2, 2, 1), (3, 3, 1);
INSERT INTO pumps VALUES (1, 6, 1);
INSERT INTO tanks VALUES (1, 4, 0);
INSERT INTO taps VALUES (1, 5, 1);
