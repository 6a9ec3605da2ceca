/*
 * Builds an XML string by hand: a rowsnum count, then one row per list element. Each row's
 * children come from calling, through reflection, the element's getters that match its declared
 * fields. The two overloads differ only in where rowsnum is taken from.
 */
package aldenia.frame.hibernate;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * [用途]将对象列表转换为XML字符串
 * 尽量不要用
 * @deprecated
 */
@Deprecated
public class DaoXml {

	public static String getXml(List list){
		int listNum = list.size();
		String xmltag;
		xmltag = "<root>";
		xmltag += "<rowsnum>" + listNum + "</rowsnum>";
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			xmltag += "<row>";
			// Any failure in a row, such as a null element or a getter that throws, is printed and
			// stops that row early. The closing row tag is still written, so the tags stay
			// balanced.
			try {
				Class cls = obj.getClass();
				Field[] fields = cls.getDeclaredFields();
				// Only the methods and fields declared by the element's own class are seen, not
				// inherited ones. Reflection fixes no method order, so the order of the children
				// can vary.
				Method[] methods = cls.getDeclaredMethods();
				for (Method method : methods) {
					// A field is written by the method named get and the field name with its first
					// letter capitalised, e.g. field name with getName gives <name>value</name>, its
					// &, < and > escaped.
					if (method.getName().contains("get")) {
						for (Field field : fields) {
							String capitalized = field.getName();
							capitalized = capitalized.substring(0, 1).toUpperCase()
									+ capitalized.substring(1);
							if (method.getName().equals("get" + capitalized)) {
								// A null result is written as the text null, through
								// String.valueOf.
								Object value = method.invoke(obj);
								xmltag += "<" + field.getName() + ">" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</"
										+ field.getName() + ">";
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			xmltag += "</row>";
		}
		xmltag += "</root>";
		return xmltag;
	}
	
	public static String getXml(List list,List countList){
		// rowsnum counts countList while the rows come from list, so the two can differ.
		int listNum = countList.size();
		String xmltag;
		xmltag = "<root>";
		xmltag += "<rowsnum>" + listNum + "</rowsnum>";
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			xmltag += "<row>";
			try {
				Class cls = obj.getClass();
				Field[] fields = cls.getDeclaredFields();
				Method[] methods = cls.getDeclaredMethods();
				for (Method method : methods) {
					if (method.getName().contains("get")) {
						for (Field field : fields) {
							String capitalized = field.getName();
							capitalized = capitalized.substring(0, 1).toUpperCase()
									+ capitalized.substring(1);
							if (method.getName().equals("get" + capitalized)) {
								Object value = method.invoke(obj);
								xmltag += "<" + field.getName() + ">" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</"
										+ field.getName() + ">";
							}

						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			xmltag += "</row>";
		}
		xmltag += "</root>";
		return xmltag;
	}
}
