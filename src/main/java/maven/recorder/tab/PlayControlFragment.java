/*
 * Drives the playback screen: it binds the controls, forwards taps and bar moves to the player
 * service, and mirrors the service's state back into the views. The helper listener and handler
 * classes receive this fragment and work on its package-private fields and the static
 * playerService. onAttach stores the host before onCreate uses it to read preferences and register
 * the play-request receiver, which onDestroy unregisters. When the service is already bound,
 * onCreateView registers the progress callback and calls syncWithService, which reads repeat,
 * level, speed and noise gain from the service and then loads the last played file.
 */
package maven.recorder.tab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;

import maven.recorder.ads.AdBuilder;
import maven.recorder.callback.StateListener;
import maven.recorder.callback.ValueListener;
import maven.recorder.jnis.FFmpegRenderer;
import maven.recorder.paid.R;
import maven.recorder.paid.RecorderMainActivity;
import maven.recorder.service.IMavenService;
import maven.recorder.service.RemoteServiceCallbackPlayer;
import maven.recorder.units.SoundUnit;
import maven.recorder.util.FormatUtil;

public class PlayControlFragment extends Fragment implements View.OnClickListener{

	Resources resources;
	private Display display;
	private DisplayMetrics metrics;
	private StateListener menuCallback;
	ValueListener hostCallback;
	SharedPreferences preferences;
	private PlayRequestReceiver playReceiver;
	/**
	 * Static, so it holds the most recently attached activity; onCreate reads it, which relies on
	 * onAttach having run first.
	 */
	static Context hostContext=null;
	
	final private String fragmentName="ActivityPlayControl"; 
	private String fileName,codecName,bitRateString,channelsString,frequencyString;
	SeekBar playSeekBar,levelSeekBar,speedSeekBar,nsSeekBar;
	private TextView formatText,frequencyText,channelText,decibelText;
	TextView currentTimeText,totalTimeText,playSpeedText,nsText;
	private ImageButton goZeroButton;
	ImageButton prevButton,playPauseButton,nextButton;
	private ImageButton repeatButton;
	private LinearLayout levelContainer,speedContainer,nsContainer,playSeekBarContainer,menuLayout;
	private FrameLayout adContainer;
	private TextView titleText;
	private View.OnTouchListener touchListener;
	
	/**
	 * Static and read directly by SearchHandler and SeekChangeListener; here it is set only in
	 * onCreateView when the activity already has a bound service, so most uses check it for null.
	 */
	static IMavenService playerService;
	
	private float density;
	private long durationMs;
	private boolean adsDisabled,fileLoaded;
	boolean searchingForward,searchingBackward,trackingTouch,serviceBound;
	public boolean metadataValid;
	protected boolean dragging;
	private int currentLevel=0,nsLevel=0,speedPercent=100;
	private AdView adView;
	long lastPosition=0,duration=0;
	String lastPlayedFilePath;
	private SoundUnit soundUnit=null;
	private boolean repeatEnabled=false;
	private final int  repeatModeOff=0,repeatModeOn=1;
	Toast cautionToast;
	Handler searchHandler = new SearchHandler(this),refreshHandler;
	private SeekBar.OnSeekBarChangeListener seekBarListener;
	/**
	 * Registered with the service in onCreateView and unregistered in onDestroy.
	 */
	RemoteServiceCallbackPlayer serviceCallback = new ProgressCallback(this);
	private final int maxPercent=100,flagValue=321;
	
	/**
	 * Builds the helpers that share this fragment's fields; onCreateView attaches them to the
	 * views.
	 */
	public PlayControlFragment() {
		
		trackingTouch=true;
		seekBarListener = new SeekChangeListener(this);
		touchListener  = new SearchButtonTouchListener(this);
		refreshHandler = new PlaybackHandler(this);
		
	}  

