package pl.welvilor.commons;

/**
 * Byte helpers for the RFID frames.
 */
public class BooleanCommons {

	public static int UByte(byte b) {
		return b & 0xFF;
	}

	public static String byteToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", UByte(b)));
		}
		return sb.toString();
	}
}
