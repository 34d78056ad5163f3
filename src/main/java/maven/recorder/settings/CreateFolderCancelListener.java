/*
 * Cancel handler for the folder-creation dialog: it closes the dialog and creates nothing on disk.
 */
package maven.recorder.settings;

import android.content.DialogInterface;

class CreateFolderCancelListener implements DialogInterface.OnClickListener{
	final FolderCreateDialog dialog;
	
	CreateFolderCancelListener(FolderCreateDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The parameter shadows the field, so this dismisses the framework's dialog interface, not
		// the stored fragment.
		dialog.dismiss();
	}
}
