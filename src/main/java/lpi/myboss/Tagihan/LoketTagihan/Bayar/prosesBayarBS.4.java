package lpi.myboss.Tagihan.LoketTagihan.Bayar;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import data.DatabaseHelper;
import lpi.myboss.R;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.util2.MerchantHelper;

public class prosesBayarBS extends Activity {

    String[] nominals;
    String[] adminFees;
    String[] accountNames;
    String[] billingPeriods;
    String[] entries;
    String[] accountNumbers1;
    String[] accountNumbers2;
    String[] accountNumbers3;
    int[] billInts;
    String[] responseXmls;
    String[] additionalData1;
    String[] additionalData2;
    String[] additionalData3;
    String[] additionalData4;
    String[] additionalData5;
    String lastProductCode;
    MerchantHelper merchantHelper;
    String nopel1;
    String nopel2;
    int currentIndex;
    String[] items;
    String[] records;
    SQLiteDatabase database;
    String[] labels;
    DatabaseHelper databaseHelper;
    String[] details;
    String note;
    String userId;
    Dialog loadingDialog;
    String userPin;
    String[] texts;
    String[] rows;
    Cursor productcursor;
    String[] productCodes;
    String[] billPeriods;
    String[] fields;
    String[] accountNumber2Inputs;
    String[] columns;
    String[] accountNumber3Inputs;
    String[] billTypes;
    String[] traceCode;
    String[] ref1s;
    String[] transactionStatuses;
    String[] ref2s;
    String[] transactionTimes;
    String[] ref3s;
    String[] inquiryCodes;
    String[] contactNumbers;
    String[] inquiryExpireds;
    String[] billKeys;
    String logTag = "BS_TRACE";
    final String apiUrl;

