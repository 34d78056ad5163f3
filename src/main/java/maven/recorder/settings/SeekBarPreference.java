/*
 * Preference that shows a seek bar for the recording volume offset, displayed as progress minus 20
 * dB, so the default progress 14 reads -6dB. onCreateView inflates the bar and picks up the
 * recorder service once the main activity reports it bound. Dragging updates progress and
 * refreshes the label. Releasing the bar persists the value and passes the offset to the service.
 * onSetInitialValue restores the persisted progress.
 */
package maven.recorder.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import maven.recorder.paid.R;
import maven.recorder.paid.RecorderMainActivity;
import maven.recorder.service.IMavenService;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private TextView dbText;
	private SeekBar seekBar;

	private Context context;
	private int progress;
	private boolean initialized;
	public int magicValue = 894;
	private float defaultFraction = 0.5f;
	
	private int volumeOffset;
	
    /**
     * Static, so it is shared by all instances and kept once any of them has picked up the
     * service.
     */
    private static IMavenService recorderService;
    protected boolean serviceBound;
	
	public SeekBarPreference(Context context) {
		super(context);
		
		if(shouldPersist()) {
			// -6dB as a rec volume
			progress = 14;
		}
	}
	
	public SeekBarPreference(Context context, AttributeSet attrs){
		super(context, attrs);
		
		if(shouldPersist()) {
			// -6dB as a rec volume
			progress = 14;
		}
	}
	
	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if(shouldPersist()) {
			// -6dB as a rec volume
			progress = 14;
		}
	}
	
	/**
	 * The value is always persisted. The offset is sent to the service, and the value written
	 * again under the key, only when the service was picked up; e.g. progress 30 gives offset 10.
	 */
	private void saveVolume(int progress) {
		persistInt(progress);
		
		if(recorderService != null) { 
			try {
				Log.d("aaa", "업프레퍼런스");
				volumeOffset = progress - 20; // default volume : 14 - 20 = -6dB 
				recorderService.setThreshold(volumeOffset, true);
				SharedPreferences.Editor editor = getEditor();
				editor.putInt(getKey(), progress); 
				editor.commit();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		// Relies on onCreateView having already set seekBar and dbText.
		seekBar.setProgress(progress);
		dbText.setText(String.valueOf(progress - 20) + "dB");
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.setting_footer_auto_volume, null);
		seekBar = (SeekBar)layout.findViewById(R.id.seekBar1);
		dbText = (TextView)layout.findViewById(R.id.dbText);

		context = getContext();
		
        if(RecorderMainActivity.serviceBound && !serviceBound){
            recorderService = RecorderMainActivity.service;
            serviceBound = true;
        }
		
		// Falls back to 14 only when onSetInitialValue has not already set progress.
		if (!initialized) {
			progress = 14;
			initialized = true;
		}
		
		seekBar.setOnSeekBarChangeListener(this);
		
		return layout;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
		// Each change refreshes the view through notifyChanged, so the dB label follows the bar;
		// nothing is saved until the touch ends.
		this.progress = progress;
		notifyChanged();
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
		
		// compulsorily gets persisted int
		if (restoreValue) {
			// Uses the persisted int, or 14 when none is stored or the preference does not
			// persist.
			progress = shouldPersist() ? this.getPersistedInt(14) : 14;
		}
		else {
			progress = 14;
		}
		initialized = true;
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		saveVolume(progress);
	}

}
