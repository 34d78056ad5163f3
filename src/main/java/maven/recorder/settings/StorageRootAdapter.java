/*
 * Adapter for the storage-root picker in the folder browser: row 0 is the primary storage
 * directory and each later row an external storage. Each row's name view is tagged with the full
 * path that onItemClick loads.
 */
package maven.recorder.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import maven.recorder.paid.R;

class StorageRootAdapter extends ArrayAdapter {
	private ArrayList items;
	
	final FolderSelectFragment owner;
	
	public StorageRootAdapter(FolderSelectFragment owner, Context context, int textViewResourceId, ArrayList objects) {
		super(context, textViewResourceId, objects);
		
		this.owner = owner;
		items = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// Inflates a new row on every call and does not reuse convertView.
		LayoutInflater inflater = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.folder_select_item_common, null);
			
		FolderItem item = (FolderItem)items.get(position);
			
		TextView folderName = (TextView)view.findViewById(R.id.folderListFolderName);
		TextView lastModified = (TextView)view.findViewById(R.id.folderListLastModified);
		
		// set tag for internal or external
		String tagValue;
		String txtValue;
		if(position == 0) {
			txtValue = item.folderName;
			tagValue = owner.rootPath;
		} else {
			txtValue = item.folderName;
			// Uses position - 1 because row 0 is rootPath. The item order must therefore match
			// buildRootAdapter, which adds rootPath first and then the suffixes in list order.
			tagValue = "/storage" + owner.storageSuffixes.get(position - 1);
			
		}
		
		folderName.setText(txtValue);
		folderName.setTag(tagValue);
		lastModified.setText(item.lastModified);
		
		return view;
	}
}
