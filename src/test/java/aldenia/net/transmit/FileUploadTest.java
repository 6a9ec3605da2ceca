/*
 * Drives FileUpload with a hand-built multipart request and a temporary folder, covering field and
 * file details, saving under set paths or names, size and type rules, and the progress kept in the
 * session. The last test checks that IniFile places its file under the web application's real
 * folder.
 */
package aldenia.net.transmit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

import aldenia.io.IniFile;

public class FileUploadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept so that a test can reach the session after the upload.
	 */
	private MockHttpServletRequest request;

	/** A multipart request with a repeated text field and two files, as a browser sends it. */
	private MockHttpServletRequest request() {
		// Each part is a boundary, a Content-Disposition with a name and an optional filename and
		// type, a blank line, then the content.
		String part = "--XyZ\r\nContent-Disposition: form-data; name=\"%s\"%s\r\n\r\n%s\r\n";
		String body = String.format(part, "title", "", "年度") + String.format(part, "title", "", "report")
				+ String.format(part, "f1", "; filename=\"C:\\docs\\one.txt\"\r\nContent-Type: text/plain", "hello")
				+ String.format(part, "f2", "; filename=\"two.png\"\r\nContent-Type: image/png", "PNGDATA") + "--XyZ--\r\n";
		request = new MockHttpServletRequest("POST", "/app/upload");
		request.setContentType("multipart/form-data; boundary=XyZ");
		request.setContent(body.getBytes(StandardCharsets.UTF_8));
		return request;
	}

	private FileUpload upload() throws Exception {
		return new FileUpload(request(), tmp.getRoot().getPath() + "/");
	}

	private String text(String path) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void readsFieldsAndFiles() throws Exception {
		FileUpload upload = upload();
		// Repeated field values are joined with a space, in order.
		assertEquals("年度 report", upload.getParameter("title"));
		// The browser's folder and the extension are stripped from the name, and the extension is
		// kept apart without its dot.
		assertEquals("one", upload.filename[0]);
		assertEquals("png", upload.filepostfix[1]);
		assertEquals(2, upload.getFileItemList().size());
		// Streams follow file order, so index 1 is two.png, whose content begins with P.
		assertEquals('P', upload.getFileInputStream()[1].read());
		assertTrue(new File(tmp.getRoot(), "uploadtemp").isDirectory());
	}

	@Test
	public void savesUnderGivenPathsAndNames() throws Exception {
		String root = tmp.getRoot().getPath();
		FileUpload upload = upload();
		// One folder and one name per file, in order, and the original extension is added to each.
		upload.setUploadPath(new String[] { root + "/a/", root + "/b/" }, new String[] { "x", "y" });
		upload.upload();
		assertEquals(Arrays.asList(root + "/a/x.txt", root + "/b/y.png"), upload.getUploadedFileNameList());
		assertEquals("hello", text(root + "/a/x.txt"));
		UploadStatus status = (UploadStatus) request.getSession().getAttribute("upload_status");
		// Once the whole request is read, bytesRead equals the content length and items counts all
		// four parts.
		assertEquals(request.getContentLength(), status.getBytesRead());
		assertEquals(request.getContentLength(), status.getContentLength());
		assertEquals(4, status.getItems());

		upload = upload();
		// Null names keep the uploaded names, and both files may share one folder.
		upload.setUploadPath(new String[] { root + "/c/", root + "/c/" }, null);
		upload.upload();
		assertEquals("PNGDATA", text(root + "/c/two.png"));
		assertEquals(root + "/c/one.txt", upload.getUploadedFileNameList().get(0));
	}

	@Test
	public void savesUnderOfferedNamesInRootList() throws Exception {
		FileUpload upload = upload();
		upload.setUploadRootList("files\\");
		try {
			upload.upload();
			fail();
		} catch (Exception e) {
			// Without any name source the upload throws and leaves this hint.
			assertEquals("未设置上传文件名称！", upload.getUploadHint());
		}
		upload = new FileUpload(request(), tmp.getRoot().getPath() + "/") {
			int n;

			// Each call yields the next name, n0 then n1; here the list holds bare names rather
			// than full paths.
			public String offerUploadFileNames() {
				return "n" + n++;
			}
		};
		upload.setUploadRootList("files\\");
		upload.upload();
		assertEquals(Arrays.asList("n0.txt", "n1.png"), upload.getUploadedFileNameList());
		assertEquals("hello", text(tmp.getRoot().getPath() + "/files/n0.txt"));
	}

	@Test
	public void rulesStopTheUpload() throws Exception {
		String[] hints = { "单个文件大小超过上限！不能超过0M", "所有文件总大小超过上限！不能超过0M", "不支持此上传文件类型！只允许上传png",
				"不支持此上传文件类型！不允许上传png" };
		for (int rule = 0; rule < 4; rule++) {
			FileUpload upload = upload();
			upload.setUploadPath(new String[] { tmp.getRoot().getPath() + "/r/", tmp.getRoot().getPath() + "/r/" }, null);
			// Limits are in bytes: 6 is below two.png's 7 bytes and 10 below the 12 bytes of both
			// files, and the hints show both as 0M.
			if (rule == 0) upload.setFileSizeMax(6);
			if (rule == 1) upload.setSizeMax(10);
			if (rule == 2) upload.setAllowFile("png");
			if (rule == 3) upload.setNoAllowFile("exe,png");
			try {
				upload.upload();
				fail(hints[rule]);
			} catch (Exception e) {
				assertEquals(hints[rule], upload.getUploadHint());
			}
			// No rule lets any file be saved, so the r folder is never created.
			assertFalse(new File(tmp.getRoot(), "r").exists());
		}
	}

	@Test
	public void iniFileInWebApplicationFolder() throws Exception {
		// Real paths resolve under the temporary folder, and the context path /app plays no part
		// in where the file goes.
		MockHttpServletRequest request = new MockHttpServletRequest(new MockServletContext("file:" + tmp.getRoot().getPath()));
		request.setContextPath("/app");
		IniFile ini = new IniFile(request, "/conf/login.ini");
		ini.createIniFile();
		ini.writeIniFile("user", "ann");
		assertEquals("ann", ini.readIniFile("user"));
		assertEquals("user=ann\r\n", text(tmp.getRoot().getPath() + "/conf/login.ini"));
	}
}
