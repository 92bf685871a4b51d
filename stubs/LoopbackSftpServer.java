/*
 * A real SFTP server (Apache MINA SSHD) on 127.0.0.1 for tries and tests of the map data upload:
 * one user with a password, and a folder as its root.
 * Start: java -cp "target/test-classes:$(cat target/classpath.txt)" LoopbackSftpServer PORT USER PASSWORD FOLDER
 */
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class LoopbackSftpServer {

	/**
	 * Starts the server; port 0 takes a free port, which getPort() then tells
	 */
	public static SshServer start(int port, String user, String password, String folder) throws IOException {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(port);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		sshd.setPasswordAuthenticator((name, pass, session) -> user.equals(name) && password.equals(pass));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(Paths.get(folder).toAbsolutePath()));
		sshd.start();
		return sshd;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		//Serves until the process is stopped
		Thread.currentThread().join();
	}
}
