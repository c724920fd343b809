package app.util;

import command.PrinterCommandBuilder;

/**
 * Appends a newline and passes the text, with the four bytes reordered as b4, b3, b1, b2, to
 * PrinterCommandBuilder; returns null for null or empty input.
 */
public class TextCipher {

	public static byte[] encrypt(String data,byte b3,byte b1,byte b2,byte b4){
		byte[] Update=null;
		if(data!=null && data.length()>0){
			data=data+"\n";
			Update =PrinterCommandBuilder.buildCommand(data, 0, data.length(),b4,b3,b1,b2);
		}
		return Update;
	}
}
