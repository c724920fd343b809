package lpi.myboss.Tagihan.LoketTagihan.Bayar;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import db.DatabaseHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

/**
 * Activity that checks the status of each queued bill in turn. Every String[] field below is a
 * per-bill array indexed in step with productCodes, so each must be at least productCodes.length
 * long before the task runs.
 */
public class prosesBayarBS extends Activity {

    /**
     * Index of the bill being processed. The background loop writes it and the toast runnable
     * reads it on the UI thread.
     */
    int currentIndex;
    String[] responseTimes;
    String[] accountNumberList1;
    String[] accountNumberList2;
    String[] accountNameList;
    String[] billingPeriodList;
    String[] adminFees;
    String[] billingPeriods;
    String[] balances;
    String[] nominals3;
    String[] accNumber1Results;
    String[] accNumber2Results;
    String[] accNumber3Results;
    String[] contactNumbers;
    String[] powerCategories;
    String[] subscriberSegments;
    String[] responseStatuses;
    String[] responseXmls;
    String[] inquiryCodes2;
    String[] responseCodes;
    String[] referenceCodes;
    String[] transactionStatuses;
    String[] transactionTimes;
    String[] traceKeys;
    String[] billIds;
    String[] billKeys;
    String[] productCodes;
    String[] productCodes2;
    String[] accNumber1s;
    String[] accNumber2s;
    String[] accNumber3s;
    String[] accNumber1;
    String[] accNumber2;
    String[] accNumber3;
    String[] contactInputs;
    String[] nominals2;
    String[] adminFeeInputs;
    String[] ref1Inputs;
    String[] ref2Inputs;
    String[] ref3Inputs;
    String[] inquiryCodes;
    /**
     * Holds the tracecode returned in each bill's status response, or "-" when the response has
     * none.
     */
    String[] listM;
    String resultMessage;

    DatabaseHelper dataHelper;
    String userId,userPin;
    final String configValue  = MerchantHelper.replaceBaseUrl(this, MerchantHelper.pamPayUrl);
    final String apiUrl;

    // Runs the status check for each bill and parses the response XML into the per-bill arrays.
    private class BillStatusTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Bills are handled one after another, each with a blocking request. A bill may wait up to
         * 10 s to connect and up to 180 s between reads, so the whole pass can take minutes.
         */
        @Override
        protected String doInBackground(String... strings) {
            // Reset so every run of the task starts again from the first bill.
            currentIndex = 0;

            // productCodes sets the number of bills. Every other per-bill array is read and
            // written at the same index.
            while(currentIndex < productCodes.length) {
                if(currentIndex == productCodes.length+1) {

                }else{

                        Log.d("BS_TRACE",""+currentIndex +" BILL "+accNumber1s[currentIndex] +"-"+accNumber2s[currentIndex] +"-"+accNumber3s[currentIndex]+"");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(prosesBayarBS.this, "BAYAR "+productCodes2[currentIndex] +"", Toast.LENGTH_SHORT).show();
                            }
                        });
                        Log.d("BS_TRACE",""+currentIndex +" BILL  get_accnumber1[xz] != null && get_accnumber2[xz] == null && get_accnumber3[xz] == null");

