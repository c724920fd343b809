CREATE TABLE IF NOT EXISTS tabel_iklan (judul TEXT, isi TEXT, link TEXT, gambar TEXT);
INSERT INTO tabel_iklan (judul, isi, link, gambar) VALUES ('Promo Pulsa', 'Diskon 10% untuk pembelian pulsa semua operator bulan ini.', 'https://www.shop.example/pages/promo', 'default_ads_image');
