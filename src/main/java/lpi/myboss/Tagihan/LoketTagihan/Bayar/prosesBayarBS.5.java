package lpi.myboss.Tagihan.LoketTagihan.Bayar;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import data.DatabaseHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

public class prosesBayarBS extends Activity {
	String[] adminFees;
	String[] billingPeriods;
	String[] accountNameList;
	String[] billingPeriodList;
	String[] accountNumberList1;
	String[] accountNumberList2;
	String[] transactionStatuses;
	String[] transactionTimes;
	String[] powerCategories;
	String[] subscriberSegments;
	String[] responseXmls;
	String message;
	MerchantHelper merchantHelper;
	int currentIndex;
	String[] lists;
	String[] productCodes;
	String[] accNumber1;
	String[] accNumber2;
	String[] accNumber3;
	DatabaseHelper dataHelper;
	String[] listValues;
	String headerText;
	String[] inquiryCodes;
	String userId;
	String userPin;
	String[] nominals2;
	String[] adminFeeInputs;
	String[] accNumber1s;
	String[] traceCodes;
	String[] accNumber2s;
	String[] inquiryCodes2;
	String[] accNumber3s;
	String[] responseCodes;
	String[] referenceCodes;
	String[] productCodes2;
	String[] ref1Inputs;
	String[] ref2Inputs;
	String[] responseStatuses;
	String[] ref3Inputs;
	String[] responseTimes;
	String[] contactInputs;
	String[] accNumber1Results;
	String[] traceKeys;
	String[] accNumber2Results;
	String[] accNumber3Results;
	String[] contactNumbers;
	String[] balances;
	String[] nominals3;
	String versionKey;
	final String serverUrlLpi;

	private class LoadInquiryTask extends AsyncTask<String, String, String> {

	    @Override
	    protected String doInBackground(String... urls) {
	        traceCodes = new String[productCodes.length];
	        transactionStatuses = new String[productCodes.length];
	        transactionTimes = new String[productCodes.length];
	        inquiryCodes2 = new String[productCodes.length];
	        responseCodes = new String[productCodes.length];
	        referenceCodes = new String[productCodes.length];
	        responseStatuses = new String[productCodes.length];
	        responseTimes = new String[productCodes.length];
	        accNumber1Results = new String[productCodes.length];
	        accNumber2Results = new String[productCodes.length];
	        accNumber3Results = new String[productCodes.length];
	        contactNumbers = new String[productCodes.length];
	        balances = new String[productCodes.length];
	        nominals3 = new String[productCodes.length];
	        adminFees = new String[productCodes.length];
	        billingPeriods = new String[productCodes.length];
	        accountNameList = new String[productCodes.length];
	        billingPeriodList = new String[productCodes.length];
	        accountNumberList1 = new String[productCodes.length];
	        accountNumberList2 = new String[productCodes.length];
			powerCategories = new String[productCodes.length];
			subscriberSegments = new String[productCodes.length];

	        currentIndex = 0;

    		while(currentIndex < productCodes.length) {

				if( currentIndex == productCodes.length+1 ) {
					// nothing
				} else sendPayment: {

					Log.d("BS_TRACE", currentIndex + " BILL " +
							accNumber1s[currentIndex] + "-" +
							accNumber2s[currentIndex] + "-" +
							accNumber3s[currentIndex]
					);

					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(prosesBayarBS.this, "BAYAR " + productCodes2[currentIndex], Toast.LENGTH_SHORT).show();
						}
					});

					Log.d("BS_TRACE", currentIndex + " BILL " + " get_accnumber1[xz] != null && get_accnumber2[xz] == null && get_accnumber3[xz] == null");

					Log.d("BS_TRACE", currentIndex + " BILL " + " tracekey : " + traceKeys[currentIndex] + " product_code : " + productCodes[currentIndex] + " get_accnumber1 : " + accNumber1s[currentIndex] + " get_accnumber2 : " + accNumber2s[currentIndex] + " get_accnumber3 : " + accNumber3s[currentIndex] + " get_nopel1 : " + accNumber1[currentIndex] + " get_nopel2 : " + accNumber2[currentIndex] + " get_nopel3 : " + accNumber3[currentIndex] + " get_contactnumber : " + contactInputs[currentIndex] + " get_nominal : " + nominals2[currentIndex] + " get_adminfee : " + adminFeeInputs[currentIndex] + " get_ref1 : " + ref1Inputs[currentIndex] + " get_ref2 : " + ref2Inputs[currentIndex] + " get_ref3 : " + ref3Inputs[currentIndex] + " get_inquirycode : " + inquiryCodes[currentIndex]);

