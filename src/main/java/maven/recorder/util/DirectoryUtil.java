/*
 * Creates the directory and any missing parents unless it already exists as one.
 */
package maven.recorder.util;

import java.io.File;

public class DirectoryUtil {
	public static void ensureDirectory(String dirPath) {
		File directory = new File(dirPath);
		if (!directory.isDirectory()) {
			directory.mkdirs();
		}
	}
}
