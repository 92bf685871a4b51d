public class Utils {

	/**
	 * Two lower case hex digits per byte: 0x1A 0xE1 give "1ae1"
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
