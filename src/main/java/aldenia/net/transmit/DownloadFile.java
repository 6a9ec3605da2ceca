/*
 * Builds a download file name that the requesting browser will decode correctly, choosing the form
 * by its User-Agent.
 */
package aldenia.net.transmit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

/**
 * [用途]下载文件
 */
public class DownloadFile {
	/**
	 * 按浏览器格式化下载文件名（Content-Disposition用）：IE、Edge用UTF-8的URL编码，其他浏览器用UTF-8字节按ISO-8859-1读出
	 */
	public static String getFormatDownloadFileName(String fileName, HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		try {
			// "Edg" matches both the newer Edge token "Edg/" and the older "Edge".
			if (agent != null && (agent.contains("MSIE") || agent.contains("Trident") || agent.contains("Edg"))) {
				return URLEncoder.encode(fileName, "UTF-8");
			}
			// Each UTF-8 byte becomes one ISO-8859-1 char, so a header written one byte per char
			// carries the raw UTF-8 name; a missing User-Agent also ends here.
			return new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
