/*
 * Binds rows of a media store cursor to list rows and keeps the fragment's shared state in step.
 * Column indices are cached in fragment fields that bindView reads, so they are set for each new
 * cursor before it is bound. bindView fills a row, picks its icon from the selection or the last
 * played file, and records a RecordingItem for each position. A content change clears the
 * selection.
 */
package maven.recorder.tab;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import maven.recorder.paid.R;
import maven.recorder.util.FormatUtil;

class RecordingCursorAdapter extends CursorAdapter
{

  final SoundListFragment tab;
  private Context context;
  private LayoutInflater inflater = null;
  
  public RecordingCursorAdapter(final SoundListFragment tab, Context context, Cursor c,
      int flags)
  {
    super(context, c, flags);
    this.tab = tab;
    this.context = context;
    inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    cacheColumnIndices(c);
  }
  
  /**
   * getColumnIndexOrThrow throws IllegalArgumentException if the query lacks a column; a null
   * cursor keeps the previous indices.
   */
  final void cacheColumnIndices(Cursor c)
  {
    if (c != null)
    {
    	tab.idColumn = c.
          getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
      tab.modifiedColumn = c
          .getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED);
      tab.durationColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DURATION);
      tab.sizeColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
      tab.pathColumn = c.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
      tab.displayNameColumn = c.
          getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
    }
  }

  @Override
  public void bindView(View arg0, Context arg1, Cursor c)
  {
    ItemViewHolder vh = (ItemViewHolder) arg0.getTag();
    
    int pos = c.getPosition();
    // In selection mode the icon shows whether the position is selected; otherwise it marks the
    // row matching the last played path.
    if (tab.selectionMode)// 多选模式
    {
      if (tab.selectedItems.contains(pos))
        vh.icon.setImageResource(R.drawable.list_ic_select_select);
      else
        vh.icon.setImageResource(R.drawable.list_ic_select_bg);
    } else
    {
      if (tab.lastPlayedPath != null
          && c.getString(tab.pathColumn).equals(tab.lastPlayedPath))
        vh.icon.setImageResource(R.drawable.list_ic_rec_select);
      else
        vh.icon.setImageResource(R.drawable.list_ic_rec);
    }

    String size = FormatUtil.formatByteCount(c.getLong(tab.sizeColumn));
    int duration = c.getInt(tab.durationColumn);
    String dur = FormatUtil.formatDuration(0L, duration, false);

    // DATE_MODIFIED is in seconds, so it is scaled to milliseconds; for example 1000 becomes
    // 1000000.
    String date = FormatUtil.formatDate(2,"", c.getLong(tab.modifiedColumn) * 1000L);

    vh.fileName.setText(c.getString(tab.displayNameColumn));
    vh.lastModified.setText(date);
    vh.fileSize.setText(size);
    vh.duration.setText(dur);

    String filePath = c.getString(tab.pathColumn);
    int id = c.getInt(tab.idColumn);
    // Items are keyed by cursor position and replaced when missing or when the row there has a
    // different id, so entries from an earlier cursor are not reused.
    RecordingItem item = tab.itemMap.get(pos) ;
    if (item == null || item.id != id)
    {
    	item =  new RecordingItem(tab,id, filePath, duration);
    	tab.itemMap.put(pos, item);
    }
    
  }

  @Override
  public View newView(Context arg0, Cursor arg1, ViewGroup arg2)
  {
    View v = inflater.inflate(R.layout.list_list_item, null);
    ImageView icon = (ImageView) v.findViewById(R.id.list_item_icon);
    TextView fileName = (TextView) v.findViewById(R.id.file_name_tv);
    TextView lastModified = (TextView) v.findViewById(R.id.last_modified_tv);
    TextView fileSize = (TextView) v.findViewById(R.id.file_size_tv);
    TextView duration = (TextView) v.findViewById(R.id.duration_tv);
    v.setTag(new ItemViewHolder(tab,icon, fileName, lastModified, fileSize, duration));
    return v;
  }
  
  @Override
  protected void onContentChanged()
  {
  	super.onContentChanged();
  	// The selection holds positions, which may name other rows after a change, so it is cleared.
  	tab.selectedItems.clear();
  }
}
