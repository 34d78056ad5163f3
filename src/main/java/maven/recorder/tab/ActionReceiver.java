/*
 * Refreshes the sound list fragment it is given when broadcast actions arrive. A save path change
 * or boot completion swaps in a newly queried cursor. A finished recording or media scan redraws
 * the list. A finished delete of the file the fragment waits on closes the progress dialog. A
 * service start hooks up the player once.
 */
package maven.recorder.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import maven.recorder.paid.RecorderMainActivity;

class ActionReceiver extends BroadcastReceiver
{
  final SoundListFragment tab;
  
  ActionReceiver(final SoundListFragment tab)
  {
    this.tab = tab;
  }

  @Override
  public void onReceive(Context arg0, Intent arg1)
  {
    String action = arg1.getAction();

    if ("maven.recorder.setting_SAVE_PATH_CHANGE".equals(action))
    {
      // A save path change replaces the cursor with a new query instead of redrawing the old rows.
      tab.adapter.changeCursor(tab.querySounds());
      tab.syncRecordInfo();
    } else if ("maven.recorder.service.RECORD_FINISHED".equals(action))
    {
      tab.adapter.notifyDataSetChanged();
      tab.syncRecordInfo();
    } else if ("android.intent.action.MEDIA_SCANNER_FINISHED".equals(action))
    {
      tab.adapter.notifyDataSetChanged();
    } else if (action.equals("maven.recorder.service.DELETE_COMPLTE"))
    {
      String path = arg1.getExtras().getString("delete_path");
      // Only the delete of the fragment's last file path ends the wait; deletes of other files are
      // ignored here.
      if (path.equals(tab.lastFilePath))
      {
        tab.adapter.notifyDataSetChanged();
        tab.progressDialog.dismiss();
      }
    } 
    else if ("maven.recorder.main.SERVICE_STARTED".equals(action))
    {
    	// serviceBound makes repeated SERVICE_STARTED broadcasts set up the player and callback
    	// only once.
    	if(!tab.serviceBound)
    	{
    		if(tab.initRecordFileIndex())
    			tab.syncRecordInfo();
    		
    		SoundListFragment.playerService = RecorderMainActivity.service;
    		tab.registerPlayerCallback();
	    	tab.refreshRecordInfo();

	    	
	    	tab.serviceBound = true;
    	}
    }else if("maven.recorder.main.BOOT_COMPLETED".equals(action)){
        Cursor c = tab.querySounds();
        // Indices are cached before the swap because bindView reads them through the fragment's
        // fields.
        tab.adapter.cacheColumnIndices(c);
        tab.adapter.changeCursor(c);
    }
      
    
  }
}
