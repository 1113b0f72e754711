package MideNia;

import java.net.URL;

/**
 * The loader that JarClassLoader creates for the jars on its path.
 */
public class ClassPathLoader extends JarClassLoader {

	public ClassPathLoader(URL[] urls, ClassLoader parent) {
		// Hands the jar URLs and the parent loader on to JarClassLoader unchanged.
		super(urls, parent);
	}
}
