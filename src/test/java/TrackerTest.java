import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrackerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void launchListsThePeersOfTheShare() throws Exception {
		String share = "00112233445566778899aabbccddeeff00112233";
		File swarm = folder.newFile();
		Files.write(swarm.toPath(), Arrays.asList(
				share + " 192.0.2.10:6881 198.51.100.10:3000 1111111111111111111111111111111111111111",
				share + " 203.0.113.20:51413 198.51.100.20:51413 2222222222222222222222222222222222222222"));
		System.setProperty("tracker.host", "127.0.0.1");
		TrackerStandIn tracker = new TrackerStandIn(swarm.getPath());
		// run loops until close, so it needs its own thread while launch waits on this one.
		new Thread(tracker).start();
		String text;
		try {
			text = new MainUDPRequest().launch(share);
		} finally {
			tracker.close();
		}

		// Each peer line pads the external part to 33 characters and the internal address to 20.
		assertTrue(text, text.contains(String.format("%-33s     \tInternal IP: %-20s      \tPeerID: %s\n",
				"External IP: 192.0.2.10:6881", "198.51.100.10:3000", "1111111111111111111111111111111111111111")));
		assertTrue(text, text.contains(String.format("%-33s     \tInternal IP: %-20s      \tPeerID: %s\n",
				"External IP: 203.0.113.20:51413", "198.51.100.20:51413", "2222222222222222222222222222222222222222")));
		// launch also adds each peer's external IP to the shared swarm peer list.
		assertTrue(MainUDPRequest.getSwarmPeerList().containsPeer("192.0.2.10"));
		assertTrue(MainUDPRequest.getSwarmPeerList().containsPeer("203.0.113.20"));
	}

	@Test
	public void launchGivesNullWhenNoTrackerAnswers() {
		System.setProperty("tracker.host", "127.0.0.1");
		// Nothing is bound on port 3000 here, so no answer comes and launch gives null instead of
		// throwing.
		assertNull(new MainUDPRequest().launch("00112233445566778899aabbccddeeff00112233"));
	}

	/**
	 * If launch kept retrying after answers that hold no peers, the 30-second timeout would fail
	 * the test instead of letting it hang.
	 */
	@Test(timeout = 30000)
	public void launchGivesUpWhenNoAnswerHoldsPeers() throws Exception {
		final DatagramSocket tracker = new DatagramSocket(3000, InetAddress.getByName("127.0.0.1"));
		//Answers each packet with its 20-byte header alone
		new Thread() {
			public void run() {
				byte[] buffer = new byte[1500];
				try {
					while (true) {
						DatagramPacket request = new DatagramPacket(buffer, buffer.length);
						tracker.receive(request);
						tracker.send(new DatagramPacket(buffer, 20, request.getSocketAddress()));
					}
				} catch (IOException e) {
					//Closed
				}
			}
		}.start();
		System.setProperty("tracker.host", "127.0.0.1");
		try {
			assertNull(new MainUDPRequest().launch("00112233445566778899aabbccddeeff00112233"));
		} finally {
			tracker.close();
		}
	}
}
