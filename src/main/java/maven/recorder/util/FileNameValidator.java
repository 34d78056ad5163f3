package maven.recorder.util;

/**
 * Rejects empty names, names starting with a space and names containing * | : " < > ?
 **/
public class FileNameValidator {
	/**
	 * Null and empty names fail. Only the first character is checked for a space, so trailing or
	 * inner spaces pass.
	 */
	public static boolean isValidName(String fileName){
		return fileName != null && fileName.length() !=0 && !Character.valueOf(' ').equals(fileName.charAt(0))
				&& fileName.indexOf("*") == -1 
				&& fileName.indexOf("|") == -1
				&& fileName.indexOf(":") == -1
				&& fileName.indexOf("\"") == -1
				&& fileName.indexOf("<") == -1
				&& fileName.indexOf(">") == -1
				&& fileName.indexOf("?") == -1;
	}
	
}
