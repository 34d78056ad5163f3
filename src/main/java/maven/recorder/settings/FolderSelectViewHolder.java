/*
 * Groups one folder-select fragment with the title, summary and value text views of a row, all
 * passed in together through the constructor. Only the fragment reference is final.
 */
package maven.recorder.settings;

import android.widget.TextView;

class FolderSelectViewHolder {
	// Устанавливаем поля конструктора final FolderSelectFragment fragment
	final FolderSelectFragment fragment;
	TextView titleView, summaryView, valueView;

	public FolderSelectViewHolder(FolderSelectFragment fileDirectoryDialog,
			TextView titleView, TextView summaryView, TextView valueView) {
		this.fragment = fileDirectoryDialog;
		this.titleView = titleView;
		this.summaryView = summaryView;
		this.valueView = valueView;
	}
}
