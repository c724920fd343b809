CREATE TABLE IF NOT EXISTS tabel_setting (kode TEXT PRIMARY KEY, text1 TEXT, text2 TEXT, text3 TEXT, text4 TEXT, text5 TEXT, text6 TEXT, picture1 BLOB);
INSERT OR IGNORE INTO tabel_setting (kode, text1) VALUES ('printer', 'BlueTooth Printer'), ('tanggal_update', '170101083900'), ('password', NULL), ('cust_no_alamat_npwp', NULL);
