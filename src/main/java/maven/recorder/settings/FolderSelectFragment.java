/*
 * Activity that lets the user browse external storage and pick the folder where recordings are
 * saved. onCreate reads the saved path and the list of mounted SD cards, wires the buttons, and
 * calls loadFolder. Every later step (row tap, up action, folder creation) goes back through
 * loadFolder. loadFolder lists subfolders into a FolderListAdapter, or swaps in a
 * StorageRootAdapter and disables confirming when updateNavigation flags a parent of the storage
 * directory. The path text doubles as the current-folder state: confirm stores it under
 * "save_path" and returns it to the caller as "confirmPath".
 */
package maven.recorder.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import maven.recorder.paid.R;

/**
 * Lets the user browse the storage and pick the folder recordings are saved to.
 */
public class FolderSelectFragment extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set by updateNavigation on API 16+ when a parent of the storage directory is loaded, and
	 * cleared only by onItemClick. It decides which adapter is used and how a tapped row's path is
	 * read.
	 */
	private boolean inStorageRoot;
	private boolean hasExternalStorage;
	String rootPath;
	/**
	 * Holds the last path segment of each detected mount, slash included. StorageRootAdapter
	 * rebuilds "/storage" + suffix from it by position.
	 */
	ArrayList storageSuffixes;
	private Resources resources;
	private SharedPreferences prefs;

	private ListView folderListView;
	TextView folderPathText;

	private Button cancelButton, confirmButton, createFolderButton;
	
	private MenuItem upMenuItem;
	private ListAdapter listAdapter;

	/**
	 * Counts only regular files directly inside the folder, not subfolders or nested content. A
	 * folder for which listFiles gives null counts as zero.
	 */
	private int countFiles(File file) {
		File[] fileList = file.listFiles();
		
		// split into two cases
		if(fileList != null){
			int numItem = 0;
			
			for(File tempFile : fileList) {
				if(tempFile.isFile()) numItem++;
			}
			
			return numItem;
		} else {
			// fileList is null
			return 0;
		}
	}
	
	/**
	 * Formats milliseconds since the epoch as a calendar day in the default time zone, e.g. 0
	 * gives 1970-01-01 in UTC.
	 */
	private String formatDate(long lastModified){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		Date date = new Date(lastModified);
		
		return dateFormat.format(date);
	}
	
	@SuppressWarnings("unchecked")
	void loadFolder(String path){
		// The listing runs synchronously on this thread between showing and dismissing the
		// progress dialog.
		ProgressDialog progress = ProgressDialog.show(this, "",
				getString(R.string.folderselect_loading_message), true);

		@SuppressWarnings("rawtypes")
		ArrayList datas = new ArrayList();

		File rootDir = new File(path);
		TextView textView = folderPathText;
		// In the storage-root state showMediaRootState overwrites this with a prompt.
		textView.setText(rootDir.getAbsolutePath());

		File[] fileArray = rootDir.listFiles();
		if (fileArray != null) {
			for (File file : fileArray) {
				// Only directories become rows; plain files are not listed.
				if (file.isDirectory()) {
					int fileNum = countFiles(file);
					datas.add(new FolderItem(this, file.getName(), formatDate(file.lastModified()), fileNum));
				}
			}
		}

		updateNavigation(path);

		// Read after updateNavigation, so a parent of the storage directory shows the root picker
		// instead of its own subfolders.
		if(inStorageRoot) {
			listAdapter = buildRootAdapter();
			showMediaRootState();
		} else {
			listAdapter = new FolderListAdapter(this, this,
					R.layout.folder_select_item_common, datas);
			
			enableButtons();
		}
		
		folderListView.setAdapter(listAdapter);

		progress.dismiss();
	}
     
	/**
	 * With wantUpButton false, the item gets the home icon and is disabled. upMenuItem is null
	 * until onPrepareOptionsMenu has run, and in that case the item is left unchanged.
	 */
	private void updateUpButton(boolean wantUpButton) {
		Drawable upIcon;

		if (!wantUpButton) {
			upIcon = resources.getDrawable(R.drawable.ic_home);
		} else {
			upIcon = resources.getDrawable(R.drawable.ic_up_bar);
		}

		if (upMenuItem != null) {
			upMenuItem.setEnabled(wantUpButton);
			upMenuItem.setIcon(upIcon);
		} 
	}
	
	private void updateNavigation(String currPath){
		// Below API 16, only the exact storage directory disables the up action, and the
		// storage-root state is never entered. From API 16 on, any parent of that directory does
		// both.
		if(Build.VERSION.SDK_INT < 16){ // below api level 16
			if (currPath.equals(rootPath)) { 
				updateUpButton(false);
			} else {
				updateUpButton(true);
			}
		} else { // in api level 16 or over
			if(isStorageRoot(currPath)) {
				updateUpButton(false);
				inStorageRoot = true;
			} else {
				updateUpButton(true);
			}
		}
	}
	
	// true if currPath is one of the parent folders of the external storage directory
	private boolean isStorageRoot(String currPath) {
		// Builds each proper prefix of rootPath except "/" and the full path. For
		// "/storage/emulated/0" the split gives ["", "storage", "emulated", "0"], so the list is
		// "/storage" and "/storage/emulated", and the storage directory itself does not count.
		String[] storageRootPaths = rootPath.split("/");
		ArrayList rootList = new ArrayList<String>();
		
		for(int i = 1; i < storageRootPaths.length - 1; i++) {
			String rootBuffer;
			
			if(i > 1) {
				rootBuffer = "";
				
				for(int j = 1; j < i + 1; j++) {
					rootBuffer += "/" + storageRootPaths[j];
				}
				
				rootList.add(rootBuffer);
			} else {
				rootList.add("/" + storageRootPaths[i]);
			}
		}
		
		return rootList.contains(currPath);
	}
	
	// search mounted external memory path (for SD card)
	public static HashSet getMountedStorages(){
		// Runs the mount command and collects its combined output. On any exception the trace is
		// printed and whatever was read is still parsed, which can give an empty set.
		HashSet mounts = new HashSet();
		String mountOut = "";
		
		try{
			Process process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
			InputStream in = process.getInputStream();
			byte[] buf = new byte[1024];
			int readCount;
			
			while((readCount = in.read(buf)) != -1){
				mountOut += new String(buf, 0, readCount);
			}
			
			in.close();
			// Waited for only after its output is read, so a full pipe cannot block it.
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String[] mountLines = mountOut.split("\n"); // split token is newline character
		
		for(String line : mountLines){
			// Lines mentioning asec are skipped whatever their filesystem.
			if(line.toLowerCase(Locale.US).contains("asec")){
				continue;
			}
			
			// Keeps lines that, ignoring case, contain vold, one of the listed filesystem types
			// and rw, in that order along the line.
			if(line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")){
				
				// seperated tokens
				String[] lineElements = line.split(" ");
				
				// Every space-separated token that starts with a slash and lacks vold is added, so
				// any absolute path on a matching line goes in; the set drops duplicates.
				for(String eachElement : lineElements){
					if(eachElement.startsWith("/") && !eachElement.toLowerCase(Locale.US).contains("vold")){
						mounts.add(eachElement);
					}
				}
				
			}
			
		} // end for the lines (mount)
		
		return mounts;
	}
	
	private void enableButtons(){
		confirmButton.setEnabled(true);
		createFolderButton.setEnabled(true);
	}
	
	// set only user can select storage root path state
	private void showMediaRootState(){
		folderPathText.setText(R.string.folderselect_select_media);
		
		confirmButton.setEnabled(false);
		createFolderButton.setEnabled(false);
	}
	
	/**
	 * builds mounted storage list adapter
	 * @return built list adapter
	 */
	@SuppressWarnings("unchecked")
	private StorageRootAdapter buildRootAdapter(){
		// Row 0 is always rootPath. After it comes one row per storage suffix, but only when
		// external storage was detected; each row carries its last-modified date and a zero file
		// count.
		File rootItem = new File(rootPath);
		ArrayList adapterArray = new ArrayList<>();
		
		// add default root
		adapterArray.add(new FolderItem(this, rootItem.getAbsolutePath(), formatDate(rootItem.lastModified()), 0));
		
		if(hasExternalStorage) {
			for(int i = 0; i < storageSuffixes.size(); i++) {
				String temp = "/storage" + storageSuffixes.get(i);
				File storageItem = new File(temp);
				
				adapterArray.add(new FolderItem(this, storageItem.getAbsolutePath(), formatDate(storageItem.lastModified()), 0));
			}
		}
		
		return new StorageRootAdapter(this, this, R.layout.folder_select_item_common, adapterArray);
	}
	
	private void bindViews(){
		folderPathText = (TextView)findViewById(R.id.folderSelectFolderPath);
		folderListView = (ListView)findViewById(R.id.folderSelectListView);
		confirmButton = (Button)findViewById(R.id.folderSelectConfirm);
		cancelButton = (Button)findViewById(R.id.folderSelectCancel);
		createFolderButton = (Button)findViewById(R.id.folderSelectCreateFolder);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.folderSelectCreateFolder:
			// The dialog reloads this activity's list through its owner field.
			new FolderCreateDialog(this).show(getFragmentManager(), "tag");
			break;
		case R.id.folderSelectConfirm:
			// The path text is taken as the chosen folder, so the stored value is whatever
			// loadFolder or onItemClick last wrote there.
			String dirName = folderPathText.getText().toString();
			
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("save_path", dirName);
			editor.commit();
			
			Intent returnIntent = new Intent();
			returnIntent.putExtra("confirmPath", dirName);
			setResult(Activity.RESULT_OK,returnIntent);        
			finish();
			
			break;
		case R.id.folderSelectCancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.folderselect_save_path_title);
		actionBar.setIcon(R.drawable.ic_folder_top);
		
		setContentView(R.layout.fragment_folderselect);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		resources = getResources();
		rootPath = Environment.getExternalStorageDirectory().toString();
		String defaultSavePath = rootPath + "/" + "MavenRecorder";
		String savePath = prefs.getString("save_path", defaultSavePath);
		storageSuffixes = new ArrayList<String>();
		
		// for configurating storage root list
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			// Mounts are scanned only while primary storage is mounted, and hasExternalStorage
			// turns true only if one is found. E.g. "/mnt/extSd" gives the suffix "/extSd".
			Iterator iterator = getMountedStorages().iterator();
			
			while(iterator.hasNext()) {
				hasExternalStorage = true;
				
				String temp = (String)iterator.next();
				String lastSuffix = temp.substring(temp.lastIndexOf("/"));
				storageSuffixes.add(lastSuffix);
			}
			
		}
		
		// Views must be bound before loadFolder, which writes the path text, the list adapter and
		// the button states.
		bindViews();
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		createFolderButton.setOnClickListener(this);
		loadFolder(savePath);
		
		// set listener
		folderListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.folder_select_actionbar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String folderName;
		
		// In the storage-root state a row's tag holds its full root path, set by
		// StorageRootAdapter. Otherwise the tapped folder name is appended to the current path
		// text.
		if(inStorageRoot) {
			folderName = view.findViewById(R.id.folderListFolderName).getTag().toString();
			inStorageRoot = false;
		} else {
			TextView textView = (TextView)view.findViewById(R.id.folderListFolderName);
			String str = textView.getText().toString();
			String temp = folderPathText.getText().toString(); 
			folderName = temp + "/" + str;
		}
		
		folderPathText.setText(folderName); // set cursor path		
		loadFolder(folderName);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.up_level:
			// Strips the last segment and its slash. For "/a/b/c" the last token is "c", cutIndex
			// is 5, and the result is "/a/b".
			String currPath = folderPathText.getText().toString();
			String[] tokens = currPath.split("/");
			String postPath = tokens[tokens.length-1];
			int cutIndex = currPath.lastIndexOf(postPath);
			String prevPath = currPath.substring(0, cutIndex - 1);
			loadFolder(prevPath);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Takes the menu's first item as the up action and keeps it for updateUpButton.
		upMenuItem = menu.getItem(0);
		
		return super.onPrepareOptionsMenu(menu);
	}

}
