/*
 * Opens a URLConnection for the stored address and hands back its body stream, which the caller
 * owns and must close.
 */
package aldenia.net.url;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * [用途]读取URL内容
 */
public class HTTPClient {
	private String url;
	// 是否使用缓存
	private boolean useCaches;

	public HTTPClient(String url, boolean useCaches) {
		this.url = url;
		this.useCaches = useCaches;
	}

	/**
	 * GET url，返回内容流；无法获取时返回null
	 */
	public InputStream getURLContentInputStream() {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setUseCaches(useCaches);
			return connection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