					try {

						String url = serverUrlLpi;

						String cn = MerchantHelper.getStoredValue(prosesBayarBS.this, "idm");

						String cp = MerchantHelper.getStoredValue(prosesBayarBS.this, "nh");

						String imeis = MerchantHelper.getStoredValue(prosesBayarBS.this, "imei");

						String cluster = MerchantHelper.getGuid(prosesBayarBS.this, "-");

						String custPin = MerchantHelper.getStoredValue(prosesBayarBS.this, "pn");
						String versionKeys = versionKey;
						String imei = merchantHelper.getImei();

						String transCode = "pasti-pembayaran";
						String Ref_code = "921837236491823718237918237";
						String Signature = "YOUR_SIGNATURE";
						String tracekey = traceKeys[currentIndex];
						String userid = userId;
						String userpin = userPin;
						String prod_code = productCodes[currentIndex];

						String accnumber1 = accNumber1[currentIndex];
						String accnumber2 = accNumber2[currentIndex];
						String accnumber3 = accNumber3[currentIndex];
						String contact = contactInputs[currentIndex];
						String nominal = nominals2[currentIndex];
						String adminFee = adminFeeInputs[currentIndex];
						String ref1 = ref1Inputs[currentIndex];
						String ref2 = ref2Inputs[currentIndex];
						String ref3 = ref3Inputs[currentIndex];

						String xml = "<transaction>"
								+ "<transactioncode>" + transCode + "</transactioncode>"
								+ "<custno>" + cn + "</custno>"
								+ "<custnohp>" + cp + "</custnohp>"
								+ "<custimei>" + imeis + "</custimei>"
								+ "<guid>" + cluster + "</guid>"
								+ "<custpin>" + custPin + "</custpin>"
								+ "<versionkey>" + versionKeys + "</versionkey>"
								+ "<imei>" + imei + "</imei>"

								+ "<tracekey>" + tracekey + "</tracekey>"
								+ "<userid>" + userid + "</userid>"
								+ "<userpin>" + userpin + "</userpin>"
								+ "<signature>" + Signature + "</signature>"
								+ "<referencecode>" + Ref_code + "</referencecode>"
								+ "<productcode>" + prod_code + "</productcode>"
								+ "<accnumber1>" + accnumber1 + "</accnumber1>"
								+ "<accnumber2>" + accnumber2 + "</accnumber2>"
								+ "<accnumber3>" + accnumber3 + "</accnumber3>"
								+ "<contactnumber>" + contact + "</contactnumber>"
								+ "<nominal>" + nominal + "</nominal>"
								+ "<adminfee>" + adminFee + "</adminfee>"
								+ "<ref1>" + ref1 + "</ref1>"
								+ "<ref2>" + ref2 + "</ref2>"
								+ "<ref3>" + ref3 + "</ref3>"
								+ "<inquirycode>" + inquiryCodes[currentIndex] + "</inquirycode>"
								+ "</transaction>";

						StringBuilder stringBuilder = new StringBuilder();
						try {
							URL url2 = new URL(url);
							int TimeOutSeconds = Integer.parseInt("180");
							// open CONNECTION TYPE - http or https
							if( url.contains("https") ){
								HttpsURLConnection client = (HttpsURLConnection) url2.openConnection();
								client.setReadTimeout(TimeOutSeconds * 1000);
								client.setConnectTimeout(10000);
								client.setRequestMethod("POST");
								client.setRequestProperty("Content-Type", "application/xml");
								client.setRequestProperty("charset", "utf-8");
								client.setRequestProperty("Content-Length", String.valueOf(xml.length()));
								client.setRequestProperty("x-toko-pintar-key", MerchantHelper.getStoredValue(prosesBayarBS.this, "tn"));

								client.setUseCaches(false);
								client.setDoInput(true);
								client.setDoOutput(true);

								BufferedOutputStream body = new BufferedOutputStream(client.getOutputStream());
								PrintWriter pw = new PrintWriter(body);
								pw.write(xml);
								pw.flush();

								String line;
								BufferedReader br=new BufferedReader(new InputStreamReader(client.getInputStream()));
								while ((line=br.readLine()) != null) {
									stringBuilder.append(line);
								}
							}else{
								HttpURLConnection client = (HttpURLConnection) url2.openConnection();
								client.setReadTimeout(TimeOutSeconds * 1000);
								client.setConnectTimeout(10000);
								client.setRequestMethod("POST");
								client.setRequestProperty("Content-Type", "application/xml");
								client.setRequestProperty("charset", "utf-8");
								client.setRequestProperty("Content-Length", String.valueOf(xml.length()));
								client.setRequestProperty("x-toko-pintar-key", MerchantHelper.getStoredValue(prosesBayarBS.this, "tn"));


								client.setUseCaches(false);
								client.setDoInput(true);
								client.setDoOutput(true);

								BufferedOutputStream body = new BufferedOutputStream(client.getOutputStream());
								PrintWriter pw = new PrintWriter(body);
								pw.write(xml);
								pw.flush();

								String line;
								BufferedReader br=new BufferedReader(new InputStreamReader(client.getInputStream()));
								while ((line=br.readLine()) != null) {
									stringBuilder.append(line);
								}
							}

							responseXmls[currentIndex] = stringBuilder.toString();

						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						// a failed request skips response parsing for this bill
						break sendPayment;
					}

					try {

						DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
						InputSource inputSource = new InputSource();
						inputSource.setCharacterStream(new StringReader(responseXmls[currentIndex]));
						//XML Response START

						Document doc = builder.parse(inputSource);

						NodeList nodes = doc.getElementsByTagName("transaction-status");
						for (int w = 0; w < nodes.getLength(); w++) {
							Element element1 = (Element) nodes.item(w);
							NodeList traceCode = element1.getElementsByTagName("tracecode");
							if (traceCode.getLength() > 0) {
								Element name = (Element) traceCode.item(0);
								traceCodes[currentIndex] = getElementText(name);
							}else {
								traceCodes[currentIndex] = "-";
							}

							NodeList trStatus = element1.getElementsByTagName("transactionstatus");
							if (trStatus.getLength() > 0) {
								Element name = (Element) trStatus.item(0);
								transactionStatuses[currentIndex] = getElementText(name);
							}else {
								transactionStatuses[currentIndex] = "-";
							}

							NodeList trTimes = element1.getElementsByTagName("transactiontime");
							if (trTimes.getLength() > 0) {
								Element name = (Element) trTimes.item(0);
								transactionTimes[currentIndex] = getElementText(name);
							}else {
								transactionTimes[currentIndex] = "-";
							}

							NodeList inqCode = element1.getElementsByTagName("inquirycode");
							if (inqCode.getLength() > 0) {
								Element name = (Element) inqCode.item(0);
								inquiryCodes2[currentIndex] = getElementText(name);
							}else {
								inquiryCodes2[currentIndex] = "-";
							}

							NodeList respCode = element1.getElementsByTagName("responsecode");
							if (respCode.getLength() > 0) {
								Element name = (Element) respCode.item(0);
								responseCodes[currentIndex] = getElementText(name);
							}else {
								responseCodes[currentIndex] = "-";
							}

							NodeList refCode = element1.getElementsByTagName("referencecode");
							if (refCode.getLength() > 0) {
								Element name = (Element) refCode.item(0);
								referenceCodes[currentIndex] = getElementText(name);
							}else {
								referenceCodes[currentIndex] = "-";
							}

							NodeList respStatus = element1.getElementsByTagName("responsestatus");
							if (respStatus.getLength() > 0) {
								Element name = (Element) respStatus.item(0);
								responseStatuses[currentIndex] = getElementText(name);
							}else {
								responseStatuses[currentIndex] = "-";
							}

							NodeList respTime = element1.getElementsByTagName("responsetime");
							if (respTime.getLength() > 0) {
								Element name = (Element) respTime.item(0);
								responseTimes[currentIndex] = getElementText(name);
							}else {
								responseTimes[currentIndex] = "-";
							}

							NodeList accNumber1 = element1.getElementsByTagName("accnumber1");
							if (accNumber1.getLength() > 0) {
								Element name = (Element) accNumber1.item(0);
								accNumber1Results[currentIndex] = getElementText(name);
							} else {
								accNumber1Results[currentIndex] = prosesBayarBS.this.accNumber1[currentIndex];
							}

							NodeList accNumber2 = element1.getElementsByTagName("accnumber2");
							if (accNumber2.getLength() > 0) {
								Element name = (Element) accNumber2.item(0);
								accNumber2Results[currentIndex] = getElementText(name);
							}else {
								accNumber2Results[currentIndex] = prosesBayarBS.this.accNumber2[currentIndex];
							}

							NodeList accNumber3 = element1.getElementsByTagName("accnumber3");
							if (accNumber3.getLength() > 0) {
								Element name = (Element) accNumber3.item(0);
								accNumber3Results[currentIndex] = getElementText(name);
							}else {
								accNumber3Results[currentIndex] = prosesBayarBS.this.accNumber3[currentIndex];
							}

							NodeList contactnumber = element1.getElementsByTagName("contactnumber");
							if (contactnumber.getLength() > 0) {
								Element name = (Element) contactnumber.item(0);
								contactNumbers[currentIndex] = getElementText(name);
							} else {
								contactNumbers[currentIndex] = "-";
							}

							NodeList balance = element1.getElementsByTagName("balance");
							if (balance.getLength() > 0) {
								Element name = (Element) balance.item(0);
								balances[currentIndex] = getElementText(name);
							}else{
								balances[currentIndex] = "-";
							}

							NodeList nominal = element1.getElementsByTagName("nominal");
							if (nominal.getLength() > 0) {
								Element name = (Element) nominal.item(0);
								nominals3[currentIndex] = getElementText(name);
							}else {
								nominals3[currentIndex] = "0";
							}

							NodeList adminfee = element1.getElementsByTagName("adminfee");
							if (adminfee.getLength() > 0) {
								Element name = (Element) adminfee.item(0);
								adminFees[currentIndex] = getElementText(name);
							}else {
								adminFees[currentIndex] = "0";
							}

							NodeList billingperiod = element1.getElementsByTagName("billingperiod");
							if (billingperiod.getLength() > 0) {
								Element name = (Element) billingperiod.item(0);
								billingPeriods[currentIndex] = getElementText(name);
							}else {
								billingPeriods[currentIndex] = "-";
							}

							NodeList ref1 = element1.getElementsByTagName("ref1");
							if (ref1.getLength() > 0) {
								Element name = (Element) ref1.item(0);
								accountNameList[currentIndex] = getElementText(name);
							}else {
								accountNameList[currentIndex] = "-";
							}

							NodeList ref2 = element1.getElementsByTagName("ref2");
							if (ref2.getLength() > 0) {
								Element name = (Element) ref2.item(0);
								billingPeriodList[currentIndex] = getElementText(name);
							}else {
								billingPeriodList[currentIndex] = "-";
							}

							NodeList ref3 = element1.getElementsByTagName("ref3");
							if (ref3.getLength() > 0) {
								Element name = (Element) ref3.item(0);
								accountNumberList1[currentIndex] = getElementText(name);
							}else {
								accountNumberList1[currentIndex] = "-";
							}

							NodeList info = element1.getElementsByTagName("Info");
							if (info.getLength() > 0) {
								Element name = (Element) info.item(0);
								accountNumberList2[currentIndex] = getElementText(name);
							}else {
								accountNumberList2[currentIndex] = "-";
							}

							NodeList additionaldata = element1.getElementsByTagName("additionaldata");
							if (additionaldata.getLength() > 0) {
								for (int r = 0; r < additionaldata.getLength(); r++) { //additional data
									NodeList POWER_CONSUMING_CATEGORY = element1.getElementsByTagName("POWERCONSUMINGCATEGORY");
									if(POWER_CONSUMING_CATEGORY.getLength() > 0){
										Element name = (Element) POWER_CONSUMING_CATEGORY.item(0);
										powerCategories[currentIndex] = getElementText(name);
									}else{
										powerCategories[currentIndex] = "-";
									}

									NodeList SUBSCRIBER_SEGMENTATION = element1.getElementsByTagName("SUBSCRIBERSEGMENTATION");
									if(SUBSCRIBER_SEGMENTATION.getLength() > 0){
										Element name = (Element) SUBSCRIBER_SEGMENTATION.item(0);
										subscriberSegments[currentIndex] = getElementText(name);
									}else{
										subscriberSegments[currentIndex] = "-";
									}

									Log.d("LISTRIK_DATA", powerCategories[currentIndex] + " /" + subscriberSegments[currentIndex] + " VA");

								}
							} else {
								powerCategories[currentIndex] = "-";
								subscriberSegments[currentIndex] = "-";
							}

						}
					}  catch (Exception e) {
						try {
							e.printStackTrace();
						} catch (Exception e1) {

						}
					}
				}


    			currentIndex++;
			}


	        return null;
	    }


	}
}
