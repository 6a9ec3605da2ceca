/*
 * Tests the JSP tags against an in-memory H2 database bound in a mock JNDI tree, calling each
 * tag's lifecycle methods by hand on a MockPageContext. Select repeats its body per row and pages
 * through results, Next and Get move and print rows inside a Select, the TLD is checked against
 * the tag classes, and edit prints an editor frame.
 */
package aldenia.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.Tag;
import javax.xml.parsers.DocumentBuilderFactory;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import aldenia.tag.html.edit;
import aldenia.tag.sql.Get;
import aldenia.tag.sql.Next;
import aldenia.tag.sql.Select;

public class TagTest {
	private MockPageContext page = new MockPageContext();

	@BeforeClass
	public static void dataSourceInJndi() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection
		// closes, and NON_KEYWORDS lets ROWNUM be used as a name.
		ds.setURL("jdbc:h2:mem:tags;DB_CLOSE_DELAY=-1;NON_KEYWORDS=ROWNUM");
		Connection con = ds.getConnection();
		con.createStatement().execute("create table items (id int, name varchar(20));"
				+ "insert into items values (1, 'alpha'), (2, 'beta'), (3, 'gamma'), (4, 'delta'), (5, 'epsilon')");
		con.close();
		// Select's webname "jdbc/test" is looked up under java:comp/env/, which matches this
		// binding.
		SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jdbc/test", ds);
	}

	private String out() throws Exception {
		// Tags write to the page's JspWriter, which must be flushed before the response holds the
		// text.
		page.getOut().flush();
		return ((MockHttpServletResponse) page.getResponse()).getContentAsString();
	}

	private Select select(String sql, String param) {
		Select select = new Select();
		select.setPageContext(page);
		select.setWebname("jdbc/test");
		select.setSql(sql);
		select.setParam(param);
		return select;
	}

	/** Drives the tag as a container does and returns NAME for each time the body is shown. */
	private List<Object> rows(Select select) {
		List<Object> names = new ArrayList<Object>();
		if (select.doStartTag() == Tag.EVAL_BODY_INCLUDE) {
			do {
				// Select puts the current row's columns into page attributes under upper-case
				// names.
				names.add(page.getAttribute("NAME"));
			} while (select.doAfterBody() == Select.EVAL_BODY_AGAIN);
		}
		assertEquals(Tag.EVAL_PAGE, select.doEndTag());
		return names;
	}

	@Test
	public void selectRepeatsBodyForEachRow() {
		// Params are split at colons, one per ?: ids over 1 and under 5.
		assertEquals("[beta, gamma, delta]", rows(select("select id, name from items where id > ? and id < ?", "1:5")).toString());
		// After the loop, ID holds the last row's value as a string.
		assertEquals("4", page.getAttribute("ID"));
		assertEquals("[]", rows(select("select id, name from items where id > ?", "9")).toString());
		// Both rows come back, so the ? inside quotes also receives a value.
		assertEquals("[gamma, delta]", rows(select("select id, name from items where name = ? or name = '?' order by id", "gamma:delta")).toString());
	}

	@Test
	public void orderReplacesOrAddsClause() {
		Select select = select("select id, name from items where id < 4 order by id", "");
		// The existing order by id is replaced, so the names come out descending.
		select.setOrder("order by name desc");
		assertEquals("[gamma, beta, alpha]", rows(select).toString());
		select = select("select id, name from items where id > 3", "");
		// When there is no order clause, the set order is added.
		select.setOrder("order by id desc");
		assertEquals("[epsilon, delta]", rows(select).toString());
	}

	@Test
	public void pagesThroughRowNumberQuery() {
		// The tag fills firstrs and lastrs with the page's row-number range: page 2 with a size of
		// 2 is rows 3 to 4.
		String sql = "select * from (select row_number() over(order by id) as rn, id, name from items) t where rn between firstrs and lastrs";
		Select select = select(sql, "");
		select.setPagesize("2");
		select.setGetpage("2");
		assertEquals("[gamma, delta]", rows(select).toString());
		// Five rows at 2 per page make 3 pages; the previous page is 1 and the next is 3.
		assertEquals(3, page.getAttribute("pagenum"));
		assertEquals(1, page.getAttribute("lastpage"));
		assertEquals(3, page.getAttribute("nextpage"));
		select = select(sql, "");
		select.setPagesize("2");
		select.setGetpage("3");
		select.setOrder("order by id desc");
		// The set order reverses the numbering, so the last page's single row is alpha, and
		// nextpage stays at the last page, 3.
		assertEquals("[alpha]", rows(select).toString());
		assertEquals(3, page.getAttribute("nextpage"));
		select = select(sql.replace("from items", "from items where id > ?"), "1");
		select.setPagesize("2");
		select.setGetpage("2");
		assertEquals("[delta, epsilon]", rows(select).toString());
		// A bound ? still works with paging: ids 2 to 5 make 2 pages, and page 2 holds their rows
		// 3 and 4.
		assertEquals(2, page.getAttribute("pagenum"));
	}

	@Test
	public void nextAndGetInsideSelect() throws Exception {
		Select select = select("select id, name from items order by id", "");
		// With scroll off, Next moves between rows and doAfterBody does not repeat the body.
		select.setScroll(false);
		assertEquals(Tag.EVAL_BODY_INCLUDE, select.doStartTag());
		Next next = new Next();
		next.setPageContext(page);
		next.setParent(select);
		next.doEndTag();
		// One Next moves from alpha to beta.
		assertEquals("beta", page.getAttribute("NAME"));
		Get get = new Get();
		get.setPageContext(page);
		get.setName("NAME");
		get.doEndTag();
		// Size 2 cuts the value to "be"; size 9, beyond its length, prints it whole.
		get.setSize("2");
		get.doEndTag();
		get.setSize("9");
		get.doEndTag();
		assertEquals(Tag.SKIP_BODY, select.doAfterBody());
		select.doEndTag();
		// Line endings are normalized so that the check holds on any platform.
		assertEquals("betabe\r\nbeta\r\n", out().replace(System.lineSeparator(), "\r\n"));
	}

	@Test
	public void tagLibraryNamesEachTagAndItsSetters() throws Exception {
		Document tld = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(getClass().getResourceAsStream("/META-INF/aldenia.tld"));
		NodeList tags = tld.getElementsByTagName("tag");
		String names = "";
		for (int i = 0; i < tags.getLength(); i++) {
			Element tag = (Element) tags.item(i);
			names += tag.getElementsByTagName("name").item(0).getTextContent() + " ";
			Class<?> cls = Class.forName(tag.getElementsByTagName("tag-class").item(0).getTextContent());
			assertTrue(Tag.class.isAssignableFrom(cls));
			NodeList attributes = tag.getElementsByTagName("attribute");
			for (int a = 0; a < attributes.getLength(); a++) {
				String name = ((Element) attributes.item(a)).getElementsByTagName("name").item(0).getTextContent();
				boolean setter = false;
				for (Method method : cls.getMethods()) {
					// Names are compared ignoring case, and only one-argument methods count as
					// setters.
					setter |= method.getName().equalsIgnoreCase("set" + name) && method.getParameterTypes().length == 1;
				}
				assertTrue(name, setter);
			}
		}
		// The TLD must list exactly these four tags, in this order.
		assertEquals("edit select next get ", names);
	}

	@Test
	public void editPrintsFrameAndValidation() throws Exception {
		edit tag = new edit();
		tag.setPageContext(page);
		tag.setContentid("body");
		tag.setContentvalue("hi");
		tag.setEditid("e1");
		tag.setEditmenu("2");
		tag.doEndTag();
		String html = out();
		// Unset width and height leave empty query values while the frame defaults to 500px, and
		// the script validates the content through checkEdit.
		assertTrue(html, html.startsWith("<input type=\"text\" id=\"body\" name=\"body\" value=\"hi\" style=\"display:none;\"/>"
				+ "<iframe id=\"editiframe\" src=\"editor/index.jsp?contentdiv=body&id=e1&width=&height=&menu=2&fileuploadpath=&imageuploadpath=\""
				+ " width=\"500px\" height=\"500px\" frameborder=\"0\"></iframe><script defer='defer'>function editiframeValidate(){"
				+ "if(!checkEdit('body')){edithint('editiframe','e1');return false;}else{return true;}}</script>"));
		// The validator call is registered in the page attribute submitFunction, shown here as a
		// one-element list.
		assertEquals("[editiframeValidate()]", page.getAttribute("submitFunction").toString());

		// A fresh page context gives clean output and attributes, while the tag keeps its earlier
		// settings.
		page = new MockPageContext();
		tag.setPageContext(page);
		tag.setClassname("box");
		tag.setScrolling("no");
		tag.setValidate("false");
		tag.setContentvalue("a \"b\" <c>");
		tag.doEndTag();
		html = out();
		// Quotes and angle brackets in the value are escaped as entities.
		assertTrue(html, html.contains(" value=\"a &quot;b&quot; &lt;c&gt;\" "));
		assertTrue(html, html.contains(" frameborder=\"0\" class=\"box\" scrolling=\"no\"></iframe>"));
		assertFalse(html.contains("<script"));
		// With validate set to false, no script is printed and no submit function is registered.
		assertNull(page.getAttribute("submitFunction"));
	}
}
