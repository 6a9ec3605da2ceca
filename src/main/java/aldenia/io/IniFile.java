package aldenia.io;

import javax.servlet.http.HttpServletRequest;

import aldenia.util.i18n.i18n;

public class IniFile {
	public Files f;

	public IniFile(String iniFilePath) {
		f = new Files(iniFilePath);
	}

	public IniFile() {

		// The backslash separator fixes this path to the Windows form.
		String inifilepath = i18n.getKeyValue("globalParam", "SystemIniPath")
				+ "\\login.ini";
		f = new Files(inifilepath);
	}

	public IniFile(HttpServletRequest request, String filePath) {
		// getRealPath returns the web application's folder on disk joined with filePath, such as
		// /conf/login.ini.
		filePath = request.getServletContext().getRealPath(filePath);
		f = new Files(filePath);
	}

	public void createIniFile() {
		f.createfile();
	}

	public void deleteIniFile() {
		f.deletefile();
	}

	public void writeIniFile(String key, String value) {
		f.write(key + "=" + value + "\r\n", true);
	}

	public void writeIniFile(String line) {
		f.write(line + "\r\n", true);

	}

	/**
	 * Only the text between key= and the next \r\n is replaced, e.g. a=1\r\nb=2\r\n with b set to
	 * 3 gives a=1\r\nb=3\r\n. Nothing is written if the key is absent.
	 */
	public void reWriteIniFile(String key, String value) {
		String contentOld = f.read();
		String content;
		// A key counts only at the start of a line, so b does not match ab=.
		if (("\r\n" + contentOld).contains("\r\n" + key + "=")) {
			int start = ("\r\n" + contentOld).indexOf("\r\n" + key + "=");
			int end = contentOld.indexOf("\r\n", start);
			content = contentOld.substring(0, start) + key + "=" + value
					+ contentOld.substring(end);
			f.write(content, false);
		}
	}

	/**
	 * Returns an empty string when the key is absent. Each entry needs a trailing \r\n, as
	 * writeIniFile writes it.
	 */
	public String readIniFile(String key) {
		String contentOld = f.read();
		String value = "";
		// A key counts only at the start of a line, so b does not match ab=.
		if (("\r\n" + contentOld).contains("\r\n" + key + "=")) {
			int start = ("\r\n" + contentOld).indexOf("\r\n" + key + "=");
			int end = contentOld.indexOf("\r\n", start);
			contentOld = contentOld.substring(start, end);
			value = contentOld.substring(contentOld.indexOf("=") + 1);
		}
		return value;
	}

}
