/*
 * Row model for one folder in the browser lists: it holds the display name and a formatted date,
 * and keeps the file count as text that only toString shows.
 */
package maven.recorder.settings;

class FolderItem {
    String folderName;
    String lastModified;
    private String fileCount;
    
    final FolderSelectFragment owner;
    
	public FolderItem(FolderSelectFragment owner, String folderName, String lastModified, int fileCount) {
		super();
		this.owner = owner;
		this.folderName = folderName;
		this.lastModified = lastModified;
		this.fileCount = String.valueOf(fileCount);
	}

	@Override
	public String toString() {
		return "DataModel [folderName=" + folderName + ", lastModified=" + lastModified + ", fileNum=" + fileCount + "]";
	}
}
