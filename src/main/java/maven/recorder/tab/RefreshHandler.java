package maven.recorder.tab;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler
{

  final SoundListFragment tab;
  
  RefreshHandler(final SoundListFragment tab)
  {
    super();
    this.tab = tab;
  }

  @Override
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    switch (msg.what)
    {
    // Message 0 refreshes the list, syncs the record info and closes the progress dialog,
    // which must exist.
    case 0:
      tab.adapter.notifyDataSetChanged();
      tab.syncRecordInfo();
      tab.progressDialog.dismiss();
      break;
    }
  }
}
