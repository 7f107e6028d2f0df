package net.calvevan.lumberjack4logs.util;

/**
 * Null-safe tests of strings.
 */
public final class StringHelper {

	private StringHelper() {
	}

	/**
	 * @return <code>true</code> for <code>null</code> or ""
	 */
	public static boolean isEmpty(String argText) {
		return argText == null || argText.isEmpty();
	}

	/**
	 * @return <code>true</code> for <code>null</code>, "" or only whitespace
	 */
	public static boolean isBlank(String argText) {
		return argText == null || argText.trim().isEmpty();
	}

	public static boolean isNotBlank(String argText) {
		return !isBlank(argText);
	}
}
