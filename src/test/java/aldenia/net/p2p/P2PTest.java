/*
 * Runs P2PServer on a background thread and talks to it with P2PClient and raw sockets. Messages
 * take the form sender:::receiver:::text, and each send gets back whatever is waiting for its
 * sender.
 */
package aldenia.net.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class P2PTest {
	private int port;

	private String send(String word) throws IOException {
		P2PClient client = new P2PClient("127.0.0.1", port, word);
		client.execute();
		return client.getword;
	}

	@Test(timeout = 20000)
	public void relaysMessagesBetweenPeers() throws Exception {
		// Binding port 0 and then closing the socket finds a free port for the server.
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		final P2PServer server = new P2PServer(port);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				server.execute();
			}
		});
		thread.start();
		assertEquals("", send("A:::B:::hello"));
		assertEquals("hello", send("B:::A:::hi"));
		// Empty text just collects B's waiting message to A.
		assertEquals("hi", send("A:::B:::"));
		send("A:::B:::one");
		send("A:::B:::two");
		// Several waiting messages come back joined by <br/>.
		assertEquals("one<br/>two", send("B:::A:::"));
		Socket raw = new Socket("127.0.0.1", port);
		// The length prefix promises 9 bytes but only 1 follows, and the server must keep running
		// after this.
		raw.getOutputStream().write(new byte[] {0, 9, 'A'});  // a message cut off midway
		raw.close();
		raw = new Socket("127.0.0.1", port);
		raw.setSoTimeout(5000);
		new DataOutputStream(raw.getOutputStream()).writeUTF("A");
		DataInputStream in = new DataInputStream(raw.getInputStream());
		// A message without separators gets an empty reply, and then the connection closes.
		assertEquals("", in.readUTF());
		assertEquals(-1, in.read());
		raw.close();
		// This message ends the server loop, so join returns and any later send is refused.
		send("aldenia:::aldenia:::end");
		thread.join();
		try {
			send("A:::B:::late");
			fail();
		} catch (IOException expected) {
		}
	}
}
