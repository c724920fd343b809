/*
 * Converts between byte arrays and upper-case hex text. Encoding splits each byte into two nibbles
 * that index HEX_DIGITS. Decoding accepts digits of either case, skips spaces, and returns null on
 * bad input.
 */
package app.util;

public class HexUtil {
	private static final char[] SPACES = { ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' };
	public static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6',
		'7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' }; 

	/**
	 * The shift sign-extends negative bytes, but hexDigit masks to four bits, so (byte)0xFF gives
	 * "FF".
	 */
	private static void appendHexByte(StringBuffer theBuffer, byte theByte) {
		theBuffer.append(hexDigit(theByte>>4));
		theBuffer.append(hexDigit(theByte));
	}
	
	/**
	 * Every byte, including the last, is followed by a space: {0x0A, 0xFF} gives "0A FF ".
	 */
	public static String toSpacedHex(byte[] raw) {
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<raw.length; i++) {
			sb.append(byteToHex(raw[i]));
			sb.append(" ");
		}
		
		return sb.toString();
	}
	
	public static byte[] hexToBytes(String theString) {
		if (theString == null) {
			return null;
		}
		return decodeHex(theString, 0, theString.length());
	}
	
	/**
	 * Returns null if the range is out of bounds, shorter than two characters, contains a non-hex
	 * character other than a space, or yields no whole byte. The array is sized from the raw
	 * length and trimmed to the digit count at the end: "0A  FF" (6 chars, 4 digits) allocates 3
	 * bytes and returns {0x0A, 0xFF}.
	 */
	public static byte[] decodeHex(String theString, int theOffset, int theLength) {
		if ((theString == null) || (theOffset < 0) || (theLength < 2)
				|| (theOffset + theLength > theString.length()))
			return null;

		int aSourceOffset = theOffset;
		int aSourceEnd = aSourceOffset + theLength;
		int aNumBytes = theLength >> 1;
		byte[] aData = new byte[aNumBytes];
		char aChar;
		int aByteIndex = 0;

		while (aSourceOffset < aSourceEnd) {
			aChar = theString.charAt(aSourceOffset++);
			if (aChar == ' ')
				continue;
			byte aHex = hexDigitValue(aChar);
			if (aHex < 0)
				return null;
			// Digits at even positions fill the high nibble and digits at odd positions fill the
			// low nibble of the same byte.
			int aShift = (((aByteIndex % 2) == 1) ? 0 : 4);
			int aDataIndex = aByteIndex >> 1;
			aData[aDataIndex] |= (aHex << aShift);

			aByteIndex++;
		}

		aNumBytes = aByteIndex >> 1;
		if (aNumBytes <= 0)
			return null;
		if (aNumBytes < aData.length) {
			byte[] aNewData = new byte[aNumBytes];
			System.arraycopy(aData, 0, aNewData, 0, aNumBytes);
			aData = aNewData;
		}
		return aData;
	}
	
	public static byte hexDigitValue(char theChar) {
		if(('a'<=theChar) && (theChar<='f'))
			return (byte)(10+theChar-'a');
		if(('A'<=theChar) && (theChar<='F'))
			return (byte)(10+theChar-'A');
		if(('0'<=theChar) && (theChar<='9'))
			return (byte)(theChar-'0');
		// -1 marks a character that is not a hex digit; decodeHex stops with null when it sees it.
		return -1;
	}
	
	public static char hexDigit(int theNibble) {
		return HEX_DIGITS[theNibble & 0xF];
	}

	public static String byteToHex(byte theByte) {
		StringBuffer aBuffer= new StringBuffer();
		appendHexByte(aBuffer,theByte);
		return aBuffer.toString();
	}
	
	public static String toHex(byte[] raw) {
		if (raw == null) {
			return null;
		}
		return toHexString(raw, 0, raw.length, true);
	}
	
	// Output stops once the index reaches the length argument.
	public static String toHexString(byte[] bytes, int offset, int length,boolean theFormatted){
		if( bytes == null ) return null;
		if( bytes.length == 0 ) return "";
		StringBuffer aResult = new StringBuffer();
		byte aByte = bytes[offset];
		appendHexByte(aResult,aByte);
		offset++;
    	while(offset < length){
    		if(theFormatted)
    			aResult.append(' ');
    		aByte = bytes[offset];
			appendHexByte(aResult,aByte);
			offset++;
    	}
		return aResult.toString();
	}

}