    private class starterBs extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... f_url) {

            traceCode = new String[productCodes.length];
            transactionStatuses = new String[productCodes.length];
            transactionTimes = new String[productCodes.length];
            inquiryCodes = new String[productCodes.length];
            inquiryExpireds = new String[productCodes.length];
            nominals = new String[productCodes.length];
            adminFees = new String[productCodes.length];
            accountNames = new String[productCodes.length];
            billingPeriods = new String[productCodes.length];
            ref1s = new String[productCodes.length];
            ref2s = new String[productCodes.length];
            ref3s = new String[productCodes.length];
            accountNumbers1 = new String[productCodes.length];
            accountNumbers2 = new String[productCodes.length];
            accountNumbers3 = new String[productCodes.length];
            contactNumbers = new String[productCodes.length];
            billKeys = new String[productCodes.length];
            responseXmls = new String[productCodes.length];

            additionalData1 = new String[productCodes.length];
            additionalData2 = new String[productCodes.length];
            additionalData3 = new String[productCodes.length];
            additionalData4 = new String[productCodes.length];
            additionalData5 = new String[productCodes.length];

            for(currentIndex=0; currentIndex<productCodes.length; currentIndex++){
                if(currentIndex != productCodes.length+1){
                    productcursor = database.rawQuery("Select * from tabel_tagihan_product where display_product=?", new String[]{String.valueOf(billTypes[currentIndex])});
                    if(productcursor.getCount()>0){
                        productcursor.moveToPosition(0);
                        lastProductCode = productcursor.getString(2);
                        nopel1 = productcursor.getString(3);
                        nopel2 = productcursor.getString(4);
                        Log.d(prosesBayarBS.this.logTag, lastProductCode+nopel1+nopel2);
                    }

                    // product needs only the first account number
                    if(lastProductCode!=null && nopel1==null && nopel2==null) {
                        billKeys[currentIndex] = UUID.randomUUID().toString().replaceAll("-","");
                        billKeys[currentIndex] = billKeys[currentIndex] + MerchantHelper.getMerchantData(prosesBayarBS.this, "idm");

                        Log.d(logTag+"_TK", " = " + billKeys[currentIndex] + " - " + productCodes[currentIndex]);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(prosesBayarBS.this, "INQUIRY " + productCodes[currentIndex], Toast.LENGTH_SHORT).show();
                            }
                        });

                        try {
                            String strUrl = apiUrl;
                            String cn = MerchantHelper.getMerchantData(prosesBayarBS.this, "idm");
                            String ch = MerchantHelper.getMerchantData(prosesBayarBS.this, "nh");
                            String im = MerchantHelper.getMerchantData(prosesBayarBS.this, "imei");
                            String gu = MerchantHelper.getUniqueId(prosesBayarBS.this, "-");
                            String pi = MerchantHelper.getMerchantData(prosesBayarBS.this, "pn");
                            String uid = userId;
                            String ui = userPin;
                            String pH = productCodes[currentIndex];
                            String acc1 = billPeriods[currentIndex];
                            String acc2 = "";
                            String acc3 = "";
                            String contact = "";
                            String ref1 = "123456789";
                            String readMessage = "";

                            String tokennow = "<transaction>" + "<transactioncode>pasti-inquiry</transactioncode>";
                            tokennow = tokennow + "<custno>" + cn + "</custno>";
                            tokennow = tokennow + "<custnohp>" + ch + "</custnohp>";
                            tokennow = tokennow + "<custimei>" + im + "</custimei>";
                            tokennow = tokennow + "<guid>" + gu + "</guid>";
                            tokennow = tokennow + "<custpin>" + pi + "</custpin>";
                            tokennow = tokennow + "<userid>" + uid + "</userid>";
                            tokennow = tokennow + "<userpin>" + ui + "</userpin>";
                            tokennow = tokennow + "<signature>823745276345267345273645</signature>";
                            tokennow = tokennow + "<referencecode>921837236491823718237918237</referencecode>";
                            tokennow = tokennow + "<productcode>" + pH + "</productcode>";
                            tokennow = tokennow + "<accnumber1>" + acc1 + "</accnumber1>";
                            tokennow = tokennow + "<accnumber2>" + acc2 + "</accnumber2>";
                            tokennow = tokennow + "<accnumber3>" + acc3 + "</accnumber3>";
                            tokennow = tokennow + "<contactnumber>" + contact + "</contactnumber>";
                            tokennow = tokennow + "<ref1>" + ref1 + "</ref1>";
                            tokennow = tokennow + "</transaction>";

                            StringBuilder finalResult = new StringBuilder();
                            try {
                                URL url = new URL(strUrl);

                                int timeout = Integer.parseInt("180");
                                if (strUrl.contains("https")) {
                                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                                    conn.setReadTimeout(timeout * 1000);
                                    conn.setConnectTimeout(10000);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Content-Type", "application/xml");
                                    conn.setRequestProperty("charset", "utf-8");
                                    conn.setRequestProperty("Content-Length", String.valueOf(tokennow.length()));
                                    conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));
                                    conn.setUseCaches(false);
                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);

                                    BufferedOutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                                    PrintWriter writer = new PrintWriter(stream);
                                    writer.write(tokennow);
                                    writer.flush();

                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                    while ((readMessage = bufferedReader.readLine()) != null) {
                                        finalResult.append(readMessage);
                                    }
                                } else {
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                                    conn.setReadTimeout(timeout * 1000);
                                    conn.setConnectTimeout(10000);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Content-Type", "application/xml");
                                    conn.setRequestProperty("charset", "utf-8");
                                    conn.setRequestProperty("Content-Length", String.valueOf(tokennow.length()));
                                    conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));
                                    conn.setUseCaches(false);
                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);

                                    BufferedOutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                                    PrintWriter writer = new PrintWriter(stream);
                                    writer.write(tokennow);
                                    writer.flush();

                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                    while ((readMessage = bufferedReader.readLine()) != null) {
                                        finalResult.append(readMessage);
                                    }
                                }

                                responseXmls[currentIndex] = finalResult.toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            // request could not be prepared; skip parsing for this product
                            continue;
                        }

                        try {
                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(responseXmls[currentIndex]));

                            Document doc = db.parse(is);

                            NodeList nodes = doc.getElementsByTagName("transaction-status");

                            for (int i = 0; i < nodes.getLength(); i++) {
                                Element element = (Element) nodes.item(i);

                                NodeList _traceCode = element.getElementsByTagName("tracecode");
                                if(_traceCode.getLength()>0) {
                                    Element line = (Element) _traceCode.item(0);
                                    traceCode[currentIndex] = getElementText(line);
                                }
                                else
                                    traceCode[currentIndex] = "-";

                                NodeList _transactionStatuses = element.getElementsByTagName("transactionstatus");
                                if(_transactionStatuses.getLength()>0) {
                                    Element line = (Element) _transactionStatuses.item(0);
                                    transactionStatuses[currentIndex] = getElementText(line);
                                }
                                else
                                    transactionStatuses[currentIndex] = "-";

                                NodeList _transactionTimes = element.getElementsByTagName("transactiontime");
                                if(_transactionTimes.getLength()>0) {
                                    Element line = (Element) _transactionTimes.item(0);
                                    transactionTimes[currentIndex] = getElementText(line);
                                }
                                else
                                    transactionTimes[currentIndex] = "-";

                                NodeList _inquiryCodes = element.getElementsByTagName("inquirycode");
                                if(_inquiryCodes.getLength()>0) {
                                    Element line = (Element) _inquiryCodes.item(0);
                                    inquiryCodes[currentIndex] = getElementText(line);
                                }
                                else
                                    inquiryCodes[currentIndex] = "-";

                                NodeList _inquiryExpireds = element.getElementsByTagName("inquiryexpired");
                                if(_inquiryExpireds.getLength()>0) {
                                    Element line = (Element) _inquiryExpireds.item(0);
                                    inquiryExpireds[currentIndex] = getElementText(line);
                                }
                                else
                                    inquiryExpireds[currentIndex] = "-";

                                NodeList _nominals = element.getElementsByTagName("nominal");
                                if(_nominals.getLength()>0) {
                                    Element line = (Element) _nominals.item(0);
                                    nominals[currentIndex] = getElementText(line);
                                }
                                else
                                    nominals[currentIndex] = "0";

                                NodeList _adminFee = element.getElementsByTagName("adminfee");
                                if(_adminFee.getLength()>0) {
                                    Element line = (Element) _adminFee.item(0);
                                    adminFees[currentIndex] = getElementText(line);
                                }
                                else
                                    adminFees[currentIndex] = "0";

                                NodeList _accName = element.getElementsByTagName("accname");
                                if(_accName.getLength()>0) {
                                    Element line = (Element) _accName.item(0);
                                    accountNames[currentIndex] = getElementText(line);
                                }
                                else
                                    accountNames[currentIndex] = "-";

                                NodeList _billingPeriod = element.getElementsByTagName("billingperiod");
                                if(_billingPeriod.getLength()>0) {
                                    Element line = (Element) _billingPeriod.item(0);
                                    billingPeriods[currentIndex] = getElementText(line);
                                }
                                else
                                    billingPeriods[currentIndex] = "-";

                                NodeList _ref1 = element.getElementsByTagName("ref1");
                                Element elem = (Element) _ref1.item(0);
                                ref1s[currentIndex] = getElementText(elem);

                                NodeList _ref2 = element.getElementsByTagName("ref2");
                                elem = (Element) _ref2.item(0);
                                ref2s[currentIndex] = getElementText(elem);

                                NodeList _ref3 = element.getElementsByTagName("ref3");
                                elem = (Element) _ref3.item(0);
                                ref3s[currentIndex] = getElementText(elem);

                                NodeList _accountNumber1 = element.getElementsByTagName("accnumber1");
                                elem = (Element) _accountNumber1.item(0);
                                accountNumbers1[currentIndex] = getElementText(elem);

                                NodeList _contactNumber = element.getElementsByTagName("contactnumber");
                                elem = (Element) _contactNumber.item(0);
                                contactNumbers[currentIndex] = getElementText(elem);

                                billInts[currentIndex] = Integer.parseInt(nominals[currentIndex]) + Integer.parseInt(adminFees[currentIndex]);
                                Log.d(logTag, currentIndex+" "+accountNumbers1[currentIndex] + " - " + billInts[currentIndex]);

                                NodeList _additionalData = element.getElementsByTagName("additionaldata");
                                if(_additionalData.getLength()>0){
                                    for(int j = 0; j<_additionalData.getLength();j++) {
                                        NodeList _referenceBPJS = element.getElementsByTagName("referenceBPJS");
                                        if(_referenceBPJS.getLength()>0) {
                                            elem = (Element) _referenceBPJS.item(0);
                                            additionalData1[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData1[currentIndex] = "-";

                                        NodeList _noVaKel = element.getElementsByTagName("noVAKeluarga");
                                        if(_noVaKel.getLength()>0) {
                                            elem = (Element) _noVaKel.item(0);
                                            additionalData2[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData2[currentIndex] = "-";

                                        NodeList _noVaKepKel = element.getElementsByTagName("noVAKepalaKeluarga");
                                        if(_noVaKepKel.getLength()>0) {
                                            elem = (Element) _noVaKepKel.item(0);
                                            additionalData3[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData3[currentIndex] = "-";

                                        NodeList _jumlahAnggota = element.getElementsByTagName("jumlahAnggota");
                                        if(_jumlahAnggota.getLength()>0) {
                                            elem = (Element) _jumlahAnggota.item(0);
                                            additionalData4[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData4[currentIndex] = "-";

                                        NodeList _jumlahPeriode = element.getElementsByTagName("jumlahPeriode");
                                        if(_jumlahPeriode.getLength()>0) {
                                            elem = (Element) _jumlahPeriode.item(0);
                                            additionalData5[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData5[currentIndex] = "-";

                                        Log.d(logTag, "ADD_DATA "+additionalData1[currentIndex] + " x " + additionalData2[currentIndex] + " x " + additionalData3[currentIndex] + " x " + additionalData4[currentIndex] + " x " + additionalData5[currentIndex]);
                                    }
                                }
                                else{
                                    additionalData1[currentIndex] = "-";
                                    additionalData2[currentIndex] = "-";
                                    additionalData3[currentIndex] = "-";
                                    additionalData4[currentIndex] = "-";
                                    additionalData5[currentIndex] = "-";

                                    Log.d(logTag, "ADD_DATA "+additionalData1[currentIndex] + " x " + additionalData2[currentIndex] + " x " + additionalData3[currentIndex] + " x " + additionalData4[currentIndex] + " x " + additionalData5[currentIndex]);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // product needs a second account number
                    else if(lastProductCode!=null && nopel1!=null && nopel2==null){
                        billKeys[currentIndex] = UUID.randomUUID().toString().replaceAll("-","");
                        billKeys[currentIndex] = billKeys[currentIndex] + MerchantHelper.getMerchantData(prosesBayarBS.this, "idm");

                        Log.d(logTag, "BS_TRACE_TK = " + billKeys[currentIndex] + " - " + productCodes[currentIndex]);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(prosesBayarBS.this, "INQUIRY " + productCodes[currentIndex], Toast.LENGTH_SHORT).show();
                            }
                        });

                        try {
                            String strUrl = apiUrl;
                            String cn = MerchantHelper.getMerchantData(prosesBayarBS.this, "idm");
                            String ch = MerchantHelper.getMerchantData(prosesBayarBS.this, "nh");
                            String im = MerchantHelper.getMerchantData(prosesBayarBS.this, "imei");
                            String gu = MerchantHelper.getUniqueId(prosesBayarBS.this, "-");
                            String pi = MerchantHelper.getMerchantData(prosesBayarBS.this, "pn");
                            String uid = userId;
                            String ui = userPin;
                            String pH = productCodes[currentIndex];
                            String acc1 = billPeriods[currentIndex];
                            String acc2 = accountNumber2Inputs[currentIndex];
                            String acc3 = "";
                            String contact = "";
                            String ref1 = "123456789";
                            String readMessage = "";

                            String tokennow = "<transaction>" + "<transactioncode>pasti-inquiry</transactioncode>";
                            tokennow = tokennow + "<custno>" + cn + "</custno>";
                            tokennow = tokennow + "<custnohp>" + ch + "</custnohp>";
                            tokennow = tokennow + "<custimei>" + im + "</custimei>";
                            tokennow = tokennow + "<guid>" + gu + "</guid>";
                            tokennow = tokennow + "<custpin>" + pi + "</custpin>";
                            tokennow = tokennow + "<userid>" + uid + "</userid>";
                            tokennow = tokennow + "<userpin>" + ui + "</userpin>";
                            tokennow = tokennow + "<signature>823745276345267345273645</signature>";
                            tokennow = tokennow + "<referencecode>921837236491823718237918237</referencecode>";
                            tokennow = tokennow + "<productcode>" + pH + "</productcode>";
                            tokennow = tokennow + "<accnumber1>" + acc1 + "</accnumber1>";
                            tokennow = tokennow + "<accnumber2>" + acc2 + "</accnumber2>";
                            tokennow = tokennow + "<accnumber3>" + acc3 + "</accnumber3>";
                            tokennow = tokennow + "<contactnumber>" + contact + "</contactnumber>";
                            tokennow = tokennow + "<ref1>" + ref1 + "</ref1>";
                            tokennow = tokennow + "</transaction>";

                            StringBuilder finalResult = new StringBuilder();
                            try {
                                URL url = new URL(strUrl);

                                int timeout = Integer.parseInt("180");
                                if (strUrl.contains("https")) {
                                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                                    conn.setReadTimeout(timeout * 1000);
                                    conn.setConnectTimeout(10000);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Content-Type", "application/xml");
                                    conn.setRequestProperty("charset", "utf-8");
                                    conn.setRequestProperty("Content-Length", String.valueOf(tokennow.length()));
                                    conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));
                                    conn.setUseCaches(false);
                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);

                                    BufferedOutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                                    PrintWriter writer = new PrintWriter(stream);
                                    writer.write(tokennow);
                                    writer.flush();

                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                    while ((readMessage = bufferedReader.readLine()) != null) {
                                        finalResult.append(readMessage);
                                    }
                                } else {
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                                    conn.setReadTimeout(timeout * 1000);
                                    conn.setConnectTimeout(10000);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Content-Type", "application/xml");
                                    conn.setRequestProperty("charset", "utf-8");
                                    conn.setRequestProperty("Content-Length", String.valueOf(tokennow.length()));
                                    conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));
                                    conn.setUseCaches(false);
                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);

                                    BufferedOutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                                    PrintWriter writer = new PrintWriter(stream);
                                    writer.write(tokennow);
                                    writer.flush();

                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                    while ((readMessage = bufferedReader.readLine()) != null) {
                                        finalResult.append(readMessage);
                                    }
                                }

                                responseXmls[currentIndex] = finalResult.toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            // request could not be prepared; skip parsing for this product
                            continue;
                        }

                        try {
                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(responseXmls[currentIndex]));

                            Document doc = db.parse(is);

                            NodeList nodes = doc.getElementsByTagName("transaction-status");

                            for (int i = 0; i < nodes.getLength(); i++) {
                                Element element = (Element) nodes.item(i);

                                NodeList _traceCode = element.getElementsByTagName("tracecode");
                                if(_traceCode.getLength()>0) {
                                    Element line = (Element) _traceCode.item(0);
                                    traceCode[currentIndex] = getElementText(line);
                                }
                                else
                                    traceCode[currentIndex] = "-";

                                NodeList _transactionStatuses = element.getElementsByTagName("transactionstatus");
                                if(_transactionStatuses.getLength()>0) {
                                    Element line = (Element) _transactionStatuses.item(0);
                                    transactionStatuses[currentIndex] = getElementText(line);
                                }
                                else
                                    transactionStatuses[currentIndex] = "-";

                                NodeList _transactionTimes = element.getElementsByTagName("transactiontime");
                                if(_transactionTimes.getLength()>0) {
                                    Element line = (Element) _transactionTimes.item(0);
                                    transactionTimes[currentIndex] = getElementText(line);
                                }
                                else
                                    transactionTimes[currentIndex] = "-";

                                NodeList _inquiryCodes = element.getElementsByTagName("inquirycode");
                                if(_inquiryCodes.getLength()>0) {
                                    Element line = (Element) _inquiryCodes.item(0);
                                    inquiryCodes[currentIndex] = getElementText(line);
                                }
                                else
                                    inquiryCodes[currentIndex] = "-";

                                NodeList _inquiryExpireds = element.getElementsByTagName("inquiryexpired");
                                if(_inquiryExpireds.getLength()>0) {
                                    Element line = (Element) _inquiryExpireds.item(0);
                                    inquiryExpireds[currentIndex] = getElementText(line);
                                }
                                else
                                    inquiryExpireds[currentIndex] = "-";

                                NodeList _nominals = element.getElementsByTagName("nominal");
                                if(_nominals.getLength()>0) {
                                    Element line = (Element) _nominals.item(0);
                                    nominals[currentIndex] = getElementText(line);
                                }
                                else
                                    nominals[currentIndex] = "0";

                                NodeList _adminFee = element.getElementsByTagName("adminfee");
                                if(_adminFee.getLength()>0) {
                                    Element line = (Element) _adminFee.item(0);
                                    adminFees[currentIndex] = getElementText(line);
                                }
                                else
                                    adminFees[currentIndex] = "0";

                                NodeList _accName = element.getElementsByTagName("accname");
                                if(_accName.getLength()>0) {
                                    Element line = (Element) _accName.item(0);
                                    accountNames[currentIndex] = getElementText(line);
                                }
                                else
                                    accountNames[currentIndex] = "-";

                                NodeList _billingPeriod = element.getElementsByTagName("billingperiod");
                                if(_billingPeriod.getLength()>0) {
                                    Element line = (Element) _billingPeriod.item(0);
                                    billingPeriods[currentIndex] = getElementText(line);
                                }
                                else
                                    billingPeriods[currentIndex] = "-";

                                NodeList _ref1 = element.getElementsByTagName("ref1");
                                Element elem = (Element) _ref1.item(0);
                                ref1s[currentIndex] = getElementText(elem);

                                NodeList _ref2 = element.getElementsByTagName("ref2");
                                elem = (Element) _ref2.item(0);
                                ref2s[currentIndex] = getElementText(elem);

                                NodeList _ref3 = element.getElementsByTagName("ref3");
                                elem = (Element) _ref3.item(0);
                                ref3s[currentIndex] = getElementText(elem);

                                NodeList _accountNumber1 = element.getElementsByTagName("accnumber1");
                                elem = (Element) _accountNumber1.item(0);
                                accountNumbers1[currentIndex] = getElementText(elem);

                                NodeList _accountNumber2 = element.getElementsByTagName("accnumber2");
                                elem = (Element) _accountNumber2.item(0);
                                accountNumbers2[currentIndex] = getElementText(elem);

                                NodeList _contactNumber = element.getElementsByTagName("contactnumber");
                                elem = (Element) _contactNumber.item(0);
                                contactNumbers[currentIndex] = getElementText(elem);

                                billInts[currentIndex] = Integer.parseInt(nominals[currentIndex]) + Integer.parseInt(adminFees[currentIndex]);
                                Log.d(logTag, "OPLORESPONSEITEM " + currentIndex+" "+accountNumbers1[currentIndex] + " - " + billInts[currentIndex]);

                                NodeList _additionalData = element.getElementsByTagName("additionaldata");
                                if(_additionalData.getLength()>0){
                                    for(int j = 0; j<_additionalData.getLength();j++) {
                                        NodeList _referenceBPJS = element.getElementsByTagName("referenceBPJS");
                                        if(_referenceBPJS.getLength()>0) {
                                            elem = (Element) _referenceBPJS.item(0);
                                            additionalData1[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData1[currentIndex] = "-";

                                        NodeList _noVaKel = element.getElementsByTagName("noVAKeluarga");
                                        if(_noVaKel.getLength()>0) {
                                            elem = (Element) _noVaKel.item(0);
                                            additionalData2[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData2[currentIndex] = "-";

                                        NodeList _noVaKepKel = element.getElementsByTagName("noVAKepalaKeluarga");
                                        if(_noVaKepKel.getLength()>0) {
                                            elem = (Element) _noVaKepKel.item(0);
                                            additionalData3[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData3[currentIndex] = "-";

                                        NodeList _jumlahAnggota = element.getElementsByTagName("jumlahAnggota");
                                        if(_jumlahAnggota.getLength()>0) {
                                            elem = (Element) _jumlahAnggota.item(0);
                                            additionalData4[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData4[currentIndex] = "-";

                                        NodeList _jumlahPeriode = element.getElementsByTagName("jumlahPeriode");
                                        if(_jumlahPeriode.getLength()>0) {
                                            elem = (Element) _jumlahPeriode.item(0);
                                            additionalData5[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData5[currentIndex] = "-";

                                        Log.d(logTag, "ADD_DATA "+additionalData1[currentIndex] + " x " + additionalData2[currentIndex] + " x " + additionalData3[currentIndex] + " x " + additionalData4[currentIndex] + " x " + additionalData5[currentIndex]);
                                    }
                                }
                                else{
                                    additionalData1[currentIndex] = "-";
                                    additionalData2[currentIndex] = "-";
                                    additionalData3[currentIndex] = "-";
                                    additionalData4[currentIndex] = "-";
                                    additionalData5[currentIndex] = "-";

                                    Log.d("ADD_DATA", additionalData1[currentIndex] + " x " + additionalData2[currentIndex] + " x " + additionalData3[currentIndex] + " x " + additionalData4[currentIndex] + " x " + additionalData5[currentIndex]);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // product needs a third account number
                    else if(lastProductCode!=null && nopel1==null && nopel2!=null){
                        billKeys[currentIndex] = UUID.randomUUID().toString().replaceAll("-","");
                        billKeys[currentIndex] = billKeys[currentIndex] + MerchantHelper.getMerchantData(prosesBayarBS.this, "idm");

                        Log.d("BS_TRACE_TK", " = " + billKeys[currentIndex] + " - " + productCodes[currentIndex]);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(prosesBayarBS.this, "INQUIRY " + productCodes[currentIndex], Toast.LENGTH_SHORT).show();
                            }
                        });

                        try {
                            String strUrl = apiUrl;
                            String cn = MerchantHelper.getMerchantData(prosesBayarBS.this, "idm");
                            String ch = MerchantHelper.getMerchantData(prosesBayarBS.this, "nh");
                            String im = MerchantHelper.getMerchantData(prosesBayarBS.this, "imei");
                            String gu = MerchantHelper.getUniqueId(prosesBayarBS.this, "-");
                            String pi = MerchantHelper.getMerchantData(prosesBayarBS.this, "pn");
                            String uid = userId;
                            String ui = userPin;
                            String pH = productCodes[currentIndex];
                            String acc1 = billPeriods[currentIndex];
                            String acc2 = "";
                            String acc3 = accountNumber3Inputs[currentIndex];
                            String contact = "";
                            String ref1 = "123456789";
                            String readMessage = "";

                            String tokennow = "<transaction>" + "<transactioncode>pasti-inquiry</transactioncode>";
                            tokennow = tokennow + "<custno>" + cn + "</custno>";
                            tokennow = tokennow + "<custnohp>" + ch + "</custnohp>";
                            tokennow = tokennow + "<custimei>" + im + "</custimei>";
                            tokennow = tokennow + "<guid>" + gu + "</guid>";
                            tokennow = tokennow + "<custpin>" + pi + "</custpin>";
                            tokennow = tokennow + "<userid>" + uid + "</userid>";
                            tokennow = tokennow + "<userpin>" + ui + "</userpin>";
                            tokennow = tokennow + "<signature>823745276345267345273645</signature>";
                            tokennow = tokennow + "<referencecode>921837236491823718237918237</referencecode>";
                            tokennow = tokennow + "<productcode>" + pH + "</productcode>";
                            tokennow = tokennow + "<accnumber1>" + acc1 + "</accnumber1>";
                            tokennow = tokennow + "<accnumber2>" + acc2 + "</accnumber2>";
                            tokennow = tokennow + "<accnumber3>" + acc3 + "</accnumber3>";
                            tokennow = tokennow + "<contactnumber>" + contact + "</contactnumber>";
                            tokennow = tokennow + "<ref1>" + ref1 + "</ref1>";
                            tokennow = tokennow + "</transaction>";

                            StringBuilder finalResult = new StringBuilder();
                            try {
                                URL url = new URL(strUrl);

                                int timeout = Integer.parseInt("180");
                                if (strUrl.contains("https")) {
                                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

                                    conn.setReadTimeout(timeout * 1000);
                                    conn.setConnectTimeout(10000);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Content-Type", "application/xml");
                                    conn.setRequestProperty("charset", "utf-8");
                                    conn.setRequestProperty("Content-Length", String.valueOf(tokennow.length()));
                                    conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));
                                    conn.setUseCaches(false);
                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);

                                    BufferedOutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                                    PrintWriter writer = new PrintWriter(stream);
                                    writer.write(tokennow);
                                    writer.flush();

                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                    while ((readMessage = bufferedReader.readLine()) != null) {
                                        finalResult.append(readMessage);
                                    }
                                } else {
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                                    conn.setReadTimeout(timeout * 1000);
                                    conn.setConnectTimeout(10000);
                                    conn.setRequestMethod("POST");
                                    conn.setRequestProperty("Content-Type", "application/xml");
                                    conn.setRequestProperty("charset", "utf-8");
                                    conn.setRequestProperty("Content-Length", String.valueOf(tokennow.length()));
                                    conn.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(prosesBayarBS.this, "tn"));
                                    conn.setUseCaches(false);
                                    conn.setDoInput(true);
                                    conn.setDoOutput(true);

                                    BufferedOutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                                    PrintWriter writer = new PrintWriter(stream);
                                    writer.write(tokennow);
                                    writer.flush();

                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                                    while ((readMessage = bufferedReader.readLine()) != null) {
                                        finalResult.append(readMessage);
                                    }
                                }

                                responseXmls[currentIndex] = finalResult.toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            // request could not be prepared; skip parsing for this product
                            continue;
                        }

                        try {
                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(responseXmls[currentIndex]));

                            Document doc = db.parse(is);

                            NodeList nodes = doc.getElementsByTagName("transaction-status");

                            for (int i = 0; i < nodes.getLength(); i++) {
                                Element element = (Element) nodes.item(i);

                                NodeList _traceCode = element.getElementsByTagName("tracecode");
                                if(_traceCode.getLength()>0) {
                                    Element line = (Element) _traceCode.item(0);
                                    traceCode[currentIndex] = getElementText(line);
                                }
                                else
                                    traceCode[currentIndex] = "-";

                                NodeList _transactionStatuses = element.getElementsByTagName("transactionstatus");
                                if(_transactionStatuses.getLength()>0) {
                                    Element line = (Element) _transactionStatuses.item(0);
                                    transactionStatuses[currentIndex] = getElementText(line);
                                }
                                else
                                    transactionStatuses[currentIndex] = "-";

                                NodeList _transactionTimes = element.getElementsByTagName("transactiontime");
                                if(_transactionTimes.getLength()>0) {
                                    Element line = (Element) _transactionTimes.item(0);
                                    transactionTimes[currentIndex] = getElementText(line);
                                }
                                else
                                    transactionTimes[currentIndex] = "-";

                                NodeList _inquiryCodes = element.getElementsByTagName("inquirycode");
                                if(_inquiryCodes.getLength()>0) {
                                    Element line = (Element) _inquiryCodes.item(0);
                                    inquiryCodes[currentIndex] = getElementText(line);
                                }
                                else
                                    inquiryCodes[currentIndex] = "-";

                                NodeList _inquiryExpireds = element.getElementsByTagName("inquiryexpired");
                                if(_inquiryExpireds.getLength()>0) {
                                    Element line = (Element) _inquiryExpireds.item(0);
                                    inquiryExpireds[currentIndex] = getElementText(line);
                                }
                                else
                                    inquiryExpireds[currentIndex] = "-";

                                NodeList _nominals = element.getElementsByTagName("nominal");
                                if(_nominals.getLength()>0) {
                                    Element line = (Element) _nominals.item(0);
                                    nominals[currentIndex] = getElementText(line);
                                }
                                else
                                    nominals[currentIndex] = "0";

                                NodeList _adminFee = element.getElementsByTagName("adminfee");
                                if(_adminFee.getLength()>0) {
                                    Element line = (Element) _adminFee.item(0);
                                    adminFees[currentIndex] = getElementText(line);
                                }
                                else
                                    adminFees[currentIndex] = "0";

                                NodeList _accName = element.getElementsByTagName("accname");
                                if(_accName.getLength()>0) {
                                    Element line = (Element) _accName.item(0);
                                    accountNames[currentIndex] = getElementText(line);
                                }
                                else
                                    accountNames[currentIndex] = "-";

                                NodeList _billingPeriod = element.getElementsByTagName("billingperiod");
                                if(_billingPeriod.getLength()>0) {
                                    Element line = (Element) _billingPeriod.item(0);
                                    billingPeriods[currentIndex] = getElementText(line);
                                }
                                else
                                    billingPeriods[currentIndex] = "-";

                                NodeList _ref1 = element.getElementsByTagName("ref1");
                                Element elem = (Element) _ref1.item(0);
                                ref1s[currentIndex] = getElementText(elem);

                                NodeList _ref2 = element.getElementsByTagName("ref2");
                                elem = (Element) _ref2.item(0);
                                ref2s[currentIndex] = getElementText(elem);

                                NodeList _ref3 = element.getElementsByTagName("ref3");
                                elem = (Element) _ref3.item(0);
                                ref3s[currentIndex] = getElementText(elem);

                                NodeList _accountNumber1 = element.getElementsByTagName("accnumber1");
                                elem = (Element) _accountNumber1.item(0);
                                accountNumbers1[currentIndex] = getElementText(elem);

                                NodeList _accountNumber3 = element.getElementsByTagName("accnumber3");
                                elem = (Element) _accountNumber3.item(0);
                                accountNumbers3[currentIndex] = getElementText(elem);

                                NodeList _contactNumber = element.getElementsByTagName("contactnumber");
                                elem = (Element) _contactNumber.item(0);
                                contactNumbers[currentIndex] = getElementText(elem);

                                billInts[currentIndex] = Integer.parseInt(nominals[currentIndex]) + Integer.parseInt(adminFees[currentIndex]);
                                Log.d("OPLORESPONSEITEM", currentIndex+" "+accountNumbers1[currentIndex] + " " + accountNumbers3[currentIndex] +  " - " + billInts[currentIndex]);

                                NodeList _additionalData = element.getElementsByTagName("additionaldata");
                                if(_additionalData.getLength()>0){
                                    for(int j = 0; j<_additionalData.getLength();j++) {
                                        NodeList _referenceBPJS = element.getElementsByTagName("referenceBPJS");
                                        if(_referenceBPJS.getLength()>0) {
                                            elem = (Element) _referenceBPJS.item(0);
                                            additionalData1[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData1[currentIndex] = "-";

                                        NodeList _noVaKel = element.getElementsByTagName("noVAKeluarga");
                                        if(_noVaKel.getLength()>0) {
                                            elem = (Element) _noVaKel.item(0);
                                            additionalData2[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData2[currentIndex] = "-";

                                        NodeList _noVaKepKel = element.getElementsByTagName("noVAKepalaKeluarga");
                                        if(_noVaKepKel.getLength()>0) {
                                            elem = (Element) _noVaKepKel.item(0);
                                            additionalData3[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData3[currentIndex] = "-";

                                        NodeList _jumlahAnggota = element.getElementsByTagName("jumlahAnggota");
                                        if(_jumlahAnggota.getLength()>0) {
                                            elem = (Element) _jumlahAnggota.item(0);
                                            additionalData4[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData4[currentIndex] = "-";

                                        NodeList _jumlahPeriode = element.getElementsByTagName("jumlahPeriode");
                                        if(_jumlahPeriode.getLength()>0) {
                                            elem = (Element) _jumlahPeriode.item(0);
                                            additionalData5[currentIndex] = getElementText(elem);
                                        }
                                        else
                                            additionalData5[currentIndex] = "-";

                                        Log.d("ADD_DATA", additionalData1[currentIndex] + " x " + additionalData2[currentIndex] + " x " + additionalData3[currentIndex] + " x " + additionalData4[currentIndex] + " x " + additionalData5[currentIndex]);
                                    }
                                }
                                else{
                                    additionalData1[currentIndex] = "-";
                                    additionalData2[currentIndex] = "-";
                                    additionalData3[currentIndex] = "-";
                                    additionalData4[currentIndex] = "-";
                                    additionalData5[currentIndex] = "-";

                                    Log.d("ADD_DATA", additionalData1[currentIndex] + " x " + additionalData2[currentIndex] + " x " + additionalData3[currentIndex] + " x " + additionalData4[currentIndex] + " x " + additionalData5[currentIndex]);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            loadingDialog.dismiss();

            saveInquiryResults();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            View promptView = LayoutInflater.from(prosesBayarBS.this).inflate(R.layout.start_loading, null);

            loadingDialog = new Dialog(prosesBayarBS.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(promptView);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }
}
