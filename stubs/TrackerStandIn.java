/*
 * Stand-in for the swarm tracker, which can't be had here. It answers on 127.0.0.1, UDP port 3000,
 * each request that names a share with that share's peers, read from a text file of lines
 * "shareID externalIP:port internalIP:port peerID" (IDs in hex), and any other packet with its
 * 20-byte header alone.
 * Start: java -cp target/classes:target/test-classes TrackerStandIn stubs/swarm.txt
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class TrackerStandIn implements Runnable {

	private List<String> swarms;
	private DatagramSocket socket;

	public TrackerStandIn(String swarmFile) throws IOException {
		swarms = Files.readAllLines(Paths.get(swarmFile));
		socket = new DatagramSocket(3000, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws IOException {
		new TrackerStandIn(args[0]).run();
	}

	public void run() {
		byte[] buffer = new byte[1500];
		while (!socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buffer, buffer.length);
				socket.receive(request);
				byte[] answer = answer(Arrays.copyOf(request.getData(), request.getLength()));
				socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
			} catch (IOException e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	public void close() {
		socket.close();
	}

	/**
	 * The request's header, then a 4-byte length and a bencoded dictionary: m, peers (a list of
	 * dictionaries with a, la and p) and share
	 */
	private byte[] answer(byte[] request) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(request, 0, 20);
		int shareAt = new String(request, StandardCharsets.ISO_8859_1).indexOf("5:share20:") + 10;
		if (shareAt < 10)
			return out.toByteArray();
		byte[] share = Arrays.copyOfRange(request, shareAt, shareAt + 20);

		ByteArrayOutputStream dict = new ByteArrayOutputStream();
		dict.write("d1:m9:get_peers5:peersl".getBytes(StandardCharsets.ISO_8859_1));
		for (String line : swarms) {
			String[] field = line.trim().split("\\s+");
			if (field.length == 4 && Arrays.equals(share, MainUDPRequest.hexStringToByteArray(field[0]))) {
				dict.write("d1:a6:".getBytes(StandardCharsets.ISO_8859_1));
				dict.write(address(field[1]));
				dict.write("2:la6:".getBytes(StandardCharsets.ISO_8859_1));
				dict.write(address(field[2]));
				dict.write("1:p20:".getBytes(StandardCharsets.ISO_8859_1));
				dict.write(MainUDPRequest.hexStringToByteArray(field[3]));
				dict.write('e');
			}
		}
		dict.write("e5:share20:".getBytes(StandardCharsets.ISO_8859_1));
		dict.write(share);
		dict.write('e');

		out.write(ByteBuffer.allocate(4).putInt(dict.size()).array());
		dict.writeTo(out);
		return out.toByteArray();
	}

	//IPv4 address and big-endian port of "ip:port"
	private static byte[] address(String ipPort) throws IOException {
		String[] part = ipPort.split(":");
		return ByteBuffer.allocate(6).put(InetAddress.getByName(part[0]).getAddress()).putShort((short) Integer.parseInt(part[1])).array();
	}
}
