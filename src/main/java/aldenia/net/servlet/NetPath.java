/*
 * Static helpers that give the running system's name and find the web application's root folder
 * from the classpath.
 */
package aldenia.net.servlet;

import java.io.File;
import java.net.URISyntaxException;

/**
 * 系统名称及Web工程路径
 */
public class NetPath {
	/**
	 * 返回当前操作系统：windows\linux
	 */
	public static String getSystemName() {
		// Any name not starting with windows, macOS included, yields linux.
		return System.getProperty("os.name").toLowerCase().startsWith("windows") ? "windows" : "linux";
	}

	/**
	 * 返回Web工程根目录（WEB-INF/classes/的上两级），以分隔符结尾
	 */
	public static String getServerPath() {
		try {
			File classes = new File(Thread.currentThread().getContextClassLoader().getResource("").toURI());
			// getResource("") gives the classes folder, e.g. /srv/app/WEB-INF/classes; two parents
			// up give /srv/app, and the platform separator is appended.
			return classes.getParentFile().getParentFile().getPath() + File.separator;
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
