/*
 * Unit tests for several small helpers: a fixed-capacity byte buffer, a growing byte builder,
 * word-joined text, a regex match cursor, a jar class loader kept per path, default settings
 * objects, proxy settings that lock while connected, and a blob-to-stream converter. Each test
 * builds its objects directly and checks them through public getters. firewallSettings changes a
 * JVM system property and restores it before returning.
 */
package MideNia;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Pattern;

import javax.sql.rowset.serial.SerialBlob;
import javax.tools.ToolProvider;

import org.junit.Test;

public class BuffersAndSettingsTest {

	@Test
	public void boundedBufferRefusesAnOverflowingWrite() throws Exception {
		// Capacity 4 and no second argument; after three bytes only one byte of room is left.
		BoundedBuffer buffer = new BoundedBuffer(4, null);
		buffer.write("abc".getBytes(), 0, 3);
		// A two-byte write would need five bytes in all, so it is refused with this message and
		// the position stays at 3, showing that nothing of the failed write was kept.
		Exception e = assertThrows(Exception.class, () -> buffer.write("de".getBytes(), 0, 2));
		assertEquals("Buffer size is not enough.", e.getMessage());
		assertEquals(3, buffer.getPosition());
		// Offset 1 and length 1 take only the "e" of "de", which fits exactly and fills the buffer
		// to 4.
		buffer.write("de".getBytes(), 1, 1);
		assertEquals("abce", new String(buffer.getData()));
	}

	@Test
	public void byteBuilderGrows() {
		// append("xyz", 1, 3) adds only "yz", so its third argument acts as an end index and not a
		// length; appendByte takes an int and stores one byte.
		ByteBuilder builder = new ByteBuilder().appendAll("ab".getBytes()).append("xyz".getBytes(), 1, 3).appendByte(0xE9);
		// A null array is ignored rather than failing, as the unchanged text below shows.
		builder.append(null, 0, 5);
		assertEquals("abyz\u00e9", builder.toString());
		// Adding 300 zero bytes makes the builder grow, and the length 305 and the byte at index 4
		// show that growth keeps both the count and the earlier content.
		builder.appendAll(new byte[300]);
		assertEquals(305, builder.toByteArray().length);
		assertEquals(0xE9, builder.toByteArray()[4] & 0xFF);
	}

	@Test
	public void textScannerLoaderAndOptions() throws Exception {
		SpacedText text = new SpacedText("Title", "");
		// appendWord puts one space between words; appendText with false joins without a space and
		// with true adds one, giving the exact text below.
		text.appendWord("hello");
		text.appendWord("world");
		text.appendText("!", false);
		text.appendText("again", true);
		assertEquals("hello world! again", text.getText());
		// nameEquals compares the name given at construction without regard to case.
		assertTrue(text.nameEquals("TITLE"));

		RegexScanner scanner = new RegexScanner("a1b22", Pattern.compile("\\d+").matcher("a1b22"));
		// isMatched is already true, so building the scanner has run a first find on the matcher.
		assertTrue(scanner.isMatched());
		assertEquals("1", scanner.group(0));
		assertTrue(scanner.find());
		assertEquals("22", scanner.group(0));
		// After the second and last run of digits, find returns false.
		assertFalse(scanner.find());
		// reset goes back to the first match and not to an unmatched state, since group(0) can be
		// read right away.
		scanner.reset();
		assertEquals("1", scanner.group(0));

		// A class is compiled at run time and packed into a jar so the loader is tested on a real
		// file.
		File dir = Files.createTempDirectory("jar").toFile();
		File source = new File(dir, "Hello.java");
		Files.writeString(source.toPath(), "public class Hello { public String toString() { return \"hi\"; } }");
		// The system compiler is present only on a JDK; zero means the source compiled.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		File jar = new File(dir, "hello.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("Hello.class"));
			out.write(Files.readAllBytes(new File(dir, "Hello.class").toPath()));
		}
		JarClassLoader loader = JarClassLoader.getLoader(jar.getPath());
		// Loaders are kept per path: a path with "/./" reaches the same instance, while a
		// differently cased file name gives a new loader.
		assertSame(loader, JarClassLoader.getLoader(dir + "/./hello.jar"));
		assertNotSame(loader, JarClassLoader.getLoader(dir + "/Hello.jar"));
		Class<?> hello = loader.loadClass("Hello");
		// The class is defined by this loader itself and not by a parent, and its toString runs.
		assertSame(loader, hello.getClassLoader());
		assertEquals("hi", hello.getDeclaredConstructor().newInstance().toString());

