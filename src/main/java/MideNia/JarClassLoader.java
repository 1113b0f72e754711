/*
 * Hands out one class loader per normalised jar path, cached in a static table under a lock so
 * concurrent callers share a loader. New loaders are created in a privileged action with the
 * thread's context class loader as parent.
 */
package MideNia;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Hashtable;

public class JarClassLoader extends URLClassLoader {
	private static Hashtable loaderCache = new Hashtable();

	public JarClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	public static JarClassLoader getLoader(String jarPath) throws Exception {
		String key = StringUtils.normalizePath(jarPath);
		JarClassLoader result = null;
		synchronized (JarClassLoader.loaderCache) {
			URL jarUrl = new File(jarPath).toURL();
			if (JarClassLoader.loaderCache.containsKey(key)) {
				result = (JarClassLoader) JarClassLoader.loaderCache.get(key);
			} else {
				result = JarClassLoader.createLoader(new URL[] { jarUrl }, Thread.currentThread().getContextClassLoader());
				JarClassLoader.loaderCache.put(key, result);
			}
			// This also runs on cache hits; the addURL override skips URLs the loader already has,
			// so repeated lookups add no duplicates.
			result.addURL(jarUrl);
		}
		return result;
	}

	@Override
	public void addURL(URL url) {
		if (!Arrays.asList(this.getURLs()).contains(url)) {
			super.addURL(url);
		}
	}

	public static JarClassLoader createLoader(final URL[] urls, final ClassLoader parent) {
		return (JarClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
			@Override
			public Object run() {
				return newLoader();
			}

			public JarClassLoader newLoader() {
				return new ClassPathLoader(urls, parent);
			}
		});
	}
}
