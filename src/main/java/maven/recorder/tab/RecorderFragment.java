/*
 * Drives the recording screen: record, pause, stop, list and menu buttons, the file name, the
 * elapsed time, a progress bar and, unless AdBuilder reports a paid version, a banner ad.
 * Recording work goes to the static IMavenService in remoteService, taken from
 * RecorderMainActivity.service in onResume or when RecorderReceiver sees the service-started
 * broadcast; serviceBound makes that hookup happen once until onPause unregisters the callbacks
 * and clears it. Buttons and progress bar are rebuilt from getRecordState(), and service callbacks
 * reach the views through uiHandler, a TimerHandler.
 */
package maven.recorder.tab;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;

import maven.recorder.ads.AdBuilder;
import maven.recorder.ads.AppInfo;
import maven.recorder.callback.StateListener;
import maven.recorder.callback.ValueListener;
import maven.recorder.paid.R;
import maven.recorder.paid.RecorderMainActivity;
import maven.recorder.service.IMavenService;
import maven.recorder.service.RemoteServiceCallback;
import maven.recorder.service.RemoteServiceCallbackRecorder;
import maven.recorder.util.EmptyHolder;
import maven.recorder.util.RecorderLog;

public class RecorderFragment extends Fragment implements View.OnClickListener {
    /**
     * Preference key for the save folder, also used as the extra name of the folder-change
     * broadcast.
     */
    private static final String KEY_SAVE_PATH = "save_path";
    /**
     * Set to the current time in each onCreate.
     */
    public static long startTime = 0;
    /**
     * The attached Activity, stored in onAttach; onCreate uses it to register the receiver, which
     * works because the fragment lifecycle calls onAttach before onCreate.
     */
    private static Context appContext;
    /**
     * Registered on appContext in onCreate and unregistered in onDestroy; it calls back into this
     * fragment.
     */
    private static RecorderReceiver receiver;
    /**
     * Shared with RecorderReceiver, which also assigns it; every service call in this class first
     * checks it for null and otherwise does nothing or returns false.
     */
    static IMavenService remoteService;
    private ProgressBar progressBar;
    TextView durationText;
    SharedPreferences prefs;
    private Toast toast;
    private AdView adView;
    private FrameLayout adContainer;
    private AppInfo appInfo;
    private boolean adFree;
    private ImageButton recordButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageButton listButton;
    private Resources resources;
    private TextView fileNameText;
    /**
     * True once the callbacks are registered with remoteService; onResume and RecorderReceiver
     * check it so registration happens once, and onPause resets it.
     */
    boolean serviceBound;
    private StateListener menuListener;
    private ValueListener pageSwitchListener;
    private LinearLayout menuButton;
    /**
     * Save folder path, read from preferences in onCreate and re-read by RecorderReceiver when the
     * save-path change broadcast arrives.
     */
    String savePath;
    private final int stateIdle;
    private final int statePlaying;
    private final int statePaused;
    /**
     * Last record state seen by TimerHandler; starting at -1 means the first reported state always
     * counts as a change.
     */
    int lastState;
    /**
     * Created in the constructor, so it binds to the looper of the thread that constructs the
     * fragment; RecorderServiceCallback sends its messages here.
     */
    Handler uiHandler;
    private EmptyHolder unusedInfo;
    private long lastTickTime;
    private RemoteServiceCallback sdCardCallback;
    private RemoteServiceCallbackRecorder recorderCallback;
    /**
     * Delay in milliseconds before resetTimer enables the record button.
     */
    private long delayMs;
    private final String logTag;

    /**
     * The handler and both callbacks are created here so they already exist when onResume or
     * RecorderReceiver registers them.
     */
    public RecorderFragment() {
        this.logTag = "ActivityRecorder";
        this.appInfo = null;
        this.unusedInfo = null;
        this.lastTickTime = 0;
        this.delayMs = 650;
        this.stateIdle = 0;
        this.statePlaying = 1;
        this.statePaused = 2;
        this.lastState = -1;
        this.uiHandler = new TimerHandler(this);
        this.sdCardCallback = new RecorderSdCardCallback(this);
        this.recorderCallback = new RecorderServiceCallback(this);
    }

