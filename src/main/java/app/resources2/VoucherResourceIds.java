/*
 * Holds three fixed int constants under voucher id names.
 */
package app.resources2;

public final class VoucherResourceIds {

    public static final int voucherFirstId = 2131820631;

    public static final int voucherSecondId = 2131820632;

    public static final int voucherThirdId = 2131820929;
}
