/*
 * Returns true only for a one-character string that is an ASCII letter; "ab" and "é" give false.
 */
package aldenia.util.string;

public class CharacterUtil {
	/**
	 * 是否为一个英文字母
	 */
	public static boolean isLetter(String s) {
		return s != null && s.matches("[A-Za-z]");
	}
}