    /**
     * Every button routes to this fragment's onClick, which switches on the view id; bindViews
     * must have run first.
     */
    private void bindClickListeners() {
        this.recordButton.setOnClickListener(this);
        this.pauseButton.setOnClickListener(this);
        this.stopButton.setOnClickListener(this);
        this.listButton.setOnClickListener(this);
        this.menuButton.setOnClickListener(this);
    }

    /**
     * Looks up every view from the inflated layout; the other methods assume these fields are set,
     * so onCreateView calls this before anything else touches them.
     */
    private void bindViews(View fragmentView) {
        this.progressBar = (ProgressBar) fragmentView.findViewById(R.id.recording_progress);
        this.durationText = (TextView) fragmentView.findViewById(R.id.duration_tv);
        this.fileNameText = (TextView) fragmentView.findViewById(R.id.file_name_tv);
        this.recordButton = (ImageButton) fragmentView.findViewById(R.id.rec_bt);
        this.pauseButton = (ImageButton) fragmentView.findViewById(R.id.pause_bt);
        this.stopButton = (ImageButton) fragmentView.findViewById(R.id.stop_bt);
        this.listButton = (ImageButton) fragmentView.findViewById(R.id.ib_goToListTab);
        this.menuButton = (LinearLayout) fragmentView.findViewById(R.id.menu_bt);
        this.adContainer = (FrameLayout) fragmentView.findViewById(R.id.ll_adContainer);
    }

    /**
     * Sets the record, pause and stop buttons independently; the list and menu buttons are not
     * affected.
     */
    final void setButtonsEnabled(boolean record, boolean pause, boolean stop) {
        this.recordButton.setEnabled(record);
        this.pauseButton.setEnabled(pause);
        this.stopButton.setEnabled(stop);
    }

    /**
     * Returns false when remoteService is null, when getRecordState() is 2, or when the call
     * throws. The file name is refreshed first in every case.
     */
    private boolean startRecording(boolean isActive) {
        updateFileName();
        boolean started = false;
        if (remoteService != null) {
            try {
                if (remoteService.getRecordState() != 2) {
                    started = remoteService.startRecording(isActive);
                    RecorderLog.info("ActivityRecorder:rsRecordStart() ret:" + started);
                }
            } catch (RemoteException e) {
                RecorderLog.error("ActivityRecorder:rsRecordStart() RemoteException");
            }
        } else {
            RecorderLog.error("ActivityRecorder:rsRecordStart() mvIremoteService is null");
        }
        return started;
    }

    /**
     * Shows zero elapsed time at once, then after delayMs (650 ms) turns record on and pause and
     * stop off through EnableButtonsRunnable. The new Handler needs a Looper on the calling
     * thread.
     */
    final void resetTimer() {
        updateFileName();
        this.durationText.setText("00:00:00");
        new Handler().postDelayed(new EnableButtonsRunnable(this), this.delayMs);
    }

