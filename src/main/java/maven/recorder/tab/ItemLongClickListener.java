/*
 * Long-pressing a sound row starts an activity for result with request code 1, passing that row's
 * SoundUnit under "fileInfos".
 */
package maven.recorder.tab;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import maven.recorder.units.SoundUnit;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final SoundListFragment fragment;

    ItemLongClickListener(SoundListFragment soundListFragment) {
        this.fragment = soundListFragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.i("dev_user", "onItemLongClick");
        SoundUnit unit = (SoundUnit) this.fragment.sounds.get(position);
        Intent intent = new Intent();
        intent.putExtra("fileInfos", unit);
        // Compared by identity with currentSound, so only that same object, not an equal copy,
        // adds the "playingSoundUnit" flag.
        if (unit == this.fragment.currentSound) {
            intent.putExtra("playingSoundUnit", true);
        }
        this.fragment.startActivityForResult(intent, 1);
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
    }
}
