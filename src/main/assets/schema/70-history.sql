CREATE TABLE IF NOT EXISTS tabel_status_pasti (kode_status VARCHAR PRIMARY KEY NOT NULL, deskripsi VARCHAR, solusi VARCHAR);
