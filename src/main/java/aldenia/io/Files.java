/*
 * Keeps one path string and runs java.io file operations on it, reading and writing text in the
 * charset named by coding. setFileSystem rewrites the stored path, so call it before any method it
 * should affect. IO failures are printed and swallowed, and read then returns an empty string.
 */
package aldenia.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * [用途]文件及文件夹的创建、删除、读写
 */
public class Files {
	// 文件路径
	private String path;

	// 读写编码
	private String coding = "utf-8";

	public Files(String path) {
		this.path = path;
	}

	/**
	 * 创建文件（含上级文件夹），文件已存在时不做任何事
	 */
	public void createfile() {
		File f = new File(path);
		try {
			if (!f.exists()) {
				// getParentFile is null for a bare name such as "a.txt", which is then created in
				// the working folder.
				if (f.getParentFile() != null) {
					f.getParentFile().mkdirs();
				}
				f.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建文件夹（含上级文件夹）
	 */
	public void createlist() {
		new File(path).mkdirs();
	}

	public void deletefile() {
		new File(path).delete();
	}

	/**
	 * 读取全部文本
	 */
	public String read() {
		try {
			return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), coding);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * @param append
	 *            true：追加；false：覆盖
	 */
	public void write(String text, boolean append) {
		try {
			OutputStream out = new FileOutputStream(path, append);
			try {
				out.write(text.getBytes(coding));
			} finally {
				// The stream is closed even when encoding or writing fails.
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setCoding(String coding) {
		this.coding = coding;
	}

	/**
	 * 设置文件系统，路径分隔符随之转换
	 * 
	 * @param fileSystem
	 *            操作系统类型：windows\linux
	 */
	public void setFileSystem(String fileSystem) {
		// Any other value leaves path unchanged; with "linux", a\b/c becomes a/b/c.
		if (fileSystem.equals("windows")) {
			path = path.replace("/", "\\");
		} else if (fileSystem.equals("linux")) {
			path = path.replace("\\", "/");
		}
	}
}
