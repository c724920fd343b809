CREATE TABLE IF NOT EXISTS tabel_iklan (judul TEXT, isi TEXT, link TEXT, gambar TEXT);
