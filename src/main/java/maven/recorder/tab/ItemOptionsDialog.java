package maven.recorder.tab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import maven.recorder.paid.R;

public class ItemOptionsDialog extends DialogFragment implements
		DialogInterface.OnClickListener, View.OnClickListener {

	SoundListFragment tab;
	int position;

	/**
	 * For the framework, which rebuilds the dialog when its activity is recreated; see onCreate.
	 */
	public ItemOptionsDialog() {
	}

	/**
	 * position is the key into tab.itemMap, which bindView fills.
	 */
	public ItemOptionsDialog(final SoundListFragment tab,int position) {
		super();
		this.tab = tab;
		this.position = position;
	}

	/**
	 * The negative button only closes the dialog.
	 */
	public void onClick(DialogInterface dialog, int arg1) {
		dismiss();
	}

	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NORMAL, 0);
		// Rebuilt by the framework: the recreated activity opens on the record tab, so there is no
		// list row behind the dialog and it closes.
		if (tab == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	  AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		// Assumes the row at this position has been bound, so itemMap holds it.
		String path = tab.itemMap.get(this.position).path;
		
		// Title is the file name without folder or extension, e.g. /a/rec.amr gives rec. The path
		// needs a dot after its last slash.
		builder.setTitle(
				path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")));

		builder.setNegativeButton(getString(R.string.list_popup_cancel), this);

		// Order matters: ItemOptionsListener maps indices 0, 1, 2 and 3 to rename, delete, share and
		// file info.
		final String[] items = { 
				tab.activity.getString(R.string.list_popup_rename), 
				tab.activity.getString(R.string.list_delete),
				tab.activity.getString(R.string.list_share),
				tab.activity.getString(R.string.menu_info) };

		ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, items);

		builder.setAdapter(adapter, new ItemOptionsListener(this));

		return builder.create();
	}

}
