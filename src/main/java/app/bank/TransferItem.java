/*
 * Plain holder for one transfer entry shown by BankTransferAdapter, with the same five text fields
 * as BankItem. Setters do no checks, so each field stays null until set.
 */
package app.bank;

public class TransferItem {

	private String code, name,logoUrl,enabled,detailStep;

	public String getDetailStep() {
		return detailStep;
	}

	public String getEnabled() {
		return enabled;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setDetailStep(String detailStep) {
		this.detailStep = detailStep;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