                        Log.d("BS_TRACE",""+currentIndex +" BILL  " +
                                "tracekey : "+traceKeys[currentIndex] +" " +
                                "product_code : "+productCodes[currentIndex] +" " +
                                "get_accnumber1 : "+accNumber1s[currentIndex] +" " +
                                "get_accnumber2 : "+accNumber2s[currentIndex] +" " +
                                "get_accnumber3 : "+accNumber3s[currentIndex] +" " +
                                "get_nopel1 : "+accNumber1[currentIndex] +" " +
                                "get_nopel2 : "+accNumber2[currentIndex] +" " +
                                "get_nopel3 : "+accNumber3[currentIndex] +" " +
                                "get_contactnumber : "+contactInputs[currentIndex] +" " +
                                "get_nominal : "+nominals2[currentIndex] +" " +
                                "get_adminfee : "+adminFeeInputs[currentIndex] +" " +
                                "get_ref1 : "+ref1Inputs[currentIndex] +" " +
                                "get_ref2 : "+ref2Inputs[currentIndex] +" " +
                                "get_ref3 : "+ref3Inputs[currentIndex] +" " +
                                "get_inquirycode : "+inquiryCodes[currentIndex]);
                        // Any exception while building or sending the request ends up in the outer
                        // catch, which moves on to the next bill without parsing.
                        try {
                            String urlPost = apiUrl;

                            String idm = MerchantHelper.getMerchantData(prosesBayarBS.this,"idm");
                            String nh = MerchantHelper.getMerchantData(prosesBayarBS.this,"nh");
                            String imei = MerchantHelper.getMerchantData(prosesBayarBS.this,"imei");
                            // A fresh id is generated for every bill's request, not once per run.
                            String guid = MerchantHelper.getUniqueId(prosesBayarBS.this,"-");
                            String pn = MerchantHelper.getMerchantData(prosesBayarBS.this,"pn");
                            // tracecode ties this status check to the trace key of the bill at
                            // currentIndex. The other values come from merchant data and the
                            // stored user credentials.
                            String postDataParams = "<transaction>" +
                                    "<transactioncode>pasti-cek-status</transactioncode>" +
                                    "<custno>"+idm+"</custno>" +
                                    "<custnohp>"+nh+"</custnohp>" +
                                    "<custimei>"+imei+"</custimei>" +
                                    "<guid>"+guid+"</guid>" +
                                    "<custpin>"+pn+"</custpin>" +
                                    "<tracecode>"+traceKeys[currentIndex]+"</tracecode>" +
                                    "<userid>"+userId+"</userid>" +
                                    "<userpin>"+userPin+"</userpin>" +
                                    "<signature>823745276345267345273645</signature>" +
                                    "<referencecode>921837236491823718237918237</referencecode>" +
                                    "</transaction>";
                            StringBuilder result = new StringBuilder();
                            // An IOException is caught here, so responseXmls[currentIndex] keeps
                            // its earlier value. Parsing below then works on that value. A null
                            // entry makes StringReader throw, and the catch at the end of the bill
                            // absorbs that.
                            try {
                                URL url = new URL(urlPost);

                                String gfgPageContent = null;
                                // The read timeout is given in seconds and converted to
                                // milliseconds below: 180 * 1000 = 180000 ms.
                                Integer timeout2 = Integer.parseInt("180");
                                // The two branches are identical apart from the connection class.
                                // Change them together.
                                if(apiUrl.contains("https")){
                                    HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                                    con.setReadTimeout(timeout2 * 1000);
                                    con.setConnectTimeout(10000);
                                    con.setRequestMethod("POST");
                                    con.setRequestProperty("Content-Type", "application/xml");
                                    con.setRequestProperty("charset", "utf-8");
                                    con.setRequestProperty("Content-Length", String.valueOf(postDataParams.length()));
                                    con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this,"tn"));
                                    con.setUseCaches(false);
                                    con.setDoInput(true);
                                    con.setDoOutput(true);
                                    // With no charset given, PrintWriter uses the platform
                                    // default, which is UTF-8 on Android.
                                    OutputStream os = new BufferedOutputStream(con.getOutputStream());
                                    PrintWriter writer = new PrintWriter(os);
                                    writer.write(postDataParams);
                                    // The flush pushes the body through both the PrintWriter and
                                    // the BufferedOutputStream. Without it, getInputStream could
                                    // send the request with part of the body still buffered.
                                    writer.flush();

                                    BufferedReader bReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                    // readLine drops line terminators, so the stored response is
                                    // all lines joined with no newlines between them.
                                    while ((gfgPageContent = bReader.readLine()) != null) {
                                        result.append(gfgPageContent);
                                    }
                                }else{
                                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                                    con.setReadTimeout(timeout2 * 1000);
                                    con.setConnectTimeout(10000);
                                    con.setRequestMethod("POST");
                                    con.setRequestProperty("Content-Type", "application/xml");
                                    con.setRequestProperty("charset", "utf-8");
                                    con.setRequestProperty("Content-Length", String.valueOf(postDataParams.length()));
                                    con.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this,"tn"));
                                    con.setUseCaches(false);
                                    con.setDoInput(true);
                                    con.setDoOutput(true);
                                    OutputStream os = new BufferedOutputStream(con.getOutputStream());
                                    PrintWriter writer = new PrintWriter(os);
                                    writer.write(postDataParams);
                                    writer.flush();

                                    BufferedReader bReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                                    while ((gfgPageContent = bReader.readLine()) != null) {
                                        result.append(gfgPageContent);
                                    }
                                }
                                // Reached only when the whole response was read, so a failed
                                // request never replaces an earlier entry.
                                responseXmls[currentIndex] = result.toString();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }catch (Exception e){
                            // request could not be built: skip parsing for this bill
                            currentIndex++;
                            // continue skips the increment at the bottom of the loop. That is why
                            // the increment happens just above; without it the same bill would be
                            // retried forever.
                            continue;
                        }
                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            // the response comes from the network, so external entities are not resolved
                            try {
                                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            } catch (ParserConfigurationException e) {
                                // the platform parser does not support these features
                            }
                            DocumentBuilder builder = factory.newDocumentBuilder();

                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(responseXmls[currentIndex]));
                            Document doc = builder.parse(is);

                            // Each transaction-status element writes to the same slots at
                            // currentIndex. With several such elements, the last one wins.
                            NodeList rList=doc.getElementsByTagName("transaction-status");
                            for(int xx=0;xx<rList.getLength();xx++){
                                Element elem = (Element) rList.item(xx);

                                // getElementsByTagName matches descendants at any depth, not only
                                // direct children. The first match in document order is taken.
                                NodeList getLM2 =  elem.getElementsByTagName("tracecode");
                                if(getLM2.getLength() > 0) {
                                    Element elem2 = (Element) getLM2.item(0);
                                    listM[currentIndex] = getElementText(elem2);
                                }else {
                                    listM[currentIndex] = "-";
                                }

                                NodeList getLM =  elem.getElementsByTagName("transactionstatus");
                                if(getLM.getLength() > 0) {
                                    Element elem2 = (Element) getLM.item(0);
                                    transactionStatuses[currentIndex] = getElementText(elem2);
                                }else {
                                    transactionStatuses[currentIndex] = "-";
                                }


                                NodeList getLM4 =  elem.getElementsByTagName("transactiontime");
                                if(getLM4.getLength() > 0) {
                                    Element elem2 = (Element) getLM4.item(0);
                                    transactionTimes[currentIndex] = getElementText(elem2);
                                }else {
                                    transactionTimes[currentIndex] = "-";
                                }

                                NodeList getLM5 =  elem.getElementsByTagName("inquirycode");
                                if(getLM5.getLength() > 0) {
                                    Element elem2 = (Element) getLM5.item(0);
                                    inquiryCodes2[currentIndex] = getElementText(elem2);
                                }else {
                                    inquiryCodes2[currentIndex] = "-";
                                }

                                NodeList getResponseCode =  elem.getElementsByTagName("responsecode");
                                if(getResponseCode.getLength() > 0) {
                                    Element elem2 = (Element) getResponseCode.item(0);
                                    responseCodes[currentIndex] = getElementText(elem2);
                                }else {
                                    responseCodes[currentIndex] = "-";
                                }

                                NodeList getReferenceCode =  elem.getElementsByTagName("referencecode");
                                if(getReferenceCode.getLength() > 0) {
                                    Element elem2 = (Element) getReferenceCode.item(0);
                                    referenceCodes[currentIndex] = getElementText(elem2);
                                }else {
                                    referenceCodes[currentIndex] = "-";
                                }

                                NodeList getResponseStatus =  elem.getElementsByTagName("responsestatus");
                                if(getResponseStatus.getLength() > 0) {
                                    Element elem2 = (Element) getResponseStatus.item(0);
                                    responseStatuses[currentIndex] = getElementText(elem2);
                                }else {
                                    responseStatuses[currentIndex] = "-";
                                }

                                NodeList getResponseTime =  elem.getElementsByTagName("responsetime");
                                if(getResponseTime.getLength() > 0) {
                                    Element elem2 = (Element) getResponseTime.item(0);
                                    responseTimes[currentIndex] = getElementText(elem2);
                                }else {
                                    responseTimes[currentIndex] = "-";
                                }

                                NodeList getNopel1 =  elem.getElementsByTagName("accnumber1");
                                if(getNopel1.getLength() > 0) {
                                    Element elem2 = (Element) getNopel1.item(0);
                                    accNumber1Results[currentIndex] = getElementText(elem2);
                                }else {
                                    // A missing accnumber falls back to the value sent for this
                                    // bill rather than to "-". The result arrays therefore always
                                    // hold an account number when the input had one.
                                    accNumber1Results[currentIndex] = accNumber1[currentIndex];
                                }

                                NodeList getNopel2 =  elem.getElementsByTagName("accnumber2");
                                if(getNopel2.getLength() > 0) {
                                    Element elem2 = (Element) getNopel2.item(0);
                                    accNumber2Results[currentIndex] = getElementText(elem2);
                                }else {
                                    accNumber2Results[currentIndex] = accNumber2[currentIndex];
                                }
                                NodeList getNopel3 =  elem.getElementsByTagName("accnumber3");
                                if(getNopel3.getLength() > 0) {
                                    Element elem2 = (Element) getNopel3.item(0);
                                    accNumber3Results[currentIndex] = getElementText(elem2);
                                }else {
                                    accNumber3Results[currentIndex] = accNumber3[currentIndex];
                                }

                                NodeList getContactNumber =  elem.getElementsByTagName("contactnumber");
                                if(getContactNumber.getLength() > 0) {
                                    Element elem2 = (Element) getContactNumber.item(0);
                                    contactNumbers[currentIndex] = getElementText(elem2);
                                }else {
                                    contactNumbers[currentIndex] = "-";
                                }

                                NodeList getBalance =  elem.getElementsByTagName("balance");
                                if(getBalance.getLength() > 0) {
                                    Element elem2 = (Element) getBalance.item(0);
                                    balances[currentIndex] = getElementText(elem2);
                                }else {
                                    balances[currentIndex] = "-";
                                }

                                NodeList getNominal3 =  elem.getElementsByTagName("nominal");
                                if(getNominal3.getLength() > 0) {
                                    Element elem2 = (Element) getNominal3.item(0);
                                    nominals3[currentIndex] = getElementText(elem2);
                                }else {
                                    // Amount fields default to "0", while text fields default to
                                    // "-".
                                    nominals3[currentIndex] = "0";
                                }

                                NodeList getAdminFee =  elem.getElementsByTagName("adminfee");
                                if(getAdminFee.getLength() > 0) {
                                    Element elem2 = (Element) getAdminFee.item(0);
                                    adminFees[currentIndex] = getElementText(elem2);
                                }else {
                                    adminFees[currentIndex] = "0";
                                }

                                NodeList getBillingPeriod =  elem.getElementsByTagName("billingperiod");
                                if(getBillingPeriod.getLength() > 0) {
                                    Element elem2 = (Element) getBillingPeriod.item(0);
                                    billingPeriods[currentIndex] = getElementText(elem2);
                                }else {
                                    billingPeriods[currentIndex] = "-";
                                }

                                // ref1, ref2, ref3 and Info land in accountNameList,
                                // billingPeriodList, accountNumberList1 and accountNumberList2
                                // respectively. Keep this mapping in step with wherever those
                                // arrays are read.
                                NodeList getReference1 =  elem.getElementsByTagName("ref1");
                                if(getReference1.getLength() > 0) {
                                    Element elem2 = (Element) getReference1.item(0);
                                    accountNameList[currentIndex] = getElementText(elem2);
                                }else {
                                    accountNameList[currentIndex] = "-";
                                }

                                NodeList getReference2 =  elem.getElementsByTagName("ref2");
                                if(getReference2.getLength() > 0) {
                                    Element elem2 = (Element) getReference2.item(0);
                                    billingPeriodList[currentIndex] = getElementText(elem2);
                                }else {
                                    billingPeriodList[currentIndex] = "-";
                                }

                                NodeList getReference3 =  elem.getElementsByTagName("ref3");
                                if(getReference3.getLength() > 0) {
                                    Element elem2 = (Element) getReference3.item(0);
                                    accountNumberList1[currentIndex] = getElementText(elem2);
                                }else {
                                    accountNumberList1[currentIndex] = "-";
                                }

                                // XML tag names are case-sensitive, so only an element spelled
                                // exactly "Info" matches.
                                NodeList getInfo =  elem.getElementsByTagName("Info");
                                if(getInfo.getLength() > 0) {
                                    Element elem2 = (Element) getInfo.item(0);
                                    accountNumberList2[currentIndex] = getElementText(elem2);
                                }else {
                                    accountNumberList2[currentIndex] = "-";
                                }

                                // When there is no additionaldata element, both power category and
                                // segmentation are set to "-".
                                NodeList getAdditionalData =  elem.getElementsByTagName("additionaldata");
                                if(getAdditionalData.getLength() > 0) {
                                    for (int xAdditionalData = 0; xAdditionalData < getAdditionalData.getLength(); xAdditionalData++) {
                                        // This search runs over the whole transaction-status
                                        // element, not the additionaldata element. The tag is
                                        // found wherever it sits beneath the status.
                                        NodeList getPowerCategory =  elem.getElementsByTagName("POWERCONSUMINGCATEGORY");
                                        if(getPowerCategory.getLength() > 0) {
                                            Element elem2 = (Element) getPowerCategory.item(0);
                                            powerCategories[currentIndex] = getElementText(elem2);
                                        }else {
                                            powerCategories[currentIndex] = "-";
                                        }

                                        NodeList getSubscriberSegmentation =  elem.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                                        if(getSubscriberSegmentation.getLength() > 0) {
                                            Element elem2 = (Element) getSubscriberSegmentation.item(0);
                                            subscriberSegments[currentIndex] = getElementText(elem2);
                                        }else {
                                            subscriberSegments[currentIndex] = "-";
                                        }
                                        Log.d("LISTRIK_DATA",powerCategories[currentIndex] +" /"+subscriberSegments[currentIndex] +" VA");
                                    }
                                }else {
                                    powerCategories[currentIndex] = "-";
                                    subscriberSegments[currentIndex] = "-";
                                }

                            }

                        }
                        catch(Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception el) {

                            }
                        }
                }

                // This is the single increment for both the parsed path and the parse-failure
                // path. The request-failure path increments on its own before continue.
                currentIndex++;
            }

            // The result is unused; onPostExecute ignores its argument.
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, only after the loop has passed every bill.
            saveTransaksi();
        }
    }


}
