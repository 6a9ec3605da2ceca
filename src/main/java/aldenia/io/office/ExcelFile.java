/*
 * Builds an .xls workbook with Apache POI from a list of beans or of Object arrays and writes it
 * either to a file or to an HTTP response as a download. Each public write method checks the class
 * of the first element to pick the bean or array builder. That builder fills the shared workbook
 * field, and the caller then streams the workbook out and closes it. The image variant fills the
 * separate workbooks field instead, drawing pictures from entries built by parseToWriteByStream or
 * parseToWriteByUrl. Row 0 always holds the header, and list element a goes to row a + 1.
 */
package aldenia.io.office;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import aldenia.net.transmit.DownloadFile;
import aldenia.net.url.HTTPClient;
import aldenia.util.reflect.ReflectUtil;

/**
 * Excel write
 */
public class ExcelFile {
	/**
	 * Destination used only by the writeListToFile methods.
	 */
	private File file;
	/**
	 * Download name without extension; when null or empty, the response methods fall back to the
	 * first element's simple class name.
	 */
	private String fileName;
	/**
	 * Sheet name; when null or empty, the builders substitute a default.
	 */
	private String sheetName;
	private HttpServletResponse response;
	/**
	 * Filled by writeList or writeListArray and closed by the public method that wrote it, so each
	 * write builds a new one.
	 */
	private Workbook workbook;
	/**
	 * Workbook for the image variant only, kept apart from workbook because drawing needs the HSSF
	 * types.
	 */
	private HSSFWorkbook workbooks;

	public ExcelFile(File file) {
		this.file = file;
	}

	public ExcelFile(File file, String sheetName) {
		this.file = file;
		this.sheetName = sheetName;
	}

	public ExcelFile(HttpServletResponse response) {
		this.response = response;
	}

	/**
	 * The download name is passed through DownloadFile with the request before it is stored.
	 */
	public ExcelFile(HttpServletResponse response, String fileName,
			String sheetName, HttpServletRequest request) {
		this.response = response;
		this.fileName = DownloadFile.getFormatDownloadFileName(fileName,
				request);
		this.sheetName = sheetName;
	}

