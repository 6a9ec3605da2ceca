/*
 * Runs the file helpers against a temporary folder: template filling with BuildHtml, key=value
 * files with IniFile, path checks with Path, and saving a page served by a local HTTP server with
 * CreateHTML. The path assertions expect "/" separators, so they assume a Unix-like system.
 */
package aldenia.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import aldenia.exception.PathIllegalException;

public class IoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String text(File f) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void templateToPage() throws Exception {
		File template = tmp.newFile("t.html");
		java.nio.file.Files.write(template.toPath(), "<h1>#title#</h1><p>#body#</p>".getBytes(StandardCharsets.UTF_8));
		// The out folder does not exist yet, so write has to create it.
		File page = new File(tmp.getRoot(), "out/page.html");
		BuildHtml build = new BuildHtml(template.getPath(), page.getPath());
		build.setFileSystem("linux");
		build.read();
		build.replace("#title#", "标题");
		build.replace("#body#", "text");
		build.write();
		assertEquals("<h1>标题</h1><p>text</p>", text(page));
	}

	@Test
	public void iniFile() throws Exception {
		File file = new File(tmp.getRoot(), "conf/app.ini");
		IniFile ini = new IniFile(file.getPath());
		ini.createIniFile();
		// xa is written first so that reading a must not match the end of another key: a gives 1,
		// not 0.
		ini.writeIniFile("xa", "0");
		ini.writeIniFile("a", "1");
		ini.writeIniFile("b=2");
		assertEquals("2", ini.readIniFile("b"));
		assertEquals("1", ini.readIniFile("a"));
		// An absent key reads as an empty string.
		assertEquals("", ini.readIniFile("c"));
		ini.reWriteIniFile("a", "10");
		// Rewriting an absent key adds nothing: the file below has no c line, and every line ends
		// in \r\n.
		ini.reWriteIniFile("c", "3");
		assertEquals("xa=0\r\na=10\r\nb=2\r\n", text(file));
		ini.deleteIniFile();
		assertFalse(file.exists());
	}

	@Test
	public void iniFileFromGlobalParam() throws Exception {
		// The no-argument form uses .\login.ini under the working folder, which the finally block
		// deletes to leave that folder as it was.
		IniFile ini = new IniFile();
		ini.createIniFile();
		try {
			ini.writeIniFile("user", "ann");
			assertEquals("ann", ini.readIniFile("user"));
			assertTrue(new File(".\\login.ini").exists());
		} finally {
			ini.deleteIniFile();
		}
	}

	@Test
	public void paths() throws Exception {
		assertEquals("/a/b", Path.convertPath("/a\\b"));
		// A drive-letter path and a relative path are both rejected.
		for (String bad : new String[] { "C:\\a", "a/b" }) {
			try {
				Path.convertPath(bad);
				fail(bad);
			} catch (PathIllegalException e) {
			}
		}
		assertEquals(System.getProperty("user.dir") + "/", Path.getRootPath());
		// target/test-classes stands where WEB-INF/classes does, so the web root is the project folder.
		assertEquals(new File("").getAbsolutePath() + "/WEB-INF/classes/", Path.getClassPath());
		assertEquals(new File("target/test-classes").getAbsolutePath() + "/", Path.getListPath());
	}

	@Test
	public void saveWebPage() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] body = "<html><body><p>Hello 你好</p></body></html>".getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			File file = new File(tmp.getRoot(), "saved/page.html");
			CreateHTML.create("http://127.0.0.1:" + server.getAddress().getPort() + "/", file.getPath());
			// The Chinese text comes back intact, so the page's bytes are saved as they were
			// served.
			assertEquals("<html><body><p>Hello 你好</p></body></html>", text(file));
		} finally {
			server.stop(0);
		}
	}
}
