package MideNia;

import java.nio.charset.StandardCharsets;

/**
 * Platform checks and the UTF-8 conversion of text to bytes and back.
 */
public class PlatformUtils {

	/**
	 * Whether the functions that the given platform lacks are available here, that is, whether
	 * this virtual machine is not that platform's (Android runs the "Dalvik" VM).
	 */
	public static boolean isAvailable(Platform lacking) {
		// Any platform other than Android counts as available; only the VM name "Dalvik" marks
		// Android.
		return lacking != Platform.ANDROID || !"Dalvik".equals(System.getProperty("java.vm.name"));
	}

	public static byte[] toBytes(String s) {
		// Always UTF-8, whatever the default charset is.
		return s.getBytes(StandardCharsets.UTF_8);
	}

	public static String toText(byte[] b) {
		// Malformed bytes become U+FFFD rather than raising an error.
		return new String(b, StandardCharsets.UTF_8);
	}
}
