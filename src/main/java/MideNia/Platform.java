package MideNia;

/**
 * Platforms on which some functions of the library are not available.
 */
public enum Platform {
	/**
	 * Passed to PlatformUtils.isAvailable as the platform that lacks a function.
	 */
	ANDROID
}
