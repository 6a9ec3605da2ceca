/*
 * Checks that DaoJson and DaoXml render a bean list through its getters, together with a total
 * count.
 */
package aldenia.frame.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import aldenia.User;

public class DaoListTest {
	private List<User> users = Arrays.asList(new User(1, "ann"), new User(2, "bob"), new User(3, "李"));

	@Test
	public void listToJson() {
		// totalCount is a quoted string, while the int id stays a bare number.
		assertEquals("{\"totalCount\":\"3\",\"dataset\":[{\"id\":1,\"name\":\"ann\"},"
				+ "{\"id\":2,\"name\":\"bob\"},{\"id\":3,\"name\":\"李\"}]}", DaoJson.getJson(users));
		// Given a page and the full list, the count comes from the full list: 3, although only one
		// row is shown.
		assertTrue(DaoJson.getJson(users.subList(0, 1), users).startsWith("{\"totalCount\":\"3\",\"dataset\":[{\"id\":1,"));
	}

	@Test
	public void listToXml() {
		String xml = DaoXml.getXml(users);
		assertTrue(xml, xml.startsWith("<root><rowsnum>3</rowsnum><row>") && xml.endsWith("</row></root>"));
		assertEquals(3, xml.split("<row>").length - 1);
		assertTrue(xml, xml.contains("<id>2</id>") && xml.contains("<name>李</name>"));
		// An empty page still reports the full list's count, with no row element.
		assertEquals("<root><rowsnum>3</rowsnum></root>", DaoXml.getXml(users.subList(0, 0), users));
		List<Bean> beans = Arrays.asList(new Bean());
		// Markup characters are escaped, and getIdentity adds no element even though its name
		// begins with getId.
		assertEquals("<root><rowsnum>1</rowsnum><row><id>a&lt;b &amp; c&gt;</id></row></root>", DaoXml.getXml(beans));
		assertEquals(DaoXml.getXml(beans), DaoXml.getXml(beans, beans));
	}

	/** A getter whose name holds another field's getter name, and a value with markup. */
	public static class Bean {
		private String id = "a<b & c>";

		public String getId() {
			return id;
		}

		public String getIdentity() {
			return "other";
		}
	}
}
