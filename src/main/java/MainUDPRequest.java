import com.maxmind.geoip.Location;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class MainUDPRequest {

	//Holds all of the Peers discovered
	static PeerCache DHTPeerCache = new PeerCache();
	
	//Holds all of the peers in the swarm
	static SwarmPeerList swarmPeerList = new SwarmPeerList();
	
	//Text describing the discovered peers, returned by launch
	static String textToDisplay = "";
	
	static String info_hash = "bb63eb5b61969956e71273026f00a1deca464413";
	static String mapDataName = "";
	static String mapDataAsString = "";

	/**
	 * Asks the tracker (system property tracker.host) for the peers of the share ID given
	 */
	public static void main(String[] args) {
		System.out.println(new MainUDPRequest().launch(args[0]));
	}

	public String launch(String info_hash_supplied) {
		
		// info_hash is static, so a null or "ShareID" argument reuses whatever the previous call
		// left.
		if (info_hash_supplied != null && !info_hash_supplied.contains("ShareID"))
			info_hash = info_hash_supplied;
		
		//Each call lists and maps only the peers that its own answer names
		textToDisplay = "";
		swarmPeerList = new SwarmPeerList();
		
		// The socket is closed when the call ends, whether it succeeds or fails.
		try (DatagramSocket socket = new DatagramSocket()) {
	 
		InetAddress IPAddress = InetAddress.getByName(System.getProperty("tracker.host", "54.225.196.38"));
		
		byte[] littleMessage = hexStringToByteArray("410037af000306bb00000000001000000d0c0000");
		// The hash is lowercased and spliced between fixed hex text; the whole string must keep an
		// even length.
		byte[] data = hexStringToByteArray("010037b00004a527a02edcd4001000000d0d8cc50000006264323a6c61363aac1a6ab37468323a6c7069323938303065313a6d393a6765745f7065657273343a7065657232303a1004551e23cde8c06af241f02624715f769d0a55353a736861726532303a" + info_hash.toLowerCase() + "65");
		
		DatagramPacket littlePacket = new DatagramPacket(littleMessage, littleMessage.length, IPAddress, 3000);
		DatagramPacket sendPacket = new DatagramPacket(data, data.length, IPAddress, 3000);
		// The short message is sent and its reply read before the request loop; that reply is only
		// printed.
		socket.send(littlePacket);
		
		///Receive Packet
		String lineFromServerAsString = "";
		byte[] buffer = new byte[100];
		DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
		// A timeout throws SocketTimeoutException, which is an IOException, so launch prints it
		// and returns null.
		socket.setSoTimeout(5000);
		socket.receive(receivePacket);
		
		// getData returns the whole buffer, so the hex string always has two digits per buffer
		// byte (200 here, 3600 below), and unused bytes show as "00".
		lineFromServerAsString = byteArrayToHexString(receivePacket.getData());
		System.out.println(lineFromServerAsString + "\n\n");
		
		int count = 0;
		boolean data_contains_peers = false;
		
		//Keep requesting until the response contains peers, at most 10 times
		while (data_contains_peers == false) {
		socket.send(sendPacket);
		//Receive Packet
		buffer = new byte[1800];
		
		receivePacket = new DatagramPacket(buffer, buffer.length);
		socket.setSoTimeout(5000);
		socket.receive(receivePacket);
		
		lineFromServerAsString = byteArrayToHexString(receivePacket.getData());
		if (lineFromServerAsString.contains("7065657273"))
			data_contains_peers = true;
		System.out.println(lineFromServerAsString + "\n\n");
		if (++count == 10 && data_contains_peers == false)
			throw new IOException("No peers in " + count + " answers from the tracker");
		Thread.sleep(500);
		}
		
		// Skip past the first marker (14 hex digits, 7 bytes), then past the next occurrence of
		// the 10-digit marker. If the longer marker is absent, indexOf gives -1 and only the first
		// 13 digits are dropped.
		lineFromServerAsString = lineFromServerAsString.substring(lineFromServerAsString.indexOf("7065657273353a") + 14);
		lineFromServerAsString = lineFromServerAsString.substring(lineFromServerAsString.indexOf("7065657273") + 10);
		
		//Parse each peer entry (external address, internal address and peer ID)
		while (lineFromServerAsString.contains("61363a")) {
			try {
				// A marker is consumed before any substring that can throw, so each pass shortens
				// the string and the loop ends even on a cut-off entry.
				lineFromServerAsString = lineFromServerAsString.substring(lineFromServerAsString.indexOf("61363a") + 6);
				System.out.print("External IP:Port: " + lineFromServerAsString.substring(0, 12));
				
				// Entry layout is 8 hex digits of IPv4 address, then 4 of big-endian port; e.g.
				// "1f90" gives port 8080.
				byte[] IPByte = hexStringToByteArray(lineFromServerAsString.substring(0, 8));
				byte[] portByte = hexStringToByteArray(lineFromServerAsString.substring(8, 12));
				InetAddress address = InetAddress.getByAddress(IPByte);
				System.out.print(" aka: " + address.getHostAddress() + ":" + Integer.parseInt(Utils.bytesToHex(portByte), 16) + " ");
				
				// Peers are keyed by IP only, so an external IP already in the list is neither
				// re-added nor shown again, and nor are its internal address and peer ID.
				Peer newPeer = new Peer(null, address.getHostAddress(), 1);
				String IP = newPeer.getIP();
				boolean newIP = !swarmPeerList.containsPeer(IP);
				if (newIP) {
					swarmPeerList.handlePeer(newPeer);
					if (lineFromServerAsString.contains("7032303a")) {
						textToDisplay += "External IP: " + address.getHostAddress() + ":" + Integer.parseInt(Utils.bytesToHex(portByte), 16);
						//Pad the current line out to a fixed width
						int lengthSoFar = textToDisplay.length() - textToDisplay.lastIndexOf("\n") - 1;
						for (int i = 0; i < 33 - lengthSoFar; i++) {
							textToDisplay += " ";
						}
					}
				}
				
				lineFromServerAsString = lineFromServerAsString.substring(lineFromServerAsString.indexOf("6c61363a") + 8);
				System.out.print("Internal IP: " + lineFromServerAsString.substring(0, 12));
				
				IPByte = hexStringToByteArray(lineFromServerAsString.substring(0, 8));
				portByte = hexStringToByteArray(lineFromServerAsString.substring(8, 12));
				address = InetAddress.getByAddress(IPByte);
				System.out.println(" aka:" + address.getHostAddress() + ":" + Integer.parseInt(Utils.bytesToHex(portByte), 16) + " ");
				
				if (newIP && lineFromServerAsString.contains("7032303a")) {
					String ipport = address.getHostAddress() + ":" + Integer.parseInt(Utils.bytesToHex(portByte), 16);
					textToDisplay += "     \tInternal IP: " + ipport;
					for (int i = 0; i < 20 - ipport.length(); i++) {
						textToDisplay += " ";
					}
					textToDisplay += " ";
				}
				
				// The 40 hex digits after 'p20:', i.e. a 20-byte ID.
				String peerID = lineFromServerAsString.substring(lineFromServerAsString.indexOf("7032303a") + 8, lineFromServerAsString.indexOf("7032303a") + 48);
				System.out.print("  \tPeerID: " + peerID);
				if (newIP && lineFromServerAsString.contains("7032303a")) {
					textToDisplay += "     \tPeerID: " + peerID + "\n";
				}
			} catch (StringIndexOutOfBoundsException e) {
				//Truncated entry, carry on with the rest of the response
			}
		}
		
		  System.out.println("\n\n" + (SwarmPeerList.size()) + " active Peers found.");
		  // This catches its own I/O and null errors, so the text is still returned if writing or
		  // uploading the map fails.
		  generateHardcodedWorldMapData();
			return textToDisplay;
	 
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on any failure, including a receive timeout.
		return null;
	}
	
	public static synchronized void parseMapToPeerCache(Map startPeers) {
		
		// "nodes" packs 26 bytes per node: 20 of ID, 4 of IPv4 address, 2 of port. A missing key
		// makes nodes null; the exception is caught and nothing is added. A length not divisible
		// by 26 is ignored whole.
		byte[] nodes = (byte[]) startPeers.get("nodes");
		byte[] nodeIDArr;
		byte[] nodeIPArr;
		byte[] nodePortArr;
		String nodeID = "";
		int nodePort = 0;
		InetAddress address = null;
		int nodeIPIndex;
		int nodePortIndex;
		
		try {
			//Check to make sure the data isn't malformed
			if (nodes.length % 26 == 0) {
				
				for (int i = 0; i < nodes.length / 26; i++) {
					nodeIDArr = new byte[20];
					nodeIPArr = new byte[4];
					nodePortArr = new byte[2];
					
					nodeIPIndex = 0;
					nodePortIndex = 0;
					
					//Build the Node
					for (int j = 0; j < 26; j++) {
						//If still generating ID
						if (j < 20) {
							nodeIDArr[j] = nodes[j + i*26];
						}
						else {
							//If generating IP
							if (j > 19 && j < 24) {
								nodeIPArr[nodeIPIndex] = nodes[j + i*26];
								nodeIPIndex++;
							}
							else {
								//If generating Port
								if (j > 23) {
									nodePortArr[nodePortIndex] = nodes[j + i*26];
									nodePortIndex++;
								}// If decoding port
							} //If decoding IP
						}//If decoding node ID
						// Runs on every inner pass; only the values after the last byte (j = 25)
						// reach the Peer. Earlier passes see zero-filled arrays, which still
						// convert without error.
						nodeID = Utils.bytesToHex(nodeIDArr).toUpperCase();
						
						address = InetAddress.getByAddress(nodeIPArr);
						
						// The port is big-endian: bytes 0x1A 0xE1 give "1ae1", i.e. 6881.
						nodePort = Integer.parseInt(Utils.bytesToHex(nodePortArr), 16);
					}
					
					Peer peer = new Peer(new InetSocketAddress(address, nodePort));
					
					DHTPeerCache.addPeer(peer);
					
				}
			}
		} catch (IOException e) {
				 e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	

	public static byte[] generateRandomID() {
		Random ran = new Random();
		
		// Leading zeros are dropped, so each part has at most 16 digits; the first 40 joined
		// digits make a 20-byte ID.
		String unique1 = Long.toString(Math.abs(ran.nextLong()), 16);
		String unique2 = Long.toString(Math.abs(ran.nextLong()), 16);
		String unique3 = Long.toString(Math.abs(ran.nextLong()), 16);
		String unique4 = Long.toString(Math.abs(ran.nextLong()), 16);
		
		String unique = unique1 + unique2 + unique3 + unique4; 
		
		return hexStringToByteArray(unique.substring(0, 40).toUpperCase());
		
	}
	
	public static String byteArrayToHexString(byte[] b) throws Exception {
		String result = "";
		for (int i=0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) keeps the low two: 0x0A
			// becomes "10a", then "0a". The output is lower case; an empty array gives "".
			result +=
					Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
		}
		return result;
	}
	
	/**
	 * Two hex digits per byte, in either case; an odd length makes charAt(i+1) throw.
	 */
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	public static String generateHardcodedWorldMapData() {
	    	
	    	//Make the file name
	    	mapDataName = "mapdata" + info_hash + System.currentTimeMillis() + ".txt";
	    	mapDataAsString = "";
	    	
	    	File f = new File(mapDataName);
	    	
	    	//The map data file is written to the working directory only
	    	if (f.getParent() != null) {
	    		System.out.println("Invalid map data file name: " + mapDataName);
	    		return "";
	    	}
	    	
	        try {
	        	System.out.println("Outputting file: " + f.getAbsolutePath());
	        	
	        	//Create the IP lookup object
	        	CountryLookup cl = new CountryLookup();
	        	
	        	// Closed at the end of this block, before the upload, so the buffered text is on disk.
	        	try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF8"))) {

	        	//Request all IPs
	        	Iterator<String> iterator = swarmPeerList.getIterator();
	        	
				//List through IPs
				while (iterator.hasNext()) {
	
					//Get IP
					String curIP = iterator.next();
		
					//Find location of that IP
					Location loc = cl.getLocation(curIP);
		
					if (loc != null) {
		
						System.out.println(loc.countryName);

						//Separate this entry from the one written before it
						if (!mapDataAsString.isEmpty()) {
							out.write(",");
							out.newLine();
							mapDataAsString += ",";
						}

						out.write("{svgPath: droppin, zoomLevel: 5, scale: 0.6, alpha: 20, title: \"");	
						out.write(loc.city + ", " + loc.countryName + ": 1\", latitude: " + loc.latitude + ", ");
						out.write("longitude: " + loc.longitude + ", color:\"#FF0000\"}");
						
						mapDataAsString += "{svgPath: droppin, zoomLevel: 5, scale: 0.6, alpha: 20, title: \"";
						mapDataAsString += loc.city + ", " + loc.countryName + ": 1\", latitude: " + loc.latitude + ", ";
						mapDataAsString += "longitude: " + loc.longitude + ", color:\"#FF0000\"}";
					}
				}
	        	}

	        	SFTPinJava SFTP = new SFTPinJava();
	        	SFTP.upload(mapDataName);
	        	
	        }
	        catch(NullPointerException npe){
	        	npe.printStackTrace();
	        }	catch (FileNotFoundException e) {
				e.printStackTrace();
			}	catch (NumberFormatException e) {
				e.printStackTrace();
			}	catch (IOException e) {
				e.printStackTrace();
			}

	        // Always returns ""; the results are the file and mapDataAsString.
	        return "";
	  }
	
	public static SwarmPeerList getSwarmPeerList() {
		return swarmPeerList;
	}
	
}