	/**** maps a noise suppression step to its level and updates the controls ****/
	private void setNsLevel(int levels,boolean bootFlag){
		
		// A bar step maps to nsLevel = (int)(step*1.5), as SeekChangeListener sends it. For
		// example, step 10 gives 15, and the label and bar show 10. syncWithService applies the
		// inverse mapping to the service value.
		nsLevel= (int) (levels*1.5);
		
		// The label and bar show the step, not the mapped level.
		nsText.setText(levels + "");
		nsSeekBar.setProgress(levels);
		// Only bootFlag sends the level; syncWithService passes true, so a gain off the step grid
		// is rewritten, e.g. 17 becomes step 11 and then (int)16.5 = 16.
		if(bootFlag){
			if(playerService!=null)
				try {
					playerService.setNoiseGain(nsLevel);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}
	}

	/*** shows the level and sends it to the service ***/
	final void setLevel(int levels,boolean bootFlag,boolean musicStarted) {
		
		// When SeekChangeListener calls this, the bar already holds the value, so setting it again
		// fires no new change.
		decibelText.setText(levels+"dB");
		levelSeekBar.setProgress(levels);
			if(playerService!=null)
			try {
				playerService.setLevel(levels,musicStarted);
			} catch (RemoteException e) {

				e.printStackTrace();
			}
	}
	
	/**
	 * Fills every control field from the fragment_play layout; the listener setup in onCreateView
	 * needs these first.
	 */
	private void bindViews(View view){

		titleText = (TextView) view.findViewById(R.id.songTitle_tv);
		formatText = (TextView) view.findViewById(R.id.foramt_tv);
		frequencyText = (TextView) view.findViewById(R.id.freq_tv);
		channelText = (TextView) view.findViewById(R.id.chanel_tv);
		currentTimeText = (TextView) view.findViewById(R.id.tv_currentTime);
		totalTimeText = (TextView) view.findViewById(R.id.tv_totalTime);
		decibelText = (TextView) view.findViewById(R.id.decibel_tv);
		playSpeedText = (TextView) view.findViewById(R.id.playSpeed_tv);
		nsText = (TextView)view.findViewById(R.id.tv_NS);
		goZeroButton = (ImageButton) view.findViewById(R.id.goZeroSeek_bt);
		prevButton = (ImageButton) view.findViewById(R.id.prevSearch_bt);
		playPauseButton = (ImageButton) view.findViewById(R.id.playPause_bt);
		nextButton = (ImageButton) view.findViewById(R.id.nextSearch_bt);
		repeatButton = (ImageButton) view.findViewById(R.id.repeat_bt);
		playSeekBar = (SeekBar) view.findViewById(R.id.seek_play);
		levelSeekBar= (SeekBar)view.findViewById(R.id.seek_level);
		speedSeekBar = (SeekBar) view.findViewById(R.id.seek_speed);
		nsSeekBar = (SeekBar) view.findViewById(R.id.seek_NS);
		playSeekBarContainer = (LinearLayout)view.findViewById(R.id.playSeekBarContainer);
		levelContainer = (LinearLayout)view.findViewById(R.id.levelSeekBarContainer);
		speedContainer = (LinearLayout)view.findViewById(R.id.speedSeekBarContainer);
		nsContainer = (LinearLayout)view.findViewById(R.id.nsSeekBarContainer);
		adContainer = 	(FrameLayout) view.findViewById(R.id.ll_adContainer);
		menuLayout = (LinearLayout) view.findViewById(R.id.menu_bt);
		
	}
	
	/**
	 * ****** Fragment Lifecycles START ******
	 */ 
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Both casts throw ClassCastException unless the host activity implements ValueListener
		// and StateListener.
		hostCallback = (ValueListener) activity;
		menuCallback = (StateListener) activity;
		hostContext = activity;
	
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.menu_bt:
			// Passes the menu request to the host through the StateListener stored in onAttach.
			menuCallback.onState(2);
			break;

		case R.id.goZeroSeek_bt:
			if(playerService!=null)
			try {
					// Record states 2 and 3 leave the position alone; any other state rewinds to
					// zero and resets the time text and bar at once.
					switch(playerService.getRecordState()){
					case 2:
					case 3:
						break;
					
					default:
							playerService.seekTo(0);
							currentTimeText.setText(FormatUtil.formatDuration(0, 0, false));
							playSeekBar.setProgress(0);
						break;
					}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			break;

		case R.id.playPause_bt:
			if(playerService!=null)
			try {
					switch(playerService.getRecordState()){
					case 2:
					case 3:
						// One Toast is made on first use and reused, so repeated taps update the
						// same message.
						if(cautionToast==null)
						cautionToast = Toast.makeText(hostContext, R.string.toast_caution_play_sound, Toast.LENGTH_SHORT);
						else cautionToast.setText(R.string.toast_caution_play_sound);
						cautionToast.show();
						break;
					
					default:
						// true makes togglePlayPause flip the play state before it refreshes the
						// icon.
						togglePlayPause(true);
						break;
					}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			break;

		case R.id.repeat_bt:
			refreshRepeat(true);
			break;
		}
	}

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Hardware volume keys adjust the music stream while this activity is in front.
		getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
		resources = getResources();
		display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		preferences = PreferenceManager.getDefaultSharedPreferences(hostContext);

		playReceiver = new PlayRequestReceiver(this);
		
		IntentFilter playFilter = new IntentFilter(); 
		// Listens for list play requests and the service-started broadcast.
		playFilter.addAction("maven.recorder.tab.ListFragment.playThisItem");
		playFilter.addAction("maven.recorder.main.SERVICE_STARTED");
		hostContext.registerReceiver(playReceiver, playFilter);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View nowPlayingView = inflater.inflate(R.layout.fragment_play, container,false);
		bindViews(nowPlayingView);
		
		
		/*** AD ***/
		adsDisabled=AdBuilder.isPaidVersion(hostContext);
		// The paid check hides the ad container; otherwise a banner is built with the container's
		// default image.
		if(!adsDisabled){
			ImageView adDefaultImage = (ImageView)adContainer.findViewById(R.id.iv_adDefaultImage);
			adView=AdBuilder.createBannerAd(hostContext, adDefaultImage);
			adContainer.addView(adView);
		}else{
			adContainer.setVisibility(View.GONE);
		}
	
		
		/*** ControlRegion ***/
		goZeroButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		repeatButton.setOnClickListener(this);
		prevButton.setOnTouchListener(touchListener);
		nextButton.setOnTouchListener(touchListener);
		menuLayout.setOnClickListener(this);
		playSeekBar.setOnSeekBarChangeListener(seekBarListener);
		levelSeekBar.setOnSeekBarChangeListener(seekBarListener);
		speedSeekBar.setOnSeekBarChangeListener(seekBarListener);
		nsSeekBar.setOnSeekBarChangeListener(seekBarListener);
		// Thumb scaling waits for the first pre-draw pass, when the bars have measured sizes.
		setupThumbDrawing();
		setContainerTouchListeners();
		
		/*** SERVICE ***/
		if(RecorderMainActivity.serviceBound){
			// The callback is registered before syncWithService, and serviceBound stays false if
			// either call throws.
			playerService = RecorderMainActivity.service;
			try {
				playerService.registerPlayerListener(serviceCallback);
				syncWithService();
				serviceBound=true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return nowPlayingView;
	}

	@Override
	public void onDestroy() {
		if (adView != null)adView.a();
		
		// Pairs with the registration in onCreate.
		hostContext.unregisterReceiver(playReceiver);
		
		if (playerService != null) {
			try {
				playerService.unregisterPlayerListener(serviceCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/***
	 * ****** Fragment Lifecycles END ******
	 */

	/***** PLAY CONTROLLER BUTTONS ******/
	
	/*** optionally toggles play/pause, then shows the matching icon ***/
	final void togglePlayPause(boolean active){
		
		// isRunning means play state 1; a failed read leaves it false, so an active toggle would
		// then start playback.
		boolean isRunning=false;
		if(playerService!=null){
			try {
				if(playerService.getPlayState()==1){
					isRunning=true;
				}else{
					isRunning=false;
				}
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}else{
			// Without a service nothing changes, not even the icon.
			return;
		}
		
		if(active){
			if(isRunning){
				try {
					playerService.pausePlayback();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}else{
				try {
					playerService.startPlayback();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			
			// The state is read again after the toggle, so the icon follows what the service
			// reports rather than what was requested.
			try {
				if(playerService.getPlayState()==1){
					isRunning=true;
				}else{
					isRunning=false;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		if(isRunning){
			playPauseButton.setImageDrawable
			(resources.getDrawable(R.drawable.play_pause_selector));
		}else{
			playPauseButton.setImageDrawable
			(resources.getDrawable(R.drawable.play_play_selector));
		}

	}

	private void setContainerTouchListeners(){
		playSeekBarContainer.setOnTouchListener(new PositionTouchListener(this));
		levelContainer.setOnTouchListener(new LevelTouchListener(this));
		speedContainer.setOnTouchListener(new SpeedTouchListener(this) );
		nsContainer.setOnTouchListener(new NsTouchListener(this) );		
	}
	

	/*** enables or disables the transport buttons ***/
	private void setControlsEnabled(boolean enable){
		
		goZeroButton.setEnabled(enable);
		playPauseButton.setEnabled(enable);
		prevButton.setEnabled(enable);
		nextButton.setEnabled(enable);
		
	}

	// scale thumb size when it is created
	private void setupThumbDrawing(){
		
		// Caches the screen density; each bar gets a one-shot pre-draw listener that scales its
		// thumb to the measured height.
		density = metrics.density;
		playSeekBar.getViewTreeObserver().addOnPreDrawListener(new PlayThumbListener(this));
		levelSeekBar.getViewTreeObserver().addOnPreDrawListener(new LevelThumbListener(this));
		speedSeekBar.getViewTreeObserver().addOnPreDrawListener(new SpeedThumbListener(this));
		nsSeekBar.getViewTreeObserver().addOnPreDrawListener(new NsThumbListener(this));
	}
	
	// loading the track
	final void loadTrack(){
		
		long currentMs=0;
		// Fills fileName and the metadata strings; if the decoder cannot open the file they keep
		// their earlier values, null on the first load.
		loadFileInfo(lastPlayedFilePath);
		
		try {
			// fail here for some corrupt data
			channelsString = channelsString.equals("1") ? "Mono" : channelsString.equals("2") ? "Stereo" : "Multi";
			// Integer division, then a float divide: 44100 gives 441, then 44.1, so the label
			// reads 44.1kHz.
			frequencyString = Integer.parseInt(frequencyString) / 100 / 10f + "kHz";
			metadataValid=true;
		} catch (Exception e) {
			// Bad metadata stops here, before the views change and before fileLoaded is set, so a
			// later syncWithService tries again.
			metadataValid=false;
			return;
		}
		titleText.setText(fileName);
		titleText.setSelected(true);
		formatText.setText(codecName); 
		frequencyText.setText(frequencyString);
		channelText.setText(channelsString);
		
		try {
			// open the file unless it is already playing
			int state = playerService.getPlayState();
			// Any state but 1 opens the file; in state 1 the service keeps its track and only the
			// time views update.
			if(state!=1){
				playerService.openFile(lastPlayedFilePath);
			}else if(state==1){
				// bootFlag skips the elapsed-time read once, leaving zero, and is then cleared.
				if(!RecorderMainActivity.bootFlag)currentMs=playerService.getElapsedTime();
				RecorderMainActivity.bootFlag=false;
				currentTimeText.setText(FormatUtil.formatDuration(0, currentMs, false));
				totalTimeText.setText(FormatUtil.formatDuration(0, durationMs/1000, false));
				// With max 1000, currentMs 30 and durationMs 120000, progress is 1000*30/120 =
				// 250.
				int progress = (int)(playSeekBar.getMax()*currentMs/(durationMs/1000));
				playSeekBar.setProgress(progress);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}	
		// Set after either branch, even when the service call threw.
		fileLoaded=true;
	}
	
	// when back from other activity
	// or init set up 
	final void syncWithService(){
		
		// Tells the service this controller is active before any state is read.
		setServiceActive();
		if(playerService!=null){
		try {
		repeatEnabled=playerService.isRepeat();
		// Only the second entry of the service's level array is shown and resent.
		currentLevel=playerService.getLevels()[1];
		setLevel(currentLevel, true, false);
		speedPercent=100;
		// The first sync pushes 100% and sets dataReady; later syncs read the speed back from the
		// service.
		if(RecorderMainActivity.dataReady){
			speedPercent=playerService.getSpeed();
		}else{
			playerService.setSpeed(speedPercent, true);
			RecorderMainActivity.dataReady=true;
		}
		setSpeed(speedPercent,true,false);
		// false only redraws the icon from the current play state.
		togglePlayPause(false);
		refreshRepeat(false);

		// Noise suppression is switched on at each sync, then the gain is read back and mapped to
		// a bar step.
		playerService.setNoiseSuppression(true);
		nsLevel = playerService.getNoiseGain();
		if(nsLevel>0){
			// This is the inverse of the step mapping in setNsLevel. For example, 15 becomes
			// round(15/1.5) = 10.
			nsLevel = Math.round(nsLevel/1.5f);
		}
		setNsLevel(nsLevel,true);
		
		// Loads the saved file only while nothing is loaded; a missing or deleted file disables
		// the transport buttons.
		if(!fileLoaded){
			String lastPlayFile = preferences.getString("lastPlayedFilePath", null);
			if(lastPlayFile!=null && new File(lastPlayFile).exists()){
				lastPlayedFilePath=lastPlayFile;
				loadTrack();
			}else{
				setControlsEnabled(false);
			}
			
		}
		
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		}
	}
	
	protected static final String logTag = null;
	
	/*** Notify Service state is now active  ***/
	private void setServiceActive(){
		
		if(playerService==null)return;
		try {
			playerService.setCanPlayControl(true);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	final void setSpeed(int percent,boolean bootFlag,boolean musicStarted) {
		// Updates only the label and bar; the bar step inverts the listener's formula, so 120%
		// gives (120-50)/10 = 7.
		playSpeedText.setText(percent+"%");
		speedSeekBar.setProgress((percent-50)/10);
	}
	
	/*** reads the repeat state, optionally toggles it, and updates the button ***/
	private void refreshRepeat(boolean toggle){
		
		if(playerService==null)return;
		
		try {
			// Read fresh so the toggle starts from the service's value, not the cached field.
			repeatEnabled=playerService.isRepeat();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		if(toggle){
		try {
			playerService.setRepeat(!repeatEnabled);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		try {
			// Read again after setting, so the button shows the state the service reports.
			repeatEnabled=playerService.isRepeat();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		}
		
		if(!repeatEnabled){
			repeatButton.setImageResource(R.drawable.play_repeat_off_selector);
		}else{
			repeatButton.setImageResource(R.drawable.play_repeat_on_selector);
		}
	}
	
	/*** shows the play/pause icon for the current state ***/
	final void updatePlayIcon(){
		
		if(playerService!=null)
			try {
				int state = playerService.getPlayState();
				// State 1 shows the pause icon and any other state the play icon; any exception
				// leaves the icon as it is.
				if(state==1)
				playPauseButton.setImageDrawable
				(resources.getDrawable(R.drawable.play_pause_selector));
				else playPauseButton.setImageDrawable
				(resources.getDrawable(R.drawable.play_play_selector));
			} catch (Exception e) {
				
				e.printStackTrace();
			}
	}
	
	// reads the file's metadata through the native decoder
	private void loadFileInfo(String path){

		// Set before the decoder runs, so the title is filled even when opening fails.
		fileName = new File(path).getName();
		FFmpegRenderer renderer = new FFmpegRenderer();
		// Metadata is read only when initDecoder returns 0 and setDataSource returns a
		// non-negative value.
		if (renderer.initDecoder() == 0) {
			if (renderer.setDataSource(path) >= 0) {
				bitRateString = renderer.getBitRate() + "";
				channelsString = renderer.getChannels() + "";
				String codec = renderer.getCodecName().toUpperCase();
				frequencyString = renderer.getFrequency() + "";
				String recordTime = FormatUtil.computeRecordTime(
						renderer.getChannels(), renderer.getFrequency(),
						renderer.getBitRate(),
						renderer.getFileSize(), codec, renderer.computeDuration())[0];
				durationMs = renderer.getDurationOfAPI();

				// The shown format comes from FormatUtil and the path; the decoder's codec name
				// only feeds computeRecordTime.
				codecName = FormatUtil.getFormatName(path, null);
				if (codecName != null) {
					codecName = codecName.toUpperCase();
				}
			}
		}
	}

}
