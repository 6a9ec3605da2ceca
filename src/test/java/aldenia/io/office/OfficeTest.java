/*
 * Exercises ExcelFile and PDFFile writing bean lists to files and to mock servlet responses, then
 * reads the output back with POI and iText to check sheet names, header and data rows, download
 * headers, picture placement and PDF text. A local HTTP server on a free port serves the image for
 * the picture test.
 */
package aldenia.io.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import aldenia.User;

public class OfficeTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private List<User> users = Arrays.asList(new User(1, "ann"), new User(2, "李"));

	/**
	 * Parses the bytes as an .xls workbook and returns its first sheet.
	 */
	private HSSFSheet sheet(byte[] xls) throws Exception {
		return new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
	}

	private String row(HSSFSheet sheet, int r) {
		// getStringCellValue fails on numeric cells, so rows that pass show the ids are written as
		// text.
		return sheet.getRow(r).getCell(0).getStringCellValue() + "|" + sheet.getRow(r).getCell(1).getStringCellValue();
	}

	private byte[] bytes(File f) throws Exception {
		return java.nio.file.Files.readAllBytes(f.toPath());
	}

	@Test
	public void excelToFile() throws Exception {
		// newFile creates an empty users.xls, and each write below replaces its contents.
		File file = tmp.newFile("users.xls");
		// With no header list, the sheet takes the element class's simple name and the header row
		// takes its field names; data starts at row 1.
		new ExcelFile(file).writeListToFile(users);
		HSSFSheet sheet = sheet(bytes(file));
		assertEquals("User", sheet.getSheetName());
		assertEquals("id|name", row(sheet, 0));
		assertEquals("2|李", row(sheet, 2));
		new ExcelFile(file, "Sheet").writeListToFile(Arrays.asList("编号", "姓名"), users);
		sheet = sheet(bytes(file));
		assertEquals("Sheet", sheet.getSheetName());
		assertEquals("编号|姓名", row(sheet, 0));
		assertEquals("1|ann", row(sheet, 1));
		// Object arrays have no field names, so the headers are numbered from fields1, and the
		// number 6 comes back as the text "6".
		new ExcelFile(file).writeListToFile(Arrays.asList(new Object[] { "x", 5 }, new Object[] { "y", 6 }));
		sheet = sheet(bytes(file));
		assertEquals("fields1|fields2", row(sheet, 0));
		assertEquals("y|6", row(sheet, 2));
		File none = new File(tmp.getRoot(), "none.xls");
		// An empty list writes nothing, so the file is never created.
		new ExcelFile(none).writeListToFile(users.subList(0, 0));
		assertFalse(none.exists());
	}

	@Test
	public void excelToResponse() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new ExcelFile(response).writeListToResponse(users);
		assertEquals("application/octet-stream", response.getContentType());
		// Without a file name, the download is named after the element class.
		assertEquals("attachment;filename=User.xls", response.getHeader("Content-Disposition"));
		assertEquals("2|李", row(sheet(response.getContentAsByteArray()), 2));

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("User-Agent", "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0");
		response = new MockHttpServletResponse();
		new ExcelFile(response, "名单", "Sheet", request).writeListToResponse(Arrays.asList("a", "b"), users);
		// A Firefox agent gets the name's UTF-8 bytes read as ISO-8859-1.
		assertEquals("attachment;filename=" + new String("名单".getBytes("UTF-8"), "ISO-8859-1") + ".xls",
				response.getHeader("Content-Disposition"));
		assertEquals("Sheet", sheet(response.getContentAsByteArray()).getSheetName());

		request = new MockHttpServletRequest();
		request.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0) Chrome/120.0 Safari/537.36 Edg/120.0");
		response = new MockHttpServletResponse();
		new ExcelFile(response, "名单", "Sheet", request).writeListToResponse(users);
		// An agent with the Edg token gets the name URL-encoded.
		assertEquals("attachment;filename=%E5%90%8D%E5%8D%95.xls", response.getHeader("Content-Disposition"));
	}

	@Test
	public void excelWithPictures() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// A 4×4 PNG; the png stream keeps these bytes and is reused below as a picture source.
		final byte[] image = png.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				exchange.sendResponseHeaders(200, image.length);
				OutputStream out = exchange.getResponseBody();
				out.write(image);
				out.close();
			}
		});
		server.start();
		MockHttpServletResponse response = new MockHttpServletResponse();
		try {
			ExcelFile excel = new ExcelFile(response);
			ByteArrayOutputStream second = new ByteArrayOutputStream();
			second.write(image);
			// One array per data row, with pictures placed from column 2: two in the first row,
			// none in the second, one in the third.
			List byStream = excel.parseToWriteByStream(Arrays.<OutputStream[]> asList(new OutputStream[] { png, second },
					new OutputStream[0], new OutputStream[] { second }), 2);
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
			// URL pictures start at column 5: three in the first row, while the empty strings in
			// the other rows give no picture.
			List byUrl = excel.parseToWriteByUrl(Arrays.asList(Arrays.asList(url, url, url), Arrays.asList(""),
					Arrays.asList("")), 5);
			// Both picture lists go in together; data rows start at 1 because row 0 holds the four
			// headers.
			excel.writeListToResponse(Arrays.asList("id", "name", "photo", "logo"),
					Arrays.asList(new User(1, "ann"), new User(2, "李"), new User(3, "bo")), Arrays.<List> asList(byStream, byUrl));
		} finally {
			server.stop(0);
		}
		HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
		assertEquals("2|李", row(workbook.getSheetAt(0), 2));
		// 2 + 1 pictures come from streams and 3 from URLs.
		assertEquals(6, workbook.getAllPictures().size());
		// Each picture sits at its row and at the given column plus its place in the row.
		List<String> cells = new ArrayList<String>();
		for (HSSFShape shape : workbook.getSheetAt(0).getDrawingPatriarch().getChildren()) {
			HSSFClientAnchor anchor = (HSSFClientAnchor) shape.getAnchor();
			cells.add(anchor.getRow1() + ":" + anchor.getCol1());
		}
		Collections.sort(cells);
		// First data row: columns 2 and 3 from streams and 5 to 7 from URLs; third data row:
		// column 2. Sorting as strings works because every index is one digit.
		assertEquals(Arrays.asList("1:2", "1:3", "1:5", "1:6", "1:7", "3:2"), cells);
	}

	private String pdfText(byte[] pdf) throws Exception {
		// Only page 1's text is returned, which holds all of these short lists.
		return PdfTextExtractor.getTextFromPage(new PdfReader(pdf), 1);
	}

	@Test
	public void pdfToFile() throws Exception {
		File file = tmp.newFile("users.pdf");
		new PDFFile(file).writeListToFile(users);
		String text = pdfText(bytes(file));
		// The class name appears in the text along with the header names and values, including a
		// Chinese one.
		assertTrue(text, text.contains("User") && text.contains("id") && text.contains("name") && text.contains("ann")
				&& text.contains("李"));
	}

	@Test
	public void pdfToResponse() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new PDFFile(response).writeListToResponse(users);
		// PDF downloads are also named after the element class.
		assertEquals("attachment;filename=User.pdf", response.getHeader("Content-Disposition"));
		assertTrue(pdfText(response.getContentAsByteArray()).contains("ann"));
	}
}
