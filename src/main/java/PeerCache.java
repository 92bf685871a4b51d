import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PeerCache {
	
	private int PEER_CACHE_SIZE = 100000;
	
	//Linked list of the peers in the cache
	private List<Peer> peers = Collections.synchronizedList(new LinkedList<Peer>()); 
	
	/**
	 * Adds this peer to the cache
	 * 
	 * @param peer
	 */
	public synchronized void addPeer(Peer peer) {
		
		synchronized (peers) {
			peers.add(peer);
		}
	}
	
	/**
	 * Removes and returns the peer at the head of the list, or null if the cache is empty
	 */
	public synchronized Peer getPeer() {
		synchronized (peers) {
			if (peers.size() != 0) {
				// Removes from the head, so peers leave in the order they were added.
				return peers.remove(0);
			}
			return null;
		}
	}
	
	
	/**
	 * Gets a number of peers from the PeerCache. This number of peers is specified in method
	 * parameters. If fewer peers are available than requested, all the Peers are
	 * returned without being removed from the PeerCache.
	 * 
	 * @param desiredPeerAmount - peer amount expected
	 * @return Peer[] list of peers
	 */
	public synchronized Peer[] fetchPeerList(int desiredPeerAmount) {
		//There are enough peers for the user
		if (desiredPeerAmount <= this.size()) {
			// With 5 held, asking for 4 removes 4 and leaves 1, and asking for 5 removes all 5.
			// A negative amount throws NegativeArraySizeException.
			Peer[] peerlist = new Peer[desiredPeerAmount];
			for (int i = 0; i < desiredPeerAmount; i++) {
				peerlist[i] = this.getPeer();
			}
			return peerlist;
		}
		//Requested more peers than available.
		Peer[] peerlist = new Peer[this.size()];
		peers.toArray(peerlist);
		return peerlist;
	}
	
		/**
		 * Checks whether the cache holds any peers
		 */
		public boolean hasPeers() {

			if (size() > 0) { // Not Empty
				return true;
			}
			else { // Empty
				return false;
			}
			
		}
		
		/**
		 * Returns the size of linked list
		 */
		public int size() {
			return peers.size();
		}

	
}
