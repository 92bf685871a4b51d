import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

/**
 * Uploads a file to the SFTP server named by the system properties sftp.host, sftp.port
 * (default 22), sftp.user, sftp.password and sftp.dir (default the login folder)
 */
public class SFTPinJava {

	private String host = System.getProperty("sftp.host");
	private int port = Integer.parseInt(System.getProperty("sftp.port", "22"));
	private String user = System.getProperty("sftp.user");
	private String password = System.getProperty("sftp.password");
	private String dir = System.getProperty("sftp.dir", ".");

	/**
	 * Puts the local file into the server's folder under the same name
	 */
	public void upload(String fileName) {
		Session session = null;
		try {
			session = new JSch().getSession(user, host, port);
			session.setPassword(password);
			//The server is the user's own; its host key is not checked against a known_hosts file
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect();

			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			sftp.put(fileName, dir);
			sftp.disconnect();
			System.out.println("Uploaded " + fileName + " to " + host + ":" + dir);
		} catch (JSchException e) {
			e.printStackTrace();
		} catch (SftpException e) {
			e.printStackTrace();
		} finally {
			if (session != null)
				session.disconnect();
		}
	}
}
