/*
 * Keeps an in-memory list of audio files found in a folder, built by scanning that folder when the
 * object is made. Later calls to scanFolder can add files from the same folder or another one.
 * Entries are keyed by folder and name, so a rescan only appends files not yet listed and never
 * drops entries whose files are gone. Lookups go by list position or by full path, and removal
 * takes an entry out of the list only.
 */
package maven.recorder.files;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class SoundFileList {

	private ArrayList files;

	private final boolean recursive = false;

	// 记录传入的Context
	private Context context;

	private String folderPath;
	

	public SoundFileList(Context argContext, String argPath) {
		this.context = argContext;
		this.folderPath = argPath;
		files = new ArrayList();
		loadFolder();
	}

	private void loadFolder() {
		scanFolder(folderPath);
	}
	
	public int getCount(){
		int count = -1;
		if(files != null){
			count = files.size();
		}
		return count;
	}

	public void scanFolder(String path) {
		File sdPath = new File(path);
		boolean fileFound = false;

		if (sdPath == null)
			return;
		
		// list() returns null when the path is not a readable directory, and the scan then ends
		// with nothing added.
		String[] fileNames = sdPath.list();
		if (fileNames == null)
			return;
		
		for (String name : fileNames) {
			File tempFile = new File(sdPath, name);

			// Subfolders are skipped and not descended into, so only files directly inside path
			// are listed.
			if (tempFile.isDirectory()) {
				continue;
			}

			fileFound = false;

			// This linear check against every existing entry keeps the list free of duplicates
			// when the same folder is scanned again.
			Iterator sor = files.iterator();

			while (sor.hasNext()) {
				SoundFileInfo info = (SoundFileInfo) sor.next();

				String cpName = info.getFileName();
				String cpFolder = info.getFolder();

				if (path.equals(cpFolder)) {
					if (name.equals(cpName)) {
						// 在路径一样并且文件名也一样的情况下
						fileFound = true;
						break;
					}
				}
			}

			if (fileFound == false) {
				SoundFileInfo info = new SoundFileInfo(name, path);		
				// A name without a dot has a null extension and is rejected here, like any
				// unsupported type.
				if( AudioFormats.isSupported( info.getExtension() ) ){
					files.add(info);
				}
			}
		}
	}
	
	public String[] getFileTags(int index){
		String[] result = null;
		SoundFileInfo info = null;
		
		if(files == null){
			return null;
		}
		else if(files.size() == 0){
			return null;
		}
		
		// An index outside 0..size-1 makes ArrayList.get throw IndexOutOfBoundsException rather
		// than return null.
		info = (SoundFileInfo) files.get(index);
		
		if(info != null) {
			result = info.getTags();
		}
		
		return result;
	}

	public SoundFileInfo getFile(int index) {
		if(files == null){
			return null;
		}
		else if(files.size() == 0){
			return null;
		}
		
		return (SoundFileInfo) files.get(index);
	}

	public SoundFileInfo findFile(String path) {
		SoundFileInfo temp = null;
		int pos = -1;
		
		if(files == null)
			return null;
		
		int count = files.size();
		
		// Returns the first entry whose full path equals the argument exactly, or null.
		for(int index = 0; index < count; index++){
			temp = (SoundFileInfo) files.get(index);
			String fullPath = temp.getFullPath();
			if( fullPath.equals( path ) ){
				pos = index;
				break;
			}
		}
		
		if(pos != -1){
			temp = (SoundFileInfo) files.get(pos);
		}
		else{
			temp = null;
		}
		
		return temp;
	}

	public boolean removeFile(String filePath) {
		boolean isOK = false;
		int count = files.size();
		
		for (int index = 0; index < count; index++) {
			SoundFileInfo temp = (SoundFileInfo) files.get(index);
			if (temp.getFullPath().equals(filePath)) {
				files.remove(index);
				isOK = true;
				// Only the first match is removed, and stopping here keeps the loop from reading
				// past the list, which has shrunk by one.
				break;
			}
		}

		return isOK;
	}
}
