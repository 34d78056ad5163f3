/*
 * Carries out the option picked in the item dialog on the recording at the dialog's position,
 * looked up in the fragment's item map. Rename opens a rename popup. Delete and share add the
 * position to the selection and act on it. Info starts an activity with the file path and
 * duration.
 */
package maven.recorder.tab;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;

class ItemOptionsListener implements DialogInterface.OnClickListener{

  final ItemOptionsDialog dialog;
  
  ItemOptionsListener(ItemOptionsDialog dialog)
  {
    this.dialog = dialog;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    RecordingItem item = this.dialog.tab.itemMap.get(this.dialog.position);
    String path = item.path;
  	long duration = item.duration;
    
    switch(which){
    case 0://重命名
      FragmentManager fm = this.dialog.getFragmentManager();
      
      new List_RenameFilePopup(path,this.dialog.tab).show(fm, "List_RenameFilePopup.start"); 
      
      break;
    case 1://删除
      // Adding the position first lets delete reuse the multi-select path; hasSelection then
      // decides whether the confirm runs.
      this.dialog.tab.selectedItems.add(this.dialog.position);
      if(this.dialog.tab.hasSelection())
    	  this.dialog.tab.showDeleteConfirm();
      
      break;
    case 2://发送
    	this.dialog.tab.selectedItems.add(this.dialog.position);
      if(this.dialog.tab.hasSelection())
    	  this.dialog.tab.shareSelected();
      
      break;
    case 3:// file info
      Intent info = new Intent(this.dialog.tab.activity, List_ContentInfoPopup.class);
      info.putExtra("filePath", path);
      info.putExtra("duration", duration);
      this.dialog.tab.startActivity(info);
      break;
     
    default:
      break;
    }
  }
}
