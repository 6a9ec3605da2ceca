/*
 * Loads a template file as UTF-8 into the html field, applies literal string replacements to it,
 * and writes the result to the page path. read must run before replace and write, or an empty page
 * is written.
 */
package aldenia.io;

/**
 * [用途]模板文件->html
 */
public class BuildHtml {
	// 模板路径
	String templatepath = "";

	// 页面路径
	String htmlpath = "";

	private String html = "";
	private String fileSystem = "windows";

	public BuildHtml(String templatepath, String htmlpath) {
		this.templatepath = templatepath;
		this.htmlpath = htmlpath;
	}

	public void read() {
		Files file = new Files(templatepath);
		file.setCoding("utf-8");
		html = file.read();
	}

	public void replace(String oldstr, String newstr) {
		html = html.replace(oldstr, newstr);
	}

	public void write() {
		Files file = new Files(htmlpath);
		// The fileSystem setting is passed on only when writing, not when reading the template.
		file.setFileSystem(fileSystem);
		file.createfile();
		file.setCoding("utf-8");
		file.write(html, false);
	}

	public String getHtml() {
		return html;
	}

	public String getFileSystem() {
		return fileSystem;
	}

	/**
	 * 
	 * 设置文件系统
	 * 
	 * @param fileSystem
	 *            操作系统类型：windows\linux
	 */
	public void setFileSystem(String fileSystem) {
		this.fileSystem = fileSystem;
	}

}
