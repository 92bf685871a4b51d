/*
 * Feeds DHT node bytes into MainUDPRequest's shared DHTPeerCache and checks that the peers come
 * out in order with DHT discovery set. A second test checks on a fresh PeerCache that
 * fetchPeerList removes peers only when fewer than the cache holds are asked for.
 */
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PeerCacheTest {

	//26 bytes a node: 20 of ID, 4 of IPv4 address, 2 of port
	private static byte[] node(int a, int b, int c, int d, int port) {
		byte[] n = new byte[26];
		n[20] = (byte) a; n[21] = (byte) b; n[22] = (byte) c; n[23] = (byte) d;
		n[24] = (byte) (port >> 8); n[25] = (byte) port;
		return n;
	}

	@Test
	public void parsesDHTNodesIntoTheCache() {
		// Two records back to back; port 6881 goes in as high byte 26 and low byte 225, since 26 *
		// 256 + 225 = 6881.
		byte[] nodes = new byte[52];
		System.arraycopy(node(192, 0, 2, 7, 6881), 0, nodes, 0, 26);
		System.arraycopy(node(203, 0, 113, 200, 51413), 0, nodes, 26, 26);
		Map<String, byte[]> map = new HashMap<String, byte[]>();
		map.put("nodes", nodes);
		MainUDPRequest.parseMapToPeerCache(map);

		Peer first = MainUDPRequest.DHTPeerCache.getPeer();
		Peer second = MainUDPRequest.DHTPeerCache.getPeer();
		assertEquals("192.0.2.7", first.getIP());
		assertEquals(6881, first.getPort());
		assertTrue(first.getDHTDisc());
		assertEquals("203.0.113.200", second.getIP());
		assertEquals(51413, second.getPort());
		assertFalse(MainUDPRequest.DHTPeerCache.hasPeers());

		// A 27-byte value leaves the cache empty, so not even its first complete 26-byte record is
		// added.
		map.put("nodes", new byte[27]);
		MainUDPRequest.parseMapToPeerCache(map);
		assertEquals(0, MainUDPRequest.DHTPeerCache.size());
	}

	@Test
	public void fetchPeerListRemovesUnlessMoreAreAsked() {
		PeerCache cache = new PeerCache();
		Peer[] added = new Peer[3];
		for (int i = 0; i < 3; i++) {
			added[i] = new Peer(null, "192.0.2." + i, 1);
			cache.addPeer(added[i]);
		}
		// Asking for 4 of 3 returns all three in the order added and keeps them; asking for 2
		// returns the first two and removes them.
		assertArrayEquals(added, cache.fetchPeerList(4));
		assertEquals(3, cache.size());

		assertArrayEquals(new Peer[] { added[0], added[1] }, cache.fetchPeerList(2));
		assertEquals(1, cache.size());
		assertSame(added[2], cache.getPeer());
		assertNull(cache.getPeer());
	}
}
