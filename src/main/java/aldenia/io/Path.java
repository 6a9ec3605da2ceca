/*
 * Builds disk paths from the working directory, the class-loader root or the server path. Each one
 * passes through convertPath, which checks that the path's form matches the current system and
 * normalises its separators.
 */
package aldenia.io;

import java.io.File;

import aldenia.exception.PathIllegalException;
import aldenia.net.servlet.NetPath;
import aldenia.util.string.CharacterUtil;

/**
 * 操作系统所有路径
 *
 * 需要补充Web工程ServletPath path = Thread.currentThread().getContextClassLoader().getResource("").getPath();
 */
public class Path extends NetPath{
	/**返回项目磁盘路径
	 */
	public static String getRootPath(){
		try {
			return convertPath(System.getProperty("user.dir")+"\\");
		} catch (PathIllegalException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**返回项目磁盘路径--开发测试用
	 */
	public static String getListPath(){
		String path = Thread.currentThread().getContextClassLoader().getResource("").getPath();
		// A Windows URL path such as /C:/app/classes/ loses its leading slash and becomes
		// C:/app/classes/.
		if(path.charAt(0)=='/' && path.startsWith(":", 2)){
			path = path.substring(1);
		}
		path = path.replace("%20", " ");
		path = path.replace("/", File.separator);		
		try {
			return convertPath(path);
		} catch (PathIllegalException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * 跨平台路径转换器
	 * @param path
	 * @return
	 */
	public static String convertPath(String path) throws PathIllegalException{
		// An empty path throws StringIndexOutOfBoundsException here, which the callers' catch
		// blocks do not handle.
		if (path.substring(0, 1).equals("/")){
			if (!getSystemName().equals("linux")){
				throw new PathIllegalException("当前路径与系统不符："+path);
			}
			path = path.replace("\\", "/");
		} else {
			// A drive path such as D:/web/ on windows comes out as D:\web\. Any other first
			// characters are rejected.
			if (!(CharacterUtil.isLetter(path.substring(0, 1)) && path.substring(1, 2).equals(":"))){
				throw new PathIllegalException("linux路径以/开头，windows路径以盘符:\\开头");
			} else if (!getSystemName().equals("windows")){
				throw new PathIllegalException("当前路径与系统不符："+path);
			}
			path = path.replace("/", "\\");
		}
		return path;
	}

	/**
	 * 返回ServletPath中的classes目录路径
	 */
	public static String getClassPath(){
		String path = getServerPath()+"WEB-INF\\classes\\";
		// Unlike the other getters, a failed conversion here returns the unconverted path instead
		// of null.
		try {
			path = convertPath(path);
		} catch (PathIllegalException e) {
			e.printStackTrace();
		}
		return path;
	}
}
