/*
 * Wraps a json-lib array of the list in an object whose totalCount member is a quoted string and
 * whose dataset member holds the array.
 */
package aldenia.frame.hibernate;

import java.util.List;

import net.sf.json.JSONArray;

/**
 * [用途]将对象列表转换为JSON字符串
 * 尽量不要用
 */
@Deprecated
public class DaoJson {

	public static String getJson(List list) {
		int listNum = list.size();
		String totalCount = "totalCount";
		String dataset = "dataset";
		JSONArray json = JSONArray.fromObject(list);
		String jsonString = "{\"" + totalCount + "\":\"" + listNum + "\",\""
				+ dataset + "\":" + json.toString() + "}";
		return jsonString;
	}
	
	public static String getJson(List list,List countList){
		// The count comes from countList, not from list, so a 10-element list with a 200-element
		// countList gives "totalCount":"200" beside 10 dataset entries.
		int listNum = countList.size();
		String totalCount = "totalCount";
		String dataset = "dataset";
		JSONArray json = JSONArray.fromObject(list);
		String jsonString = "{\"" + totalCount + "\":\"" + listNum + "\",\""
				+ dataset + "\":" + json.toString() + "}";
		return jsonString;
	}
}
