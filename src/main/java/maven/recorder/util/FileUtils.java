package maven.recorder.util;

import java.io.File;

public class FileUtils {
	/**
	 * True when dirPath/name.extension exists, named as the recorder names its files.
	 */
	public static boolean fileExists(String dirPath, String name, String extension) {
		return new File(dirPath, name + "." + extension).exists();
	}
}
