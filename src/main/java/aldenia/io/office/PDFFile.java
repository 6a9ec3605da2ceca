/*
 * Renders a list of beans as a single iText table, written either to a file or to an HTTP
 * response. The public methods first bind a PdfWriter to the document created in the constructor.
 * writeList then opens the document, adds the table and closes it. The table has one column per
 * reflected field: a title row spanning all columns, then a row of field names, then one row of
 * getter values per element.
 */
package aldenia.io.office;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import aldenia.util.reflect.ReflectUtil;

/**
 * PDF write
 */
public class PDFFile {
	private File file;
	private HttpServletResponse response;
	private Document document;

	public PDFFile(File file) {
		this.document = new Document();
		this.file = file;
	}

	public PDFFile(HttpServletResponse response) {
		this.document = new Document();
		this.response = response;
	}

	/**
	 * write list to the PDF file
	 */
	public void writeListToFile(List list) throws Exception {
		OutputStream out = null;
		PdfWriter pw = null;
		try {
			out = new FileOutputStream(this.file);
			// The writer must be bound before writeList opens the document, or the content has no
			// destination.
			pw = PdfWriter.getInstance(this.document, out);
			this.writeList(list);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (pw != null) {
					pw.close();
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/***
	 * write List to the webpage pdf file
	 */
	public void writeListToResponse(List list) throws Exception {
		OutputStream out = null;
		PdfWriter pw = null;
		try {
			out = this.response.getOutputStream();
			String downloadName = "";
			// The download name is the first element's simple class name, for example "Order.pdf";
			// for an empty list it is just ".pdf".
			if (list != null && list.size() > 0) {
				downloadName = list.get(0).getClass().getSimpleName();
			}
			this.response.setContentType("application/x-msdownload");
			this.response
					.setHeader(
							"Content-Disposition",
							new StringBuilder().append("attachment;filename=")
									.append(downloadName).append(".pdf")
									.toString());
			pw = PdfWriter.getInstance(this.document, out);
			this.writeList(list);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (pw != null) {
					pw.close();
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	private void writeList(List list) throws Exception {
		// An empty or null list never opens the document, so nothing is added to the output.
		if (list != null && list.size() > 0) {
			this.document.open();
			String title = list.get(0).getClass().getSimpleName();
			ReflectUtil reflect = new ReflectUtil(list.get(0).getClass());
			Iterator<String> fields = reflect.getAllFields().keySet()
					.iterator();
			// The column count equals the field count, so the title cell spans the whole width.
			int fieldNum = reflect.getAllFields().keySet().size();
			BaseFont chineseBaseFont;
			chineseBaseFont = BaseFont.createFont("STSongStd-Light",
					"UniGB-UCS2-H", false);
			// Only the data cells use this font; the title and header cells use iText's default
			// font.
			Font chineseFont = new Font(chineseBaseFont);
			String methodName;
			PdfPTable table = new PdfPTable(fieldNum);
			PdfPCell cell = new PdfPCell(new Phrase(title));
			cell.setColspan(fieldNum);
			table.addCell(cell);
			while (fields.hasNext()) {
				table.addCell(fields.next());
			}
			for (int a = 0; a < list.size(); a++) {
				fields = reflect.getAllFields().keySet().iterator();
				while (fields.hasNext()) {
					String fieldName = fields.next();
					// The reflector is pointed at the current element before each getter call, and
					// the getter name is built from the field name, for example "name" to
					// "getName".
					reflect.setObject(list.get(a));
					methodName = "get" + fieldName.substring(0, 1).toUpperCase()
							+ fieldName.substring(1);
					Object result = reflect.doMethod(methodName, null, null);
					table.addCell(new Phrase(String.valueOf(result), chineseFont));
				}
			}
			this.document.add(table);
			// Closing the document flushes the table to the writer, and it must happen before the
			// callers close the stream.
			this.document.close();
		}
	}

}
