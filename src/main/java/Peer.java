import java.net.InetSocketAddress;
import java.util.Calendar;

/**
 * A peer of the swarm, and how it was discovered
 */
public class Peer {

	private String peerID;
	private String IP;
	private int port;
	//How the peer was discovered: 1 by the tracker, 2 by DHT, 3 by PEX
	private int discovery;
	private Calendar discDateTime = Calendar.getInstance();

	/**
	 * @param peerID - the peer's ID, or null if not known
	 * @param IP - the peer's IP
	 * @param discovery - how the peer was found (1 tracker, 2 DHT, 3 PEX)
	 */
	public Peer(String peerID, String IP, int discovery) {
		this.peerID = peerID;
		this.IP = IP;
		this.discovery = discovery;
	}

	/**
	 * A peer found by DHT at this address
	 */
	public Peer(InetSocketAddress address) {
		this(null, address.getAddress().getHostAddress(), 2);
		this.port = address.getPort();
	}

	public String getIP() {
		return IP;
	}

	public int getPort() {
		return port;
	}

	public Calendar getDiscDateTime() {
		return discDateTime;
	}

	public boolean getTrackerDisc() {
		return discovery == 1;
	}

	public boolean getDHTDisc() {
		return discovery == 2;
	}

	public boolean getPEXDisc() {
		return discovery == 3;
	}

	//No connection is made to a peer, and no PEX flags are received
	public boolean isConnected() {
		return false;
	}

	public boolean getPEXEncryptionFlag() {
		return false;
	}

	public boolean getPEXHolepunchFlag() {
		return false;
	}

	public boolean getPEXOutgoingConnectionFlag() {
		return false;
	}

	public boolean getPEXSeedUploadOnlyFlag() {
		return false;
	}

	public boolean getPEXuTPFlag() {
		return false;
	}
}
