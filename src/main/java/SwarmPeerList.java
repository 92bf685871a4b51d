import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Hash table of the swarm's peers, keyed by IP
 */
public class SwarmPeerList {

	/**
	 * Static, so every instance shares one table, and each constructor call replaces it with an
	 * empty one, dropping all peers held so far.
	 */
	private static Hashtable<String, Peer> swarmPeerList;
	/**
	 * SimpleDateFormat is not thread-safe; it is used only inside the synchronized xmlPeer.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public SwarmPeerList() {
		swarmPeerList = new Hashtable<String, Peer>();
	}

	/**
	 * The first Peer seen for an IP is kept; later ones with that IP are ignored even if their
	 * port differs.
	 */
	public synchronized void handlePeer(Peer peer) { 
				
		//Check that object does not already exist
		if (!swarmPeerList.containsKey(peer.getIP())) {
					
			//Add peer to the table
			swarmPeerList.put(peer.getIP(), peer);		
				
			//Report the peer count every 1000 peers
			if (swarmPeerList.size() % 1000 == 0) {
				// Printed each time the count reaches a multiple of 1000.
				System.out.println("peers: " + swarmPeerList.size());
			}
		}
	}
				
	
	
	public synchronized void removeFromDB(Peer peer) {
		swarmPeerList.remove(peer.getIP());
	}
	
	
	/**
	 * Returns the size of Map
	 */
	public static synchronized int size() {
		// Static synchronized locks the class, not an instance, so it does not exclude the
		// instance methods; Hashtable.size is itself synchronized.
		return swarmPeerList.size();
	}
	
	/**
	 * Returns iterator on a copy of the Hash table keys
	 */
	public synchronized Iterator<String> getIterator() {
		// A copy, so adding or removing a peer while the caller iterates doesn't disturb it.
		return new ArrayList<String>(swarmPeerList.keySet()).iterator();
	}
	
	/**
	 * removes the peer from the list and returns it.
	 * 
	 * @param IP - The IP of the Peer
	 */
	public synchronized Peer popPeer(String IP) {
		//If peer exists
		if (swarmPeerList.containsKey(IP)) {
			//Remove and return the peer
			return swarmPeerList.remove(IP);
		}
		return null;
	}
	
	/**
	 * get the peer from the list and returns it.
	 * 
	 * @param IP - The IP of the Peer
	 */
	public synchronized Peer getPeer(String IP) {
		//If peer exists
		if (swarmPeerList.containsKey(IP)) {
			//Return the peer
			return swarmPeerList.get(IP);
		}
		return null;
	}
	
	/**
	 * Returns the port of the peer
	 * 
	 * @param IP - The IP of the Peer
	 */
	public synchronized int getPort(String IP) {
		//If peer exists
		if (swarmPeerList.containsKey(IP)) {
			//Return the port
			return swarmPeerList.get(IP).getPort();
		}
		//Peer does not exist
		return 0;
	}
	
	/**
	 * Returns a xml String containing the peer data
	 */
	public synchronized String xmlPeerList() {
		StringBuilder sb = new StringBuilder();
		sb.append("\t<peers>\n");
		//List through IPs
		Iterator<String> iterator = swarmPeerList.keySet().iterator();

		while (iterator.hasNext()) {
			
			//Get the Peer object
			Peer p = swarmPeerList.get(iterator.next());

			sb.append(xmlPeer(p));
		}
		// Closes a crawl element this method never opens, so the caller must have written the
		// opening tag.
		sb.append("\t</peers>\n</crawl>");
		return sb.toString();
	}
	
	/**
	 * Returns the xml for this Peer
	 * 
	 * @param p
	 */
	public synchronized String xmlPeer(Peer p) {
		if (p != null) {
			try {
				// A peer without a discovery time throws NullPointerException here and contributes
				// "" instead of an element.
				return "\t\t<peer>\n\t\t\t<ip>" + p.getIP() + "</ip>\n" + "\t\t\t<discovery_time>" + sdf.format(p.getDiscDateTime().getTime()) +  
				"</discovery_time>\n" + "\t\t\t<discTracker>" + p.getTrackerDisc() + "</discTracker>\n" + "\t\t\t<discDHT>" + p.getDHTDisc() + "</discDHT>\n" + 
				"\t\t\t<discPEX>" + p.getPEXDisc() + "</discPEX>\n" + "\t\t\t<connected>" + p.isConnected() + "</connected>\n" + "\t\t\t<port>" + p.getPort() + 
				"</port>\n" + "\t\t\t<PEXEncryption>" + p.getPEXEncryptionFlag() + "</PEXEncryption>\n" + "\t\t\t<PEXHolepunch>" + p.getPEXHolepunchFlag() + "</PEXHolepunch>\n" + 
				"\t\t\t<PEXOutgoing>" + p.getPEXOutgoingConnectionFlag() + "</PEXOutgoing>\n" + "\t\t\t<PEXSeed>" + p.getPEXSeedUploadOnlyFlag() + "</PEXSeed>\n" + 
				"\t\t\t<PEXuTP>" + p.getPEXuTPFlag() + "</PEXuTP>\n" + "\t\t</peer>\n";
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "";
			}
		}
		System.out.println("Peer is null");
		return "";
	}
	
	/**
	 * Returns true if this IP is in the hash Table
	 * 
	 * @param IP - The IP String of the Peer
	 */
    public synchronized boolean containsPeer(String IP) {
    	//If peer exists
		if (swarmPeerList.containsKey(IP)) {
			return true;
		}
		return false;
	}


}
