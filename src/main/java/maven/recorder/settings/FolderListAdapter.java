/*
 * Adapter that draws folder rows for the browser list from FolderItem entries, reusing recycled
 * row views through a view holder kept in each row's tag.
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

class FolderListAdapter extends ArrayAdapter {
	private ArrayList items;
	
	final FolderSelectFragment owner;
	
	public FolderListAdapter(FolderSelectFragment owner, Context context, int textViewResourceId,
			ArrayList objects) {
		super(context, textViewResourceId, objects);
		
		this.owner = owner;
		items = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row is inflated and given a holder. A recycled convertView already carries
		// one in its tag, so the lookup below works in both cases.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) owner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.folder_select_item_common, null);
			
			TextView folderIcon = (TextView)convertView.findViewById(R.id.folderListIcon);
			TextView folderName = (TextView)convertView.findViewById(R.id.folderListFolderName);
			TextView lastModified = (TextView)convertView.findViewById(R.id.folderListLastModified);
			
			FolderSelectViewHolder viewHolder = new FolderSelectViewHolder(owner, folderIcon, folderName, lastModified);
			convertView.setTag(viewHolder);
		}
		
		FolderSelectViewHolder viewHolder = (FolderSelectViewHolder)convertView.getTag();
		
		FolderItem mm = (FolderItem) items.get(position);
		// Only the name and the date are written to the row; the item's file count is not shown.
		viewHolder.summaryView.setText(mm.folderName);
		viewHolder.valueView.setText(mm.lastModified);
		
		return convertView;
	}
}
