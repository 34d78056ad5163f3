/*
 * Answers whether a file extension, compared without regard to case, names a supported audio type;
 * null yields false.
 */
package maven.recorder.files;

public class AudioFormats {
	private static final String[] supportedExtensions = {"wav", "mp3"};
	
	public static boolean isSupported(String extension){
		if(extension != null){
			String ext = extension.toLowerCase();
			
			for(String comp : supportedExtensions){
				if(ext.equals(comp)){
					return true;
				}
			}
		}
		
		return false;
	}
}
