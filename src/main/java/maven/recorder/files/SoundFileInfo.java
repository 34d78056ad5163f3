/*
 * package maven.recorder.files; holds what is known about one audio file. The name is split at its
 * last dot into base and extension, and joined with the folder into a full path. Descriptive
 * strings such as type, bitrate and duration are filled in later through setters. The constructor
 * decides validity once: a name with no dot leaves the object invalid, and then every setter
 * refuses the value and returns false. getTags packs the fields into a fixed array by position.
 */
package maven.recorder.files;

public class SoundFileInfo {
	
	private final String structureName = "SoundFileStructure";

	// 是否有效, 默认为无效
	private boolean valid = false;

	// 标签数量
	private final int tagCount = 11;

	private String recordIndex;
	private String type;
	private String channels;
	private String bitrate;
	private String fileSize;
	private String duration;
	private String sampleRate;
	private String modifiedDate;
	
	private String baseName;// 基本文件名称，这是去掉了文件后缀的
	private String suffix;// 文件的后缀名称
	private String fileName;// 文件名称
	private String fullPath;// 文件的全路径
	private String folder;// 文件所在的目录
	
	public SoundFileInfo(String argFileName, String argFolder) {
		int index = -1;
		
		// The split is at the last dot, so "take.1.wav" gives base "take.1" and suffix "wav", and
		// "x." gives an empty suffix.
		index = argFileName.lastIndexOf(".");
		
		if(index != -1){
			this.baseName = argFileName.substring(0, index);
			
			this.suffix = argFileName.substring( index + 1, argFileName.length() );
			
			this.fileName = argFileName;
			this.folder = argFolder;
			this.fullPath = argFolder + "/" + argFileName;
			this.valid = true;			
		} 
		else {
			// With no dot, the name, folder and path fields stay null, so their getters return
			// null.
			this.valid = false;
		}
	}

	public boolean setRecordIndex(String value) {
		if (valid) {
			recordIndex = value;
			return true;
		} else
			return false;
	}

	/**
	 * Callers read tags by position, so this order is the contract; any field never set appears as
	 * a null entry.
	 */
	public String[] getTags() {		
		final String[] tags = new String[tagCount];

		tags[0] = recordIndex;
		tags[1] = type;
		tags[2] = baseName;
		tags[3] = fullPath;
		tags[4] = channels;
		tags[5] = bitrate;
		tags[6] = suffix;
		tags[7] = fileSize;
		tags[8] = duration;
		tags[9] = sampleRate;
		tags[10] = modifiedDate;
		
		return tags;
	}

	public String getBaseName(){
		return this.baseName;		
	}
	
	public boolean setType(String value) {
		if (valid) {
			type = value;
			return true;
		} else
			return false;
	}

	public String getExtension(){
		return this.suffix;
	}
	
	public boolean setChannels(String value) {
		if (valid) {
			channels = value;
			return true;
		} else
			return false;
	}

	public String getFileName(){
		return this.fileName;
	}
	
	public boolean setBitrate(String value) {
		if (valid) {
			bitrate = value;
			return true;
		} else
			return false;
	}
	
	public String getFolder(){
		return this.folder;
	}

	/**
	 * Changes only the suffix; baseName, fileName and fullPath keep the values derived in the
	 * constructor.
	 */
	public boolean setExtension(String extension) {
		if (valid) {
			this.suffix = extension;
			return true;
		} else
			return false;
	}

	public String getFullPath(){
		return this.fullPath;
	}
	
	public boolean setFileSize(String value) {
		if (valid) {
			fileSize = value;
			return true;
		} else
			return false;
	}

	public String getType() {
		return type;
	}

	public boolean setDuration(String value) {
		if (valid) {
			duration = value;
			return true;
		} else
			return false;
	}

	public String getChannels() {
		return channels;
	}

	public boolean setSampleRate(String value) {
		if (valid) {
			sampleRate = value;
			return true;
		} else
			return false;
	}

	public String getBitrate() {
		return bitrate;
	}

	public boolean setModifiedDate(String value) {
		if (valid) {
			modifiedDate = value;
			return true;
		} else
			return false;
	}
	
	public String getSuffix() {
		return suffix;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getDuration() {
		return duration;
	}

	public String getSampleRate() {
		return sampleRate;
	}	
	
	public String getModifiedDate() {
		return modifiedDate;
	}
}
