/*
 * Puts a jar on the system class loader's search path at run time by calling URLClassLoader's
 * protected addURL through reflection, so classes in the jar can be loaded afterwards.
 */
package huss.john.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Adds jars to the class path of the running program.
 */
public class ClassPathHacker {

	/**
	 * Appends the jar to the system class loader's class path.
	 * @throws IOException when the running Java does not allow it.
	 */
	public static void addFile(File file) throws IOException {
		ClassLoader loader = ClassLoader.getSystemClassLoader();
		// From Java 9 on, the system loader is no URLClassLoader, so this check fails there.
		if (!(loader instanceof URLClassLoader))
			throw new IOException("Could not add " + file + " to the class path: "
					+ "this Java's class loader cannot be extended");
		try {
			Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
			// addURL is protected, so invoke would throw IllegalAccessException without this.
			addURL.setAccessible(true);
			addURL.invoke(loader, file.toURI().toURL());
		} catch (Exception e) {
			throw new IOException("Could not add " + file + " to the class path: " + e, e);
		}
	}
}