    /**
     * Forwards the flag to the service; with no service or on a RemoteException nothing changes
     * here.
     */
    private void setRecordNotifyEnabled(boolean enabled) {
        if (remoteService != null) {
            try {
                remoteService.setRecordNotifyEnabled(enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resumes a paused recording; false when the service is missing, the call throws or the
     * service reports failure.
     */
    private boolean restartRecording() {
        boolean restarted = false;
        if (remoteService != null) {
            try {
                restarted = remoteService.resumeRecording();
                RecorderLog.info("ActivityRecorder:rsRecordRestart() ret:" + restarted);
            } catch (RemoteException e) {
                RecorderLog.error("ActivityRecorder:rsRecordRestart() RemoteException");
            }
        }
        return restarted;
    }

    /**
     * False when the service is missing or the call throws; otherwise the service's own result.
     */
    private boolean pauseRecording() {
        boolean paused = false;
        if (remoteService != null) {
            try {
                paused = remoteService.pauseRecording();
                RecorderLog.info("ActivityRecorder:rsRecordPause() ret:" + paused);
            } catch (RemoteException e) {
                RecorderLog.error("ActivityRecorder:rsRecordPause() RemoteException");
            }
        } else {
            RecorderLog.error("ActivityRecorder:rsRecordPause() mvIremoteService is null");
        }
        return paused;
    }

    /**
     * Same contract as pauseRecording, but a success is not logged.
     */
    private boolean stopRecording() {
        boolean stopped = false;
        if (remoteService != null) {
            try {
                stopped = remoteService.stopRecording();
            } catch (RemoteException e) {
                RecorderLog.error("ActivityRecorder:rsRecordStop() RemoteException");
            }
        } else {
            RecorderLog.error("ActivityRecorder:rsRecordStop() mvIremoteService is null");
        }
        return stopped;
    }

    /**
     * Pushes setRecordNotifyEnabled(true) and setCanPlayControl(false) to the service, then reads
     * state back into the file name, buttons and progress bar.
     */
    final void refreshUi() {
        setRecordNotifyEnabled(true);
        disablePlayControl();
        updateFileName();
        initRecordFileIndex();
        // Example: state 2 leaves record off and pause and stop on, and the next step shows the
        // progress bar; an idle state runs resetTimer, which calls updateFileName again.
        updateButtons();
        updateProgressVisibility();
    }

    /**
     * The progress bar is shown only while getRecordState() is 2. A RemoteException leaves it as it
     * was.
     */
    private void updateProgressVisibility() {
        // With no service the bar keeps its current visibility.
        if (remoteService != null) {
            try {
                switch (remoteService.getRecordState()) {
                    case 2:
                        this.progressBar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        this.progressBar.setVisibility(View.GONE);
                        break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateFileName() {
        // With no service, or when the state query throws, fileName stays null and the shown text
        // is kept.
        if (remoteService != null) {
            String fileName = null;
            try {
                // For getRecordState() 2 or 3 the name comes from getCurrentFileTitle, otherwise
                // from getFileName. A null name keeps the current text.
                switch (remoteService.getRecordState()) {
                    case 2:
                    case 3:
                        fileName = remoteService.getCurrentFileTitle();
                        break;
                    default:
                        fileName = remoteService.getFileName();
                        break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (fileName != null) {
                this.fileNameText.setText(fileName);
            }
        }
    }

    /**
     * Asks the service to set up its record file index; a RemoteException is only printed.
     */
    final void initRecordFileIndex() {
        if (remoteService != null) {
            try {
                remoteService.initRecordFileIndex();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: state 2 gives record off, pause and stop on; 3 gives record and stop on, pause off;
     * any other state runs resetTimer, so the buttons keep their current state until, 650 ms
     * later, only record is on.
     */
    private void updateButtons() {
        if (remoteService != null) {
            try {
                int mode = remoteService.getRecordState();
                if (mode == 2) {
                    setButtonsEnabled(false, true, true);
                } else if (mode == 3) {
                    setButtonsEnabled(true, false, true);
                } else {
                    resetTimer();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells the service play control is off while this screen drives it; called by refreshUi and
     * on the service-started broadcast.
     */
    final void disablePlayControl() {
        if (remoteService != null) {
            try {
                remoteService.setCanPlayControl(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A RemoteException is ignored, and one thrown by the first call skips the second.
     */
    private void unregisterServiceCallbacks() {
        if (remoteService != null) {
            try {
                remoteService.unregisterCallback(this.sdCardCallback);
                remoteService.unregisterRecorderListener(this.recorderCallback);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * If registering the storage callback throws, the recorder listener is not registered either.
     */
    final void registerServiceCallbacks() {
        if (remoteService != null) {
            try {
                remoteService.registerCallback(this.sdCardCallback);
                remoteService.registerRecorderListener(this.recorderCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 2 finishes the activity.
        if (resultCode == 2) {
            getActivity().finish();
        }
    }

    /**
     * The activity must implement both ValueListener and StateListener or the casts throw
     * ClassCastException; it is also kept as the static appContext.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.pageSwitchListener = (ValueListener) activity;
        this.menuListener = (StateListener) activity;
        appContext = activity;
    }

    /**
     * The list button asks the activity for page 1 and the menu button reports state 0; the record
     * case is gated by getPlayState and getRecordState.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_goToListTab:
                this.pageSwitchListener.onValue(1);
                return;
            case R.id.menu_bt:
                this.menuListener.onState(0);
                return;
            case R.id.rec_bt:
                try {
                    if (remoteService != null) {
                        // getPlayState() 1 shows a caution toast instead of recording.
                        switch (remoteService.getPlayState()) {
                            case 1:
                                if (this.toast == null) {
                                    this.toast = Toast.makeText(appContext, R.string.toast_caution_record, Toast.LENGTH_SHORT);
                                } else {
                                    this.toast.setText(R.string.toast_caution_record);
                                }
                                this.toast.show();
                                break;
                            default:
                                // getRecordState() 3 restarts instead of starting. The progress bar
                                // is shown whatever either call returns.
                                if (remoteService.getRecordState() != 3) {
                                    startRecording(true);
                                } else {
                                    restartRecording();
                                }
                                this.progressBar.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                    // Without a service the record button does nothing.
                    return;
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.pause_bt:
                // The progress bar is hidden whatever pauseRecording returns.
                pauseRecording();
                this.progressBar.setVisibility(View.GONE);
                return;
            case R.id.stop_bt:
                // All three buttons are disabled before stopping and nothing here enables them
                // again; updateButtons or resetTimer later set them from the service state.
                setButtonsEnabled(false, false, false);
                stopRecording();
                this.progressBar.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Registers the receiver for widget, save-path, file-suffix and service-started broadcasts,
     * then picks the save folder: the stored preference, or external storage plus "/MavenRecorder"
     * when none is stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new RecorderReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("maven.recorder.widget.RECEIVE_FROM_SERVICE");
        filter.addAction("maven.recorder.setting_SAVE_PATH_CHANGE");
        filter.addAction("maven.recorder.preferences.REQUEST_FILE_SUFFIX_CHANGE");
        filter.addAction("maven.recorder.main.SERVICE_STARTED");
        appContext.registerReceiver(receiver, filter);
        startTime = System.currentTimeMillis();
        this.lastTickTime = startTime;
        this.resources = getResources();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        this.appInfo = new AppInfo(appContext);
        this.savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MavenRecorder";
        this.savePath = this.prefs.getString(KEY_SAVE_PATH, this.savePath);
        // When that folder does not exist, the path is written back to preferences and announced
        // with the change-folder broadcast; the directory itself is not created here.
        if (!new File(this.savePath).exists()) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString(KEY_SAVE_PATH, this.savePath);
            editor.commit();
            Intent intent = new Intent("maven.recorder.change.save.folder");
            intent.putExtra(KEY_SAVE_PATH, this.savePath);
            appContext.sendBroadcast(intent);
        }
    }

    /**
     * Views and click listeners are bound before the ad decision; a paid version hides the ad
     * container, otherwise a banner built around the default image view is added to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_recorder, container, false);
        bindViews(fragmentView);
        this.progressBar.setEnabled(false);
        bindClickListeners();
        this.adFree = AdBuilder.isPaidVersion(appContext);
        if (!this.adFree) {
            this.adView = AdBuilder.createBannerAd(appContext, (ImageView) this.adContainer.findViewById(R.id.iv_adDefaultImage));
            this.adContainer.addView(this.adView);
        } else {
            this.adContainer.setVisibility(View.GONE);
        }
        return fragmentView;
    }

    /**
     * Pairs with the registration in onCreate; adView is null when the paid version skipped the
     * banner, so the ad step is skipped then.
     */
    @Override
    public void onDestroy() {
        appContext.unregisterReceiver(receiver);
        if (this.adView != null) {
            this.adView.a();
        }
        super.onDestroy();
    }

    /**
     * Unregisters only if this fragment registered, then clears serviceBound so the next onResume
     * hooks up again; the progress bar is hidden in every case.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.serviceBound) {
            unregisterServiceCallbacks();
            this.serviceBound = false;
        }
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hooks up only when the activity reports a bound service and this fragment is not yet
        // bound; if the service is not bound yet, RecorderReceiver does it on the service-started
        // broadcast.
        if (RecorderMainActivity.serviceBound && !this.serviceBound) {
            remoteService = RecorderMainActivity.service;
            registerServiceCallbacks();
            // refreshUi runs after registration, so the UI is rebuilt from the service state once
            // the callbacks are in place.
            refreshUi();
            this.serviceBound = true;
        }
    }
}
