/*
 * Fetches one string by key from a named ResourceBundle in the default locale.
 */
package aldenia.util.i18n;

import java.util.ResourceBundle;

/**
 * [用途]读取classpath中properties文件的键值
 */
public class i18n {
	public static String getKeyValue(String bundle, String key) {
		return ResourceBundle.getBundle(bundle).getString(key);
	}
}
