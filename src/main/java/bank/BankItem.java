package bank;

/** One bank of the ATM Bersama list: its code and name. */
public class BankItem {
    private String kodeBank;
    private String namaBank;

    public String getKodeBank() {
        return kodeBank;
    }

    public void setKodeBank(String kodeBank) {
        this.kodeBank = kodeBank;
    }

    public String getNamaBank() {
        return namaBank;
    }

    public void setNamaBank(String namaBank) {
        this.namaBank = namaBank;
    }
}
