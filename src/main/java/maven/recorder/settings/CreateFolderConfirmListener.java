/*
 * Confirm handler for the folder-creation dialog: it checks the typed name, builds the new path
 * under the folder shown in the browser's path text, and hands that path to the dialog to create,
 * or shows an error toast for a rejected name.
 */
package maven.recorder.settings;

import android.content.DialogInterface;

import java.io.File;

import maven.recorder.paid.R;
import maven.recorder.util.FileNameValidator;

class CreateFolderConfirmListener implements DialogInterface.OnClickListener {
	final FolderCreateDialog dialog;

	CreateFolderConfirmListener(FolderCreateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String typedFoldername = this.dialog.folderNameInput.getText().toString();

		if(FileNameValidator.isValidName(typedFoldername)){
			String currentPath = this.dialog.owner.folderPathText.getText().toString();
			// Joined with a plain slash, e.g. "/sdcard" and "Notes" give "/sdcard/Notes".
			String newFolderPath = currentPath + "/" + typedFoldername;
			File createFolder = new File(newFolderPath);

			this.dialog.createFolder(currentPath, createFolder);

		} else { // invalid folder name
			this.dialog.showMessage(this.dialog.getString(R.string.folderselect_wrong_folder_name));
		}
	}
}
