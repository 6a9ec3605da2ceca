/*
 * Fetches the page at url through HTMLParserUtil, takes its article HTML and writes it to a newly
 * created file at filePath.
 */
package aldenia.io;

import aldenia.spy.htmlparser.HTMLParserUtil;

/**
 * [用途]读取网页内容到本地
 */
public class CreateHTML {

	public static void create(String url,String filePath){
	    HTMLParserUtil hp = new HTMLParserUtil(url);
	    hp.parseByTagName("");
	    String content = hp.getArticleHtml();
		Files files= new Files(filePath);
		files.createfile();
		files.write(content, false);		
	}	
}
