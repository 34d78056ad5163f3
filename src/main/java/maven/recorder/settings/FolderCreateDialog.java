/*
 * Dialog fragment that asks for a new folder name inside the folder browser activity.
 * onCreateDialog builds an alert dialog and attaches the confirm and cancel listeners to its
 * buttons. The confirm listener reads folderNameInput and the owner's path text, then calls
 * createFolder. createFolder makes the directory, reloads the owner's list and reports the outcome
 * with toasts.
 */
package maven.recorder.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import maven.recorder.paid.R;

public class FolderCreateDialog extends DialogFragment {
	 EditText folderNameInput;
     FolderSelectFragment owner;

	/**
	 * For the framework, which rebuilds the dialog when its activity is recreated; onCreateDialog
	 * then takes the new activity as owner.
	 */
	public FolderCreateDialog() {
	}

	FolderCreateDialog(FolderSelectFragment owner) {
		  this.owner = owner;
	  }
	
	void showMessage(String message){
		Toast.makeText(owner, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Only a folder that does not exist yet is made, with a single mkdir, so missing parent
	 * folders are not created. On success the owner's list is reloaded from currentPath before the
	 * dialog closes, so the new folder shows up at once.
	 */
	void createFolder(String currentPath, File file){
		if(!file.exists()){
			if(file.mkdir()) {
				owner.loadFolder(currentPath); // reload list view
				this.dismiss();
				showMessage(getString(R.string.folderselect_folder_create_success));
				
			} else {
				showMessage(getString(R.string.folderselect_folder_not_created));
			}
		} else { // folder duplicated 
			showMessage(getString(R.string.folderselect_folder_same_name));
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    // Replaces any owner passed to the constructor with the hosting activity. The activity
	    // must be a FolderSelectFragment or the cast throws.
	    owner = (FolderSelectFragment) getActivity();
	    AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
	    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    folderNameInput = (EditText)inflater.inflate(R.layout.list_rename_edittext, null);
	    
	    folderNameInput.requestFocus();
	    
	    mBuilder.setTitle(R.string.folderselect_folder_name_input_title);
	    mBuilder.setView(folderNameInput);
	    mBuilder.setPositiveButton(R.string.folderselect_foldername_confirm, new CreateFolderConfirmListener(this));
	    mBuilder.setNegativeButton(R.string.folderselect_foldername_cancel, new CreateFolderCancelListener(this));
	    
	    
	    return mBuilder.create();
	}
}
