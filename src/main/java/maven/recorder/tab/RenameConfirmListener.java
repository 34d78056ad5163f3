/*
 * Handles the rename confirm button. It builds a path from the popup's parent folder, the typed
 * name and the old extension. If nothing exists there, it passes the old and new names to the
 * target fragment as a result and closes the popup.
 */
package maven.recorder.tab;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.io.File;

import maven.recorder.paid.R;

class RenameConfirmListener implements android.content.DialogInterface.OnClickListener{

  final List_RenameFilePopup popup;
  
  RenameConfirmListener(List_RenameFilePopup popup)
  {
    this.popup = popup;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    String newName = popup.nameInput.getText().toString();
    if (newName != null && newName.length() > 0)
    {
      // parentPath is joined as is, so it must end with a separator; "/sdcard/rec/" with "a" and
      // "amr" gives "/sdcard/rec/a.amr".
      String newPath = popup.parentPath+newName+"."+popup.extension;
      
      // A file already at the new path shows a toast and nothing is renamed.
      if(new File(newPath).exists())
      {
        Toast.makeText(popup.getActivity(), popup.getResources().getString(R.string.Rename_exist_same_name), Toast.LENGTH_SHORT).show();
      }
      else
      {
          Intent intent = new Intent();
          intent.putExtra("newPath", newPath);
          intent.putExtra("newTitle", newName);
          intent.putExtra("isRename", true);
          intent.putExtra("oldPath", popup.originalPath);
          intent.putExtra("oldTitle", popup.baseName);
          intent.putExtra("oldFormat", popup.extension);
          popup.targetFragment.onActivityResult(0, 2, intent);
          popup.dismiss();            
      }

    
      
    }
  }
}
