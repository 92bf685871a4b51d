/*
 * Runs the world-map export once for the whole class against a loopback SFTP server rooted in a
 * temporary folder, then checks the written map file and the server's copy of it. Setup sets every
 * setting as a system property before the peer list is built and the export runs, and teardown
 * deletes the file and clears each property so later tests see the defaults.
 */
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.sshd.server.SshServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapDataTest {

	@ClassRule
	public static TemporaryFolder serverFolder = new TemporaryFolder();

	private static SshServer sftp;

	//Two peers that stubs/GeoLiteCity.dat locates and one it doesn't hold
	@BeforeClass
	public static void writeMapData() throws Exception {
		// Port 0 takes a free port, so the real port is read back from the server for sftp.port.
		sftp = LoopbackSftpServer.start(0, "map", "secret", serverFolder.getRoot().getPath());
		System.setProperty("geoip.db", "stubs/GeoLiteCity.dat");
		System.setProperty("sftp.host", "127.0.0.1");
		System.setProperty("sftp.port", "" + sftp.getPort());
		System.setProperty("sftp.user", "map");
		System.setProperty("sftp.password", "secret");
		System.setProperty("sftp.dir", "/");
		// Built before any handlePeer call; the peers are then added through
		// MainUDPRequest.getSwarmPeerList() and not through this instance.
		new SwarmPeerList();
		for (String IP : new String[] { "192.0.2.10", "203.0.113.20", "198.51.100.30" })
			MainUDPRequest.getSwarmPeerList().handlePeer(new Peer(null, IP, 1));
		MainUDPRequest.generateHardcodedWorldMapData();
	}

	@AfterClass
	public static void stop() throws Exception {
		sftp.stop();
		Files.deleteIfExists(Paths.get(MainUDPRequest.mapDataName));
		for (String setting : new String[] { "geoip.db", "sftp.host", "sftp.port", "sftp.user", "sftp.password", "sftp.dir" })
			System.clearProperty(setting);
	}

	@Test
	public void writesAnEntryForEachLocatedPeer() throws Exception {
		String map = new String(Files.readAllBytes(Paths.get(MainUDPRequest.mapDataName)), StandardCharsets.UTF_8);
		// split gives one more piece than there are matches, so a count of two shows that only the
		// two located peers were written and the third IP was left out.
		assertEquals(map, 2, map.split("svgPath").length - 1);
		//The database's fixed-point coordinates read back as these floats
		String berlin = "title: \"Berlin, Germany: 1\", latitude: 52.520004, longitude: 13.404999,";
		assertTrue(map, map.contains(berlin));
		assertTrue(map, map.contains("title: \"Tokyo, Japan: 1\", latitude: 35.6895, longitude: 139.69159,"));
		assertTrue(MainUDPRequest.mapDataAsString.contains(berlin));
	}

	@Test
	public void uploadsTheMapDataToTheServersFolder() throws Exception {
		// Equal bytes show the upload reached the server's root folder under the same file name.
		assertArrayEquals(Files.readAllBytes(Paths.get(MainUDPRequest.mapDataName)),
				Files.readAllBytes(serverFolder.getRoot().toPath().resolve(MainUDPRequest.mapDataName)));
	}
}
