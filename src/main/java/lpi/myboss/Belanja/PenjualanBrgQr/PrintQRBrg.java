package lpi.myboss.Belanja.PenjualanBrgQr;

import android.os.Bundle;

import lpi.myboss.PrinterBluetooth.DialogPrintData;

/**
 * Prints the payment slip of one item sold by QR (from BayarQrFragment2): the shop, the item
 * ("product"), its price ("harga") and the payment token the QR carries ("token").
 */
public class PrintQRBrg extends DialogPrintData {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("data_string", getIntent().getStringExtra("nama_toko") + "\n"
                + getIntent().getStringExtra("alamat_toko") + "\n\n"
                + "Produk : " + getIntent().getStringExtra("product") + "\n"
                + "Harga  : Rp. " + getIntent().getStringExtra("harga") + "\n"
                + "Token  : " + getIntent().getStringExtra("token") + "\n");
        super.onCreate(savedInstanceState);
    }
}
