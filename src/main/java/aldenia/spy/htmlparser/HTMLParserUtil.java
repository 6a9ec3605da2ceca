/*
 * parseByTagName fetches and parses the page at url and stores the HTML of the chosen nodes, and
 * getArticleHtml returns that stored text, so parsing must come first.
 */
package aldenia.spy.htmlparser;

import org.htmlparser.Parser;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.ParserException;

/**
 * [用途]解析网页，按标签名取出HTML
 */
public class HTMLParserUtil {
	private String url;
	private String articleHtml = "";

	public HTMLParserUtil(String url) {
		this.url = url;
	}

	/**
	 * 保留标签名为tagName的元素的HTML，tagName为空时保留整个网页
	 */
	public void parseByTagName(String tagName) {
		try {
			Parser parser = new Parser(url);
			if (tagName == null || tagName.equals("")) {
				articleHtml = parser.parse(null).toHtml();
			} else {
				articleHtml = parser.extractAllNodesThatMatch(new TagNameFilter(tagName)).toHtml();
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
	}

	public String getArticleHtml() {
		return articleHtml;
	}
}
