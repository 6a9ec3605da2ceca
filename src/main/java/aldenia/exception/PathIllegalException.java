/*
 * Checked exception that carries only a message; the tests expect Path.convertPath to throw it for
 * paths it rejects.
 */
package aldenia.exception;

/**
 * 路径与当前操作系统不符
 */
public class PathIllegalException extends Exception {
	public PathIllegalException(String message) {
		super(message);
	}
}