	/**
	 * write List to the excel file
	 */
	public void writeListToFile(List dataList) throws Exception {
		FileOutputStream fos = null;
		try {
			// An empty list writes nothing: no file is created and workbook is left as it was.
			if (dataList.size() > 0) {
				// Only the first element is checked, so it decides between array mode and bean
				// mode for the whole list.
				if (dataList.get(0).getClass().isArray()) {
					this.writeListArray(dataList);
				} else {
					this.writeList(dataList);
				}
				// The file is opened only after the workbook is built, so a failure while building
				// leaves the target file untouched.
				fos = new FileOutputStream(file);
				workbook.write(fos);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				// Closes the workbook before the stream; an exception from either close is
				// rethrown.
				if (workbook != null) {
					workbook.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * write List to the excel file
	 */
	public void writeListToFile(List<String> titleList, List dataList) throws Exception {
		FileOutputStream fos = null;
		try {
			if (dataList.size() > 0) {
				// Titles replace the generated header row, and the data cells are laid out the
				// same way as in the untitled overload.
				if (dataList.get(0).getClass().isArray()) {
					this.writeListArray(titleList, dataList);
				} else {
					this.writeList(titleList, dataList);
				}
				fos = new FileOutputStream(file);
				workbook.write(fos);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (workbook != null) {
					workbook.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * write List to the webpage .xls file
	 */
	public void writeListToResponse(List dataList) throws Exception {
		OutputStream out = null;
		try {
			if (dataList.size() > 0) {
				if (dataList.get(0).getClass().isArray()) {
					this.writeListArray(dataList);
				} else {
					this.writeList(dataList);
				}
				// Example: a list of Order beans with no fileName set downloads as "Order.xls"; a
				// list of arrays gives "Object[].xls".
				String downloadName = "";
				if (this.fileName == null || this.fileName.equals("")) {
					if (dataList != null && dataList.size() > 0) {
						downloadName = dataList.get(0).getClass().getSimpleName();
					}
				} else {
					downloadName = this.fileName;
				}
				// A generic binary type and an attachment disposition make the browser save the
				// file rather than display it.
				this.response.setContentType("application/octet-stream");
				this.response
						.setHeader(
								"Content-Disposition",
								new StringBuilder()
										.append("attachment;filename=")
										.append(downloadName).append(".xls")
										.toString());
				// The response stream is closed in the finally block, so the response cannot be
				// written to after this call.
				out = this.response.getOutputStream();
				workbook.write(out);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (workbook != null) {
					workbook.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * write List to the webpage .xls file
	 */
	public void writeListToResponse(List<String> titleList, List dataList) throws Exception {
		OutputStream out = null;
		try {
			if (dataList.size() > 0) {
				if (dataList.get(0).getClass().isArray()) {
					this.writeListArray(titleList, dataList);
				} else {
					this.writeList(titleList, dataList);
				}
				String downloadName = "";
				if (this.fileName == null || this.fileName.equals("")) {
					if (dataList != null && dataList.size() > 0) {
						downloadName = dataList.get(0).getClass().getSimpleName();
					}
				} else {
					downloadName = this.fileName;
				}
				this.response.setContentType("application/octet-stream");
				this.response
						.setHeader(
								"Content-Disposition",
								new StringBuilder()
										.append("attachment;filename=")
										.append(downloadName).append(".xls")
										.toString());
				out = this.response.getOutputStream();
				workbook.write(out);
			}
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (workbook != null) {
					workbook.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * write List with images to the webpage .xls file
	 */
	public void writeListToResponse(List<String> titleList, List dataList, List<List> imageList)
			throws Exception {
		OutputStream out = null;
		try {
			// There is no empty-list check here; the header and download name are set whatever
			// writeList produced.
			this.writeList(titleList, dataList, imageList);
			String downloadName = "";
			if (this.fileName == null || this.fileName.equals("")) {
				if (dataList != null && dataList.size() > 0) {
					downloadName = dataList.get(0).getClass().getSimpleName();
				}
			} else {
				downloadName = this.fileName;
			}
			this.response.setContentType("application/octet-stream");
			this.response.setHeader("Content-Disposition",
					new StringBuilder().append("attachment;filename=")
							.append(downloadName).append(".xls").toString());
			out = this.response.getOutputStream();
			// Writes workbooks, the field the image builder fills, not workbook.
			workbooks.write(out);
		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (workbooks != null) {
					workbooks.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * write List to the excel workbook, one column per field
	 */
	private void writeList(List<java.lang.Object> dataList) throws Exception {
		// Headers are the keys of getAllFields in iteration order, and each cell calls the
		// matching getter on the row's object. For example, field "userName" calls "getUserName".
		if (dataList != null && dataList.size() > 0) {
			workbook = new HSSFWorkbook();
			ReflectUtil reflect;
			String sheetName = this.sheetName;
			if (sheetName == null || sheetName.equals("")) {
				// The default sheet name is the first element's simple class name.
				sheetName = dataList.get(0).getClass().getSimpleName();
			}
			Sheet sheet = workbook.createSheet(sheetName);
			Cell headerCell;
			Row row;
			Cell cell;
			// Reflection is set up from the first element's class, and every row is read through
			// the field names of that class.
			reflect = new ReflectUtil(dataList.get(0).getClass());
			Iterator<String> fields = reflect.getAllFields().keySet()
					.iterator();
			Row header = sheet.createRow(0);// write title line
			int headerCellIndex = 0;
			while (fields.hasNext()) {
				headerCell = header.createCell(headerCellIndex);
				headerCell.setCellValue(fields.next());
				headerCellIndex++;
			}
			for (int a = 0; a < dataList.size(); a++) {
				// A fresh iterator is needed for each row because the previous one is exhausted.
				fields = reflect.getAllFields().keySet().iterator();
				row = sheet.createRow(a + 1);
				int cellIdex = 0;
				while (fields.hasNext()) {
					String fieldName = fields.next();
					// Points the reflector at the current row's object before its getter is
					// invoked.
					reflect.setObject(dataList.get(a));
					String methodName = "get"
							+ fieldName.substring(0, 1).toUpperCase()
							+ fieldName.substring(1);
					Object result = reflect.doMethod(methodName, null, null);
					cell = row.createCell(cellIdex);
					// Values are stored as text through String.valueOf, so a null getter result
					// becomes the cell text "null".
					cell.setCellValue(String.valueOf(result));
					cellIdex++;
				}
			}
		}
	}

	/**
	 * write List of arrays to the excel workbook, one column per element
	 */
	private void writeListArray(List<Object[]> dataList) throws Exception {
		if (dataList != null && dataList.size() > 0) {
			workbook = new HSSFWorkbook();
			String sheetName = this.sheetName;
			if (sheetName == null || sheetName.equals("")) {
				// Array mode has no class name worth using, so the default sheet name is "data1".
				sheetName = "data1";
			}
			Sheet sheet = workbook.createSheet(sheetName);
			Cell headerCell;
			Row row;
			Cell cell;
			// The header width comes from the first array only. Example: a first array of 3
			// elements gives headers "fields1", "fields2" and "fields3". Later rows still write
			// one cell for each of their own elements.
			Object[] objs = dataList.get(0);
			Row header = sheet.createRow(0);// write title line
			int headerCellIndex = 0;
			for (int a = 0; a < objs.length; a++) {
				headerCell = header.createCell(headerCellIndex);
				headerCell.setCellValue("fields" + String.valueOf(a + 1));
				headerCellIndex++;
			}
			for (int a = 0; a < dataList.size(); a++) {
				Object[] objArray = dataList.get(a);
				row = sheet.createRow(a + 1);
				int cellIdex = 0;
				for (Object result : objArray) {
					cell = row.createCell(cellIdex);
					cell.setCellValue(String.valueOf(result));
					cellIdex++;
				}
			}
		}
	}

	private void writeList(List<String> titleList, List<java.lang.Object> dataList) throws Exception {
		// Requires non-empty titles as well as data; otherwise no workbook is built.
		if (dataList != null && dataList.size() > 0 && titleList != null
				&& titleList.size() > 0) {
			workbook = new HSSFWorkbook();
			ReflectUtil reflect;
			String sheetName = this.sheetName;
			if (sheetName == null || sheetName.equals("")) {
				sheetName = dataList.get(0).getClass().getSimpleName();
			}
			Sheet sheet = workbook.createSheet(sheetName);
			Cell headerCell;
			Row row;
			Cell cell;
			reflect = new ReflectUtil(dataList.get(0).getClass());
			Iterator<String> fields = reflect.getAllFields().keySet()
					.iterator();
			Row header = sheet.createRow(0);// write title line
			// Titles and field values line up by position only, and the title count need not equal
			// the field count.
			for (int a = 0; a < titleList.size(); a++) {
				headerCell = header.createCell(a);
				headerCell.setCellValue(titleList.get(a));
			}
			for (int a = 0; a < dataList.size(); a++) {
				fields = reflect.getAllFields().keySet().iterator();
				row = sheet.createRow(a + 1);
				int cellIdex = 0;
				while (fields.hasNext()) {
					String fieldName = fields.next();
					reflect.setObject(dataList.get(a));
					String methodName = "get"
							+ fieldName.substring(0, 1).toUpperCase()
							+ fieldName.substring(1);
					Object result = reflect.doMethod(methodName, null, null);
					cell = row.createCell(cellIdex);
					cell.setCellValue(String.valueOf(result));
					cellIdex++;
				}
			}
		}
	}

	private void writeListArray(List<String> titleList, List<Object[]> dataList)
			throws Exception {
		if (dataList != null && dataList.size() > 0 && titleList != null
				&& titleList.size() > 0) {
			workbook = new HSSFWorkbook();
			String sheetName = this.sheetName;
			if (sheetName == null || sheetName.equals("")) {
				sheetName = "data1";
			}
			Sheet sheet = workbook.createSheet(sheetName);
			Cell headerCell;
			Row row;
			Cell cell;
			Row header = sheet.createRow(0);// write title line
			// Titles go in by index, and each row gets as many cells as its array has elements.
			for (int a = 0; a < titleList.size(); a++) {
				headerCell = header.createCell(a);
				headerCell.setCellValue(titleList.get(a));
			}
			for (int a = 0; a < dataList.size(); a++) {
				Object[] objArray = dataList.get(a);
				row = sheet.createRow(a + 1);
				int cellIdex = 0;
				for (Object result : objArray) {
					cell = row.createCell(cellIdex);
					cell.setCellValue(String.valueOf(result));
					cellIdex++;
				}
			}
		}
	}

	private void writeList(List<String> titleList, List dataList,
			List<List> imageList) throws Exception {
		if (dataList != null && dataList.size() > 0 && titleList != null
				&& titleList.size() > 0) {
			workbooks = new HSSFWorkbook();
			// The sheet is always named after the first element's class; the sheetName field is
			// ignored here.
			String sheetName = dataList.get(0).getClass().getSimpleName();
			HSSFSheet sheet = workbooks.createSheet(sheetName);
			// The patriarch is the sheet's drawing layer, and every picture below is attached to
			// it.
			HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
			HSSFCell headerCell;
			HSSFRow row;
			HSSFCell cell;
			ReflectUtil reflect;
			workbooks.createCellStyle();
			reflect = new ReflectUtil(dataList.get(0).getClass());
			Iterator<String> fields = reflect.getAllFields().keySet()
					.iterator();
			HSSFRow header = sheet.createRow(0);// write title line
			for (int a = 0; a < titleList.size(); a++) {
				headerCell = header.createCell(a);
				headerCell.setCellValue(titleList.get(a));
			}
			int endColumn = 0;
			int column = 0;
			// With no image entries, only the header row is written and no data rows are written.
			if (imageList.size() <= 0 || dataList.size() <= 0) {
				return;
			}
			// For each data row, the bean's getter values are written first, then that row's
			// pictures are drawn from every image entry.
			for (int j = 0; j < dataList.size(); j++) {// the number of rows
				fields = reflect.getAllFields().keySet().iterator();
				row = sheet.createRow(j + 1);
				int cellIdex = 0;
				while (fields.hasNext()) {
					String fieldName = fields.next();
					reflect.setObject(dataList.get(j));
					String methodName = "get"
							+ fieldName.substring(0, 1).toUpperCase()
							+ fieldName.substring(1);
					Object result = reflect.doMethod(methodName, null, null);
					cell = row.createCell(cellIdex);
					cell.setCellValue(String.valueOf(result));
					cellIdex++;
				}
				for (int i = 0; i < imageList.size(); i++) {// the number of
															// image columns
					// each entry holds the per-row streams and the target column
					List list = imageList.get(i);
					List<ByteArrayOutputStream[]> streamList = null;
					if (list.size() > 0) {
						// Entry layout as built by the parse methods: index 0 holds a list with
						// one ByteArrayOutputStream array per data row, and index 1 holds the base
						// column as an Integer.
						streamList = (List) list.get(0);
						column = (Integer) list.get(1);
					}
					// Row j takes the j-th array, so each stream list needs at least as many rows
					// as dataList.
					ByteArrayOutputStream[] byteArrayOutputStream = streamList.get(j);
					if (byteArrayOutputStream.length > 0) {
						for (int s = 0; s < byteArrayOutputStream.length; s++) {
							ByteArrayOutputStream outputStream = byteArrayOutputStream[s];
							// Empty streams are the placeholders the parse methods add for missing
							// images; they are skipped, so those cells stay blank.
							if (outputStream != null && outputStream.size() > 0) {
								try {
									// The row is heightened only when it receives at least one
									// picture.
									row.setHeightInPoints(80);
									// The s-th image of a row goes s columns right of the entry's
									// base column. Example: base 5 and s = 2 place the image in
									// column 7.
									column = (Integer) list.get(1) + s;
									// The anchor starts and ends in the same cell, with row j + 1
									// skipping the header. The offsets 1020 and 250 bound the
									// picture inside that cell.
									HSSFClientAnchor anchor = new HSSFClientAnchor(
											0, 0, 1020, 250, (short) column,
											j + 1, (short) column, j + 1);
									// POI measures column width in 1/256 of a character width, so
									// 7000 is about 27 characters.
									sheet.setColumnWidth(column, 7000);
									// The picture moves with its cell without being resized.
									anchor.setAnchorType(ClientAnchor.AnchorType.MOVE_DONT_RESIZE);
									// The bytes are registered as PNG regardless of their actual
									// format.
									patriarch.createPicture(
											anchor,
											workbooks.addPicture(
													outputStream.toByteArray(),
													Workbook.PICTURE_TYPE_PNG));
									endColumn = column + 1;
								} catch (IllegalArgumentException ex) {
									System.out.println("找不到图片地址");
								} catch (Exception e) {
									System.out.println("当前图片文件异常");
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Wraps caller-supplied per-row output streams into the two-element entry that the image
	 * builder reads, using streamColumn as the base column.
	 */
	public List parseToWriteByStream(List<OutputStream[]> stream,
			int streamColumn) {
		List entry = new ArrayList();
		List<ByteArrayOutputStream[]> list = new ArrayList();
		ByteArrayOutputStream[] arrayOutputStreams = null;
		if (stream.size() > 0) {
			for (int i = 0; i < stream.size(); i++) {// the number of rows
				// A row with no streams gets one empty stream, so row indexes stay aligned with
				// dataList.
				if (stream.get(i).length > 0) {
					arrayOutputStreams = new ByteArrayOutputStream[stream
							.get(i).length];
					for (int j = 0; j < stream.get(i).length; j++) {// the
																	// number of
																	// cols
						if (stream.get(i) != null && stream.get(i).length > 0) {
							// Each element is cast to ByteArrayOutputStream; any other
							// OutputStream type raises ClassCastException.
							arrayOutputStreams[j] = (ByteArrayOutputStream) stream
									.get(i)[j];
						} else {
							arrayOutputStreams = new ByteArrayOutputStream[1];
							arrayOutputStreams[0] = new ByteArrayOutputStream();
							list.add(arrayOutputStreams);
						}
					}
					list.add(arrayOutputStreams);
				} else {
					arrayOutputStreams = new ByteArrayOutputStream[1];
					arrayOutputStreams[0] = new ByteArrayOutputStream();
					list.add(arrayOutputStreams);
				}
			}
		}
		// The order, streams first and column second, must match what writeList reads from the
		// entry.
		entry.add(list);
		entry.add(streamColumn);
		return entry;
	}

	/**
	 * Downloads each URL through HTTPClient into memory and builds the same two-element entry as
	 * parseToWriteByStream. A null or empty imageList yields an entry with an empty stream list.
	 */
	public List parseToWriteByUrl(List<List<String>> imageList, int urlColumn)
			throws Exception {
		List entry = new ArrayList();
		List<ByteArrayOutputStream[]> list = new ArrayList();
		ByteArrayOutputStream[] arrayOutputStreams = null;
		ByteArrayOutputStream swapStream = null;
		if (imageList != null && imageList.size() > 0) {
			for (int i = 0; i < imageList.size(); i++) {// the number of rows
				if (imageList.get(i) != null && imageList.get(i).size() > 0) {
					arrayOutputStreams = new ByteArrayOutputStream[imageList
							.get(i).size()];
					for (int j = 0; j < imageList.get(i).size(); j++) {// the
																		// number
																		// of
																		// cols
						if (StringUtils.isNotEmpty(imageList.get(i).get(j))) {
							String url = imageList.get(i).get(j);
							swapStream = new ByteArrayOutputStream();
							HTTPClient purl = new HTTPClient(url, false);
							InputStream is = purl.getURLContentInputStream();
							// Copies the response body in 1024-byte chunks until read returns -1.
							byte[] buffer = new byte[1024];
							int len = 0;
							if (is != null) {
								while ((len = is.read(buffer)) != -1) {
									swapStream.write(buffer, 0, len);
								}
								is.close();
							} else {
								swapStream = new ByteArrayOutputStream();
							}
						} else {
							swapStream = new ByteArrayOutputStream();
						}
						arrayOutputStreams[j] = swapStream;
					}
					list.add(arrayOutputStreams);
				} else {
					arrayOutputStreams = new ByteArrayOutputStream[1];
					arrayOutputStreams[0] = new ByteArrayOutputStream();
					list.add(arrayOutputStreams);
				}
			}
		}
		entry.add(list);
		entry.add(urlColumn);
		return entry;
	}

}