		// Fresh objects give these defaults: "~" and "*" for the two settings shown, a default
		// size of 5, and the shared default encoding options for a null argument.
		assertEquals("~", new EdiX12Config().getSetting("segment"));
		assertEquals("*", new EdiX12Config().getSetting("element"));
		assertEquals(5, new DefaultFetchOptions("s", "t").getDefaultSize());
		assertSame(EncodingOptions.DEFAULT, EncodingSettings.INSTANCE.getDefaultOptions(null));
	}

	@Test
	public void firewallSettings() {
		FirewallSettings settings = new FirewallSettings();
		settings.setType(1);
		settings.setUser("Aladdin");
		settings.setPassword("open sesame");
		// Type 1 with no port set reports 80; the authorization is computed from the user and
		// password.
		assertEquals(80, settings.getPort());
		assertEquals("QWxhZGRpbjpvcGVuIHNlc2FtZQ==", settings.getAuthorization());
		settings.setUser("");
		settings.setPassword(null);
		// An empty user with a null password gives an empty string rather than null or an error.
		assertEquals("", settings.getAuthorization());

		FirewallSettings socks = new FirewallSettings();
		socks.setType(2);
		// Type 2 defaults to 1080; once a port is set it is kept even after the type changes back
		// to 1, so a type's default port applies only while no port is set.
		assertEquals(1080, socks.getPort());
		socks.setPort(3128);
		socks.setType(1);
		assertEquals(3128, socks.getPort());
		// Auto-detect can be switched while not connected.
		settings.setAutoDetect(true);

		settings.setConnected(true);
		// While connected, changes to host and authorization throw IoException with code 211.
		IoException e = assertThrows(IoException.class, () -> settings.setHost("proxy"));
		assertEquals(211, e.getCode());
		assertEquals("Cannot change Firewall Host while connected.", e.getMessage());
		assertEquals(211, assertThrows(IoException.class, () -> settings.setAuthorization("x")).getCode());
		String vm = System.getProperty("java.vm.name");
		// On Dalvik, enabling auto-detect fails with 702, which is tested before the connected
		// state, while disabling still meets 211; the finally block puts the real VM name back for
		// other tests.
		System.setProperty("java.vm.name", "Dalvik");
		try {
			assertEquals(702, assertThrows(IoException.class, () -> settings.setAutoDetect(true)).getCode());
			assertEquals(211, assertThrows(IoException.class, () -> settings.setAutoDetect(false)).getCode());
		} finally {
			System.setProperty("java.vm.name", vm);
		}
	}

	@Test
	public void blobsBecomeStreams() throws Exception {
		BlobToStreamConverter converter = new BlobToStreamConverter();
		// A blob becomes an InputStream over its bytes; the second argument is not needed here.
		Object stream = converter.convert(new SerialBlob(new byte[] { 1, 2, 3 }), null);
		assertArrayEquals(new byte[] { 1, 2, 3 }, ((InputStream) stream).readAllBytes());
		// Values that are not blobs pass through as they are, and null stays null.
		assertEquals("x", converter.convert("x", null));
		assertNull(converter.convert(null, null));
		SerialBlob freed = new SerialBlob(new byte[] { 1 });
		freed.free();
		// Reading a freed blob fails, and the converter reports that as a DriverException with
		// this error code.
		DriverException e = assertThrows(DriverException.class, () -> converter.convert(freed, null));
		assertEquals("Blob2BinaryStreamCast", e.getErrorCode());
	}
}
