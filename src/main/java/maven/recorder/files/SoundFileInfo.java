package maven.recorder.files;

/**
 * Valid only when the name contains a dot. Otherwise every field stays null and all setters return
 * false.
 */
public class SoundFileInfo {
	
	private final String structureName = "SoundFileStructure";

	// 是否有效, 默认为无效
	private boolean valid = false;

	// 标签数量
	private final int tagCount = 11;

	private String tag1;
	private String tag2;
	private String tag3;
	private String tag4;
	private String tag5;
	private String tag6;
	private String tag7;
	private String tag8;
	
	private String baseName;// 基本文件名称，这是去掉了文件后缀的
	private String Suffix;// 文件的后缀名称
	private String fileName;// 文件名称
	private String fullPath;// 文件的全路径
	private String folder;// 文件所在的目录
	
	public SoundFileInfo(String argFileName, String argFolder) {
		int index = -1;
		
		// Splits at the last dot: "a.b.wav" gives base "a.b" and suffix "wav". "a." gives an empty
		// suffix but is still valid.
		index = argFileName.lastIndexOf(".");
		
		if(index != -1){
			this.baseName = argFileName.substring(0, index);
			
			this.Suffix = argFileName.substring( index + 1, argFileName.length() );
			
			this.fileName = argFileName;
			this.folder = argFolder;
			// Lookups compare this exact string, so folders "/sd" and "/sd/" produce different
			// full paths.
			this.fullPath = argFolder + "/" + argFileName;
			this.valid = true;			
		} 
		else {
			this.valid = false;
		}
	}

	public boolean setTag1(String tag) {
		if (valid) {
			tag1 = tag;
			return true;
		} else
			return false;
	}

	/**
	 * Returns a new 11-slot array on each call. File fields sit among the tags: slot 2 is the base
	 * name, 3 the full path and 6 the suffix. Unset tags are null.
	 */
	public String[] getTags() {		
		final String[] tags = new String[tagCount];

		tags[0] = tag1;
		tags[1] = tag2;
		tags[2] = baseName;
		tags[3] = fullPath;
		tags[4] = tag3;
		tags[5] = tag4;
		tags[6] = Suffix;
		tags[7] = tag5;
		tags[8] = tag6;
		tags[9] = tag7;
		tags[10] = tag8;
		
		return tags;
	}

	public String getBaseName(){
		return this.baseName;		
	}
	
	public boolean setTag2(String tag) {
		if (valid) {
			tag2 = tag;
			return true;
		} else
			return false;
	}

	public String getExtension(){
		return this.Suffix;
	}
	
	public boolean setTag3(String tag) {
		if (valid) {
			tag3 = tag;
			return true;
		} else
			return false;
	}

	public String getFileName(){
		return this.fileName;
	}
	
	public boolean setTag4(String tag) {
		if (valid) {
			tag4 = tag;
			return true;
		} else
			return false;
	}
	
	public String getFolder(){
		return this.folder;
	}

	/**
	 * Changes only the suffix. fileName, baseName and fullPath keep the old extension.
	 */
	public boolean setExtension(String tag) {
		if (valid) {
			this.Suffix = tag;
			return true;
		} else
			return false;
	}

	public String getFullPath(){
		return this.fullPath;
	}
	
	public boolean setTag5(String tag) {
		if (valid) {
			tag5 = tag;
			return true;
		} else
			return false;
	}

	public String getTag2() {
		return tag2;
	}

	public boolean setTag6(String tag) {
		if (valid) {
			tag6 = tag;
			return true;
		} else
			return false;
	}

	public String getTag3() {
		return tag3;
	}

	public boolean setTag7(String tag) {
		if (valid) {
			tag7 = tag;
			return true;
		} else
			return false;
	}

	public String getTag4() {
		return tag4;
	}

	public boolean setTag8(String tag) {
		if (valid) {
			tag8 = tag;
			return true;
		} else
			return false;
	}
	
	public String getSuffix() {
		return Suffix;
	}

	public String getTag5() {
		return tag5;
	}

	public String getTag6() {
		return tag6;
	}

	public String getTag7() {
		return tag7;
	}	
	
	public String getTag8() {
		return tag8;
	}
}
