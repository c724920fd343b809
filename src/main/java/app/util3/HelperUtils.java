/*
 * Instance helpers for an Android app: AES encryption with Base64 output, line-break removal,
 * currency formatting with dots as grouping marks, current-time strings in three patterns, random
 * numeric reference strings, text extraction between markers or XML tags, zero left-padding, and
 * an HTTP or HTTPS sender. Each method catches its own exceptions, logs through Log.d with
 * errorTag or through System.out, and returns an empty string, null or partial text instead of
 * throwing. padLeft underlies both reference generators, and sendHttpRequest passes every result,
 * including exception text, through removeLineBreaks.
 */
package app.util3;

import android.annotation.SuppressLint;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

public class HelperUtils {
	
	private String debugTag = "[DEBUG]["+ TagService.class.getSimpleName() +"]";
    /**
     * Prefix for every Log.d call below; it is built from TagService's simple name, not from this
     * class.
     */
    private String errorTag = "[ERROR]["+ TagService.class.getSimpleName() +"]";
    private String separator = "|";
    private String emptyBrackets = "[]";
    private String emptyAngles = "<>";
    /**
     * Put in front of a marker before String.split, which takes a regex, so the marker's first
     * character is matched literally; for example "\\|" matches a pipe instead of meaning
     * alternation.
     */
    private String backslash = "\\";
    
    /**
     * getBytes() uses the platform default charset, and the resulting byte length must be a valid
     * AES key size or init throws and encrypt returns empty.
     */
    private final String aesKey = "AES_KEY_16_BYTES";
    	
