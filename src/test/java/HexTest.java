/*
 * Checks that MainUDPRequest parses mixed-case hex, that both hex writers give the same lower-case
 * text, and that generated IDs hold 20 bytes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class HexTest {

	@Test
	public void convertsHexBothWays() throws Exception {
		byte[] bytes = MainUDPRequest.hexStringToByteArray("001AE1ff7f");
		assertArrayEquals(new byte[] { 0x00, 0x1a, (byte) 0xe1, (byte) 0xff, 0x7f }, bytes);
		assertEquals("001ae1ff7f", MainUDPRequest.byteArrayToHexString(bytes));
		assertEquals("001ae1ff7f", Utils.bytesToHex(bytes));
	}

	@Test
	public void generatesA20ByteID() {
		assertEquals(20, MainUDPRequest.generateRandomID().length);
	}
}
