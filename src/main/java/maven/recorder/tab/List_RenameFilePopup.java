package maven.recorder.tab;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import maven.recorder.paid.R;

public class List_RenameFilePopup extends DialogFragment {

	String originalPath;
	String extension;
	String baseName;
	EditText nameInput;
	Fragment targetFragment;
	String parentPath;

	/**
	 * For the framework, which rebuilds the dialog when its activity is recreated; see onCreate.
	 */
	public List_RenameFilePopup() {
	}

	public List_RenameFilePopup(String originalPath, Fragment fragment) {
		this.originalPath = originalPath;
		this.targetFragment = fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilt by the framework: the recreated activity opens on the record tab, so the list
		// that would take the new name is gone and the dialog closes.
		if (targetFragment == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogView = inflater.inflate(R.layout.list_rename_edittext,
				null);
		// The layout's root view itself must be an EditText, because it is cast directly.
		nameInput = (EditText) dialogView;

		extension = originalPath.substring(originalPath.lastIndexOf(".") + 1);
	
		// Example: "/a/b/rec.wav" gives extension "wav", base name "rec" and parent folder
		// "/a/b/"; the path must contain a dot.
		baseName = originalPath.substring(0, originalPath.lastIndexOf("."));
		baseName = baseName.substring(baseName.lastIndexOf("/") + 1);
		// Папка файла: всё до последнего "/"
		parentPath = originalPath.substring(0,
				originalPath.lastIndexOf("/") + 1);
		// 設定初始值
		nameInput.setText(baseName);
		// 設定游標位置：至最後
		nameInput.setSelection(baseName.length());

		builder.setTitle(R.string.list_rename_title);
		// The EditText itself, not a wrapper, becomes the dialog body.
		builder.setView(nameInput);
		builder.setPositiveButton(R.string.list_rename_confirm,
				new RenameConfirmListener(this));
		builder.setNegativeButton(R.string.list_rename_cancel,
				new RenameCancelListener(this));
		return builder.create();
	}
}
