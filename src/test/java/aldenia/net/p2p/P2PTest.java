package aldenia.net.p2p;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

public class P2PTest {
	private int port;

	private String send(String word) {
		P2PClient client = new P2PClient("127.0.0.1", port, word);
		client.execute();
		return client.getword;
	}

	@Test(timeout = 20000)
	public void relaysMessagesBetweenPeers() throws Exception {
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
		assertEquals("hi", send("A:::B:::"));
		send("A:::B:::one");
		send("A:::B:::two");
		assertEquals("one<br/>two", send("B:::A:::"));
		send("aldenia:::aldenia:::end");
		thread.join();
	}
}
