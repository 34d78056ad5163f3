/*
 * Run on the UI thread by RenameThread; shows an indeterminate ProgressDialog with an empty title
 * and the rename-progress message, keeping it in the fragment's progressDialog.
 */
package maven.recorder.tab;

import android.app.ProgressDialog;

import maven.recorder.paid.R;

class ShowRenameDialogRunnable implements Runnable {
    final RenameThread thread;

    ShowRenameDialogRunnable(RenameThread renameThread) {
        this.thread = renameThread;
    }

    @Override
    public void run() {
        this.thread.fragment.progressDialog = ProgressDialog.show(this.thread.fragment.activity, "", this.thread.fragment.getActivity().getString(R.string.list_file_menu_dialog_file_rename_process), true);
    }
}
