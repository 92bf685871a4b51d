/*
 * Checks that SwarmPeerList is keyed by IP and keeps the first peer of each IP, and that its XML
 * export lists every peer with its discovery flags. size() is called statically, so its counts
 * hold only if the list starts empty when each test runs.
 */
import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.Iterator;

import org.junit.Test;

public class SwarmPeerListTest {

	@Test
	public void keepsTheFirstPeerOfAnIP() {
		SwarmPeerList list = new SwarmPeerList();
		Peer first = new Peer(new InetSocketAddress("192.0.2.1", 6881));
		list.handlePeer(first);
		// Same IP on another port is not added, so getPort below still gives 6881.
		list.handlePeer(new Peer(new InetSocketAddress("192.0.2.1", 7000)));
		list.handlePeer(new Peer(null, "192.0.2.2", 1));

		assertEquals(2, SwarmPeerList.size());
		assertTrue(list.containsPeer("192.0.2.1"));
		assertSame(first, list.getPeer("192.0.2.1"));
		assertEquals(6881, list.getPort("192.0.2.1"));
		// An IP not in the list gives port 0 and a null peer rather than an error.
		assertEquals(0, list.getPort("192.0.2.9"));
		assertNull(list.getPeer("192.0.2.9"));

		//An iterator taken before a change still walks the peers it was given
		Iterator<String> IPs = list.getIterator();
		list.handlePeer(new Peer(null, "192.0.2.3", 1));
		assertTrue(IPs.next().startsWith("192.0.2."));
		assertEquals(3, SwarmPeerList.size());
		// A new Peer object with the same IP removes the stored one, so removal matches by IP.
		list.removeFromDB(new Peer(null, "192.0.2.3", 1));

		// popPeer returns the peer and removes it, so a second pop of that IP gives null.
		assertSame(first, list.popPeer("192.0.2.1"));
		assertNull(list.popPeer("192.0.2.1"));
		list.removeFromDB(new Peer(null, "192.0.2.2", 1));
		assertEquals(0, SwarmPeerList.size());
	}

	@Test
	public void exportsEachPeerAsXml() {
		SwarmPeerList list = new SwarmPeerList();
		list.handlePeer(new Peer(null, "192.0.2.1", 1));
		list.handlePeer(new Peer(new InetSocketAddress("192.0.2.2", 6881)));

		String xml = list.xmlPeerList();
		// The text opens with the peers element and ends by closing crawl, so it goes at the end
		// of a larger crawl document.
		assertTrue(xml.startsWith("\t<peers>\n") && xml.endsWith("\t</peers>\n</crawl>"));
		assertEquals(2, xml.split("<peer>").length - 1);
		// discovery_time is matched only as digits in yyyy-MM-dd HH:mm:ss form, since it holds the
		// moment each Peer was built.
		assertTrue(xml.matches("(?s).*<ip>192.0.2.1</ip>\n\t\t\t<discovery_time>\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d</discovery_time>\n\t\t\t<discTracker>true</discTracker>\n\t\t\t<discDHT>false</discDHT>.*"));
		assertTrue(xml.contains("<ip>192.0.2.2</ip>"));
		assertTrue(xml.matches("(?s).*<discTracker>false</discTracker>\n\t\t\t<discDHT>true</discDHT>.*<port>6881</port>.*"));
	}
}
