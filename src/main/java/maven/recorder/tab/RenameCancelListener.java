/*
 * Closes the rename dialog when cancel is pressed and leaves the file unchanged.
 */
package maven.recorder.tab;

import android.content.DialogInterface;

class RenameCancelListener implements android.content.DialogInterface.OnClickListener{

  final List_RenameFilePopup popup;
  
  RenameCancelListener(List_RenameFilePopup popup)
  {
    this.popup = popup;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
