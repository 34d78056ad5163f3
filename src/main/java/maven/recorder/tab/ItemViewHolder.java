/*
 * Holds one row's icon and text views; newView stores it as the row tag so that bindView fills
 * them without finding the views again.
 */
package maven.recorder.tab;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder
  {

    final SoundListFragment tab;
	ImageView icon;
    TextView fileName;
    TextView lastModified;
    TextView fileSize;
    TextView duration;
    
    public ItemViewHolder(final SoundListFragment tab,ImageView icon,TextView fileName,TextView lastModified,TextView fileSize,TextView duration){
    	this.tab = tab;
    	this.icon = icon;
    	this.fileName = fileName;
    	this.lastModified = lastModified;
    	this.fileSize = fileSize;
    	this.duration = duration;
    }
  }