    @SuppressLint("DefaultLocale")
    public String encrypt(String plainText) {
    	String encoded = "";
    	try{
            // Blank or whitespace-only input returns empty without encrypting; null input throws
            // here and is caught, which also gives an empty string.
            if("".equals(plainText.trim())) return "";
    		// The bare "AES" transformation leaves the cipher mode and padding to the provider's
    		// defaults.
    		Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(), "AES"));
            // Flag 0 is Base64.DEFAULT, which wraps output every 76 characters and adds a trailing
            // newline; the final trim drops only the trailing newline and leading or trailing
            // spaces.
            encoded = new String(Base64.encode(cipher.doFinal(plainText.getBytes()), 0));
        }catch(Exception e){
            Log.d(errorTag,"[AES128_ENCODE_EMONEY]"+e.toString());
        }
		return encoded.trim();
    }
    
    /**
     * Library untuk melakukan clean data agar tidak terdapat baris baru.
     * @param dataFromServer
     * @return String
     */
    @SuppressLint("DefaultLocale")
    public String removeLineBreaks(String dataFromServer){
        String cleanData = "";
        try{
            // Removes every CR and LF anywhere in the text, then trims; for example "ab\r\ncd \n"
            // becomes "abcd". Null input is caught and gives an empty string.
            cleanData = dataFromServer.replaceAll("\\r|\\n", "").trim();
        }catch(Exception e){
            Log.d(errorTag,"[CLEAN_DATA]"+e.toString());
        }
        return cleanData;
    }
    
    /**
     * Library untuk melakukan convert ke uang.
     * @param dataFromServer
     * @return String
     */
    @SuppressLint("DefaultLocale")
    public String formatCurrency(String dataFromServer){
        String currency = "";
        try{
            // Parses the text as a double, rounds it to no decimals with the default locale's
            // grouping, then turns commas into dots; with comma grouping, "1234567.6" becomes
            // "1.234.568". Unparsable or null input leaves the result empty.
            currency = String.format("%,.0f", Double.valueOf(Double.valueOf(dataFromServer))).replaceAll(",", ".");
        }catch(Exception e){
            Log.d(errorTag,"[CONVERT_TO_CURRENCY]"+e.toString());
        }
        return currency;
    }
    
    /**
    * Library untuk mendapatkan datetime hari ini yang berformat ddMMyyHHmmss.
    * @return String today
    */
    @SuppressLint("SimpleDateFormat")
	public String getShortTimestamp(){
        String today = "";
        try { 
            Date date = new Date();
            // Gives 12 digits: day, month, two-digit year, then 24-hour hours, minutes and
            // seconds, in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss");
            today = sdf.format(date);
        }catch(Exception e){
            System.out.println("[ERROR][LIBRARY][DATETIME_CARD_NOW]"+e.toString());
        }
        return today;
    }

    /**
     * Library untuk mendapatkan datetime hari ini yang berformat yyyyMMddHHmmss.
     * @return String
     */
    @SuppressLint("SimpleDateFormat")
    public String getTimestamp(){
        String sdate = "";
        try { 
            Date date = new Date();
            // Gives 14 digits ordered from year down to second, so results sort correctly as plain
            // text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdate = sdf.format(date);
        }catch(Exception e){
            System.out.println("[ERROR][LIBRARY][DATETIME_NOW]"+e.toString());
        }
        return sdate;
    }

    /**
     * Library untuk mendapatkan datetime hari ini yang berformat yyyy-MM-dd HH:mm:ss.
     * @return String
     */
    @SuppressLint("SimpleDateFormat")
    public String getFormattedDateTime(){
        String date = "";
        try{
            Date mDate = new Date();
            SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            date = sdFormat.format(mDate);
        }catch(Exception ee){
            Log.d(errorTag,"[DATETIME_NOW_FORMATED]"+ee.toString());
        }
        return date;
    }
    
    /**
     * Library untuk melakukan generate reference 19 digit (yyMMddHHmmss + angka acak).
     * @return String refference
     */
    @SuppressLint("SimpleDateFormat")
    public String generateReference19(){
        // Starts as null, so a failure here returns null rather than the empty string the other
        // methods return.
        String reference = null;
        try{
	        // nextInt(99999) yields 0 to 99998, padded to 5 digits; for example 42 becomes
	        // "00042".
	        String last5digit = HelperUtils.this.padLeft(String.valueOf(new Random().nextInt(99999)),5);
	        // nextInt(99) yields 0 to 98, padded to 2 digits; for example 7 becomes "07".
	        String last2digit = HelperUtils.this.padLeft(String.valueOf(new Random().nextInt(99)),2);
	        Date date = new Date();
	        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
	        // 12 timestamp digits plus 5 plus 2 make exactly 19 characters, so the padLeft to 19
	        // that follows leaves the string unchanged.
	        reference = sdf.format(date)+last5digit+last2digit;
	        reference = HelperUtils.this.padLeft(reference,19);
        }catch(Exception e){
            Log.d(errorTag,"[GENERATOR_REFF]"+e.toString());
        }
        return reference;
    }
    
    /**
     * Library untuk melakukan generate reference 16 digit acak.
     * @return String Reference
     */
    public String generateReference16(){
        String reff = "";
        try{
	        // Four independent values from 0 to 9998, each padded to 4 digits, join into 16
	        // digits; the padLeft to 16 that follows leaves them unchanged.
	        String time1 = HelperUtils.this.padLeft(String.valueOf(new Random().nextInt(9999)),4);
	        String time2 = HelperUtils.this.padLeft(String.valueOf(new Random().nextInt(9999)),4);
	        String time3 = HelperUtils.this.padLeft(String.valueOf(new Random().nextInt(9999)),4);
	        String time4 = HelperUtils.this.padLeft(String.valueOf(new Random().nextInt(9999)),4);
	        reff = time1+time2+time3+time4;
	        reff = HelperUtils.this.padLeft(reff,16);
        }catch(Exception e){
            Log.d(errorTag,"[GENERATOR_REFF_16]"+e.toString());
        }
        return reff;
    }
    
    /**
     * Library untuk melakukan extracting data di antara tag1 dan tag2.
     * @param sResponse 
     * @param tag1
     * @param tag2
     * @return String value
     */
    public String extractValue(String sResponse, String tag1, String tag2){
        // Returns the segment between the first tag1 and the next tag1, or the end of the text,
        // then cuts it at the first tag2 unless tag2 is the literal "NULL". If tag1 is missing, or
        // anything throws, the result is empty.
        String result = "";
        try{
            String F1 = tag1;
            String F2 = tag2;
            if(sResponse.contains(F1)){
                try{
                    // Splitting "a|b|c" on "\\|" gives ["a","b","c"], so index 1 is "b". When tag1
                    // ends the text, split drops the empty tail and index 1 throws; the unescaped
                    // retry then fails the same way and the outer catch leaves the result empty.
                    result = sResponse.split(backslash+F1)[1];
                }catch(Exception e){
                    result = sResponse.split(F1)[1];
                }
                // Passing "NULL" as tag2, or a tag2 that does not occur, keeps the whole tag1
                // segment; otherwise only the part before tag2's first occurrence is kept.
                if(!"NULL".equals(F2) && result.contains(F2)){
                    try{
                        result = result.split(backslash+F2)[0];
                    }catch(Exception e){
                        result = result.split(F2)[0];
                    }
                }
            }
        }catch(Exception e){
        	
        }
        return result;
    }
    
    /**
     * Library untuk melakukan pencarian tag pada xml.
     * @param xml
     * @param tag
     * @return String
     */
    public String extractXmlValue(String xml, String tag){
        // Returns the text after the first "<tag>" up to the next "</tag>" or "<tag>"; it is empty
        // when "<tag>" is absent. An opening tag that carries attributes does not match.
        String tagResult = "";
        try{
            String tagF = "<"+tag+">";
            String tagL = "</"+tag+">";
            if(xml.contains(tagF)){
                try{
                    // For example, xml "<a><b>5</b></a>" with tag "b" splits into
                    // ["<a>","5</b></a>"], and cutting at "</b>" gives "5".
                    tagResult = xml.split(backslash+tagF)[1];
                }catch(ArrayIndexOutOfBoundsException e){
                    tagResult = xml.split(tagF)[1];
                }
                if(tagResult.contains(tagL)){
                    try{
                        tagResult = tagResult.split(backslash+tagL)[0];
                    }catch(ArrayIndexOutOfBoundsException e){
                        tagResult = tagResult.split(tagL)[0];
                    }
                }
            }
        }catch(Exception e){
            
        }
        return tagResult;
    }
    
    /**
     * Library untuk melakukan padLeft dengan angka 0.
     * @param dataFromServer
     * @param lengthReq
     * @return String
     */
    @SuppressLint("DefaultLocale")
    public String padLeft(String dataFromServer,int lengthReq){
        String cleanData = "";
        try{
            cleanData = dataFromServer.trim();
            // "%1$Ns" right-aligns the value in width N, then every space becomes '0', including
            // spaces inside the value; for example ("42",5) gives "00042". A value longer than
            // lengthReq comes back uncut. A lengthReq of 0 produces the format "%1$0s", which has
            // a zero flag but no width, so it throws, is logged, and returns empty.
            cleanData = String.format("%1$"+lengthReq+ "s", cleanData).replace(" ", "0");
        }catch(Exception e){
            Log.d(errorTag,"[PAD_LZ]"+e.toString());
            cleanData = "";
        }
        return cleanData;
    }

    /**
     * Library untuk melakukan mengirimkan komunikasi ke server dengan metode POST atau GET.
     * @param method
     * @param contentType
     * @param header1Name
     * @param header1Value
     * @param header2Name
     * @param header2Value
     * @param urlLocation
     * @param timeOut
     * @param message
     * @return String
     */
    public String sendHttpRequest(String method, String contentType, String header1Name,
                                  String header1Value, String header2Name, String header2Value,
                                  String urlLocation, String timeOut, String message){

        // Sends message as the request body for "POST"; any other method sends a GET with message
        // appended to the URL. HTTPS or HTTP connection classes are chosen from the scheme. POST
        // returns the response body, GET returns only the status reason phrase, and a failure
        // returns the exception text.
        HttpsURLConnection conn=null;
        URL url;
        int i;
        PrintWriter sendMsg=null;
        BufferedOutputStream outStream = null;
        BufferedReader inStream=null;
        HttpURLConnection httpConnection = null;
        StringBuilder sBuffer = new StringBuilder();
        String respondString;
        boolean isHttps = false;

        try {
            // The scheme check ignores case; a URL shorter than six characters or a null URL
            // throws here, and the exception text is returned.
            isHttps = "HTTPS:".equals(urlLocation.substring(0,6).toUpperCase());
            // Only the exact uppercase "POST" takes this branch; "post" or any other value is sent
            // as a GET.
            if("POST".equals(method)){
                url = new URL(urlLocation); 
                // timeOut is the read timeout in seconds; for example "30" gives 30000 ms. The
                // connect timeout is fixed at 10 s. A non-numeric value throws, and its exception
                // text is returned.
                i = Integer.parseInt(timeOut);
                if(isHttps){
                    conn = (HttpsURLConnection) url.openConnection();
                }else{
                    httpConnection = (HttpURLConnection) url.openConnection();
                }
                if(isHttps){
                    conn.setReadTimeout(i*1000);
                    conn.setConnectTimeout(10000);
                }else{
                    httpConnection.setReadTimeout(i*1000);
                    httpConnection.setConnectTimeout(10000);
                }
                if(isHttps){
                    conn.setRequestMethod(method);
                }else{
                    httpConnection.setRequestMethod(method);
                }
                if(isHttps){
                    conn.setRequestProperty("Content-Type", contentType);
                    conn.setRequestProperty("charset","utf-8");
                    // Content-Length counts bytes in the platform default charset, which is also
                    // the charset the PrintWriter below uses to encode, so the two agree.
                    conn.setRequestProperty("Content-Length", String.valueOf(message.getBytes().length));
                }else{
                    httpConnection.setRequestProperty("Content-Type", contentType);
                    httpConnection.setRequestProperty("charset","utf-8");
                    httpConnection.setRequestProperty("Content-Length", String.valueOf(message.getBytes().length));
                }
                // An empty name skips the header. A null name is not equal to "", so it reaches
                // setRequestProperty, which throws for a null key, and the exception text becomes
                // the result.
                if(!"".equals(header1Name)){
                    if(isHttps){
                        conn.setRequestProperty(header1Name, header1Value);
                    }else{
                        httpConnection.setRequestProperty(header1Name, header1Value);
                    }
                }
                if(!"".equals(header2Name)){
                    if(isHttps){    
                        conn.setRequestProperty(header2Name, header2Value);
                    }else{
                        httpConnection.setRequestProperty(header2Name, header2Value);
                    }
                }
                if(isHttps){
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    // setDoOutput must be true before getOutputStream is called, so all
                    // configuration precedes opening the stream.
                    conn.setDoOutput(true);
                }else{
                    httpConnection.setUseCaches(false);
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);
                }
                
                if(isHttps){
                    outStream = new BufferedOutputStream(conn.getOutputStream());
                }else{
                    outStream = new BufferedOutputStream(httpConnection.getOutputStream());
                }
                
                // Flushing the writer sends the body. getInputStream then throws for an HTTP
                // status of 400 or above, so in that case the exception text is returned instead
                // of the body.
                sendMsg = new PrintWriter(outStream);
                sendMsg.write(message);
                sendMsg.flush();
                if(isHttps){
                    inStream = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                }else{
                    inStream = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                }
                int c;
                // Reads one character at a time until end of stream, decoding with the default
                // charset.
                while((c=inStream.read()) != -1){
                    sBuffer.append((char)c);
                }
            }else{
                // message is joined to the URL unchanged, so it must already contain any "?"
                // separator and URL encoding the server expects.
                url = new URL(urlLocation+message);
                i = Integer.parseInt(timeOut);
                if(isHttps){
                    conn = (HttpsURLConnection) url.openConnection();
                }else{
                    httpConnection = (HttpURLConnection) url.openConnection();
                }
                if(isHttps){
                    conn.setReadTimeout(i*1000);
                    conn.setConnectTimeout(10000);
                }else{
                    httpConnection.setReadTimeout(i*1000);
                    httpConnection.setConnectTimeout(10000);
                }
                if(isHttps){
                    conn.setRequestMethod("GET");
                }else{
                    httpConnection.setRequestMethod("GET");
                }
                if(!"".equals(header1Name)){
                    if(isHttps){
                        conn.setRequestProperty(header1Name, header1Value);
                    }else{
                        httpConnection.setRequestProperty(header1Name, header1Value);
                    }
                }
                if(!"".equals(header2Name)){
                    if(isHttps){
                        conn.setRequestProperty(header2Name, header2Value);
                    }else{
                        httpConnection.setRequestProperty(header2Name, header2Value);
                    }
                }
                
                if(isHttps){
                    conn.setUseCaches(false);
                    conn.connect();
                }else{
                    httpConnection.setUseCaches(false);
                    httpConnection.connect();
                }
                
                try{
                    if(isHttps){
                        // Appends only the reason phrase, such as "OK", and not the body; if
                        // getResponseMessage returns null, the text "null" is appended.
                        sBuffer.append(conn.getResponseMessage());
                    }else{
                        sBuffer.append(httpConnection.getResponseMessage());
                    }
                }catch(Exception e){
                    // A malformed status line is reported with the exception's standard prefix
                    // removed, leaving only the line the server sent.
                    String error = e.toString();
                    if(error.contains("java.net.ProtocolException: Unexpected status line:"))
                        error = error.replace("java.net.ProtocolException: Unexpected status line:", "").trim();
                    sBuffer.append(error);
                }
            }
        } catch (Exception e) {
            // The exception is not rethrown; its toString, stripped of line breaks, becomes the
            // return value, and the finally block still runs first.
            Log.d(errorTag,"[SEND_HTTP_MESSAGE]"+e.toString());
            respondString = e.toString();
            return removeLineBreaks(respondString);
        } finally{
            try { 
                // Closing the PrintWriter also closes outStream. Any exception thrown while
                // closing or disconnecting is ignored.
                if(sendMsg!=null){
                    sendMsg.close();
                }
                if(outStream!=null){
                    outStream.close();
                }
                if(inStream!=null){
                    inStream.close();
                }
                if(isHttps){
                    if (conn != null){
                        conn.disconnect();
                    }
                }else{
                    if (httpConnection != null){
                        httpConnection.disconnect();
                    }
                }
            } catch (Exception e) {
                
            }
        }
        respondString = sBuffer.toString();
        return removeLineBreaks(respondString);
    }
}
