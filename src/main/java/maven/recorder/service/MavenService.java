/*
 * Runs audio recording and playback inside an Android service that clients drive through the
 * binder made in the constructor, while notification buttons and widget intents reach
 * onStartCommand and its toggle handlers. A recording runs from startRecording, which picks a free
 * file name and starts the RecorderController, to stopRecording, which measures the file, stores a
 * RecordInfo through SoundDao and hands the file to the media scanner. Playback runs through
 * selectRecordFile and then the start, pause, stop and release methods on AudioPlayTube, each
 * followed by a state broadcast and a notification update. The broadcast methods fan events out to
 * four RemoteCallbackList groups, one per callback interface. The notification objects, the wake
 * lock, the file index and savePath are shared by all of these paths. onCreate must build the
 * state managers before initRecordFileIndex runs.
 */
package maven.recorder.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import maven.recorder.ads.AdBuilder;
import maven.recorder.ads.AppInfo;
import maven.recorder.audio.AudioPlayTube;
import maven.recorder.audio.RecorderController;
import maven.recorder.db.RecordInfo;
import maven.recorder.db.SoundDao;
import maven.recorder.files.SoundFileInfo;
import maven.recorder.files.SoundFileList;
import maven.recorder.paid.R;
import maven.recorder.paid.RecorderMainActivity;
import maven.recorder.receiversys.BlueToothReceiverManager;
import maven.recorder.receiversys.SdCardStateManager;
import maven.recorder.receiversys.PhoneCallStateManager;
import maven.recorder.render.AudioRenderThread;
import maven.recorder.options.RecorderSettings;
import maven.recorder.util.DirectoryUtil;
import maven.recorder.util.FileUtils;
import maven.recorder.util.FormatUtil;
import maven.recorder.util.RecorderLog;

/**
 * The static instance field is set in onCreate, and the static savePath is replaced there by the
 * save_path preference, so both are shared with any other code that reads them.
 */
public class MavenService extends Service {
    private final String tag = "MavenService";
    /**
     * Compared with elapsedSeconds when a notification is rebuilt: above this value, a play-mode
     * view copies the last elapsedTimeText into its time field.
     */
    private final int notifyIntervalSeconds = 7200;
    /**
     * Default save folder on external storage. Every recording path, the delete check in
     * isInSaveFolder and the file index are built from whatever this holds when they run.
     */
    public static String savePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/MavenRecorder";
    public static String toggleRecordStopAction = "maven.recorder.service.TOGGLE_RECORD_STOP";

    public static MavenService instance = null;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // ref
    private AppInfo appInfo = null;
    private Resources resources;
    private SharedPreferences prefs;
    private boolean licensed;
    private boolean active = true;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // notification
    private NotificationManager notificationManager = null;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // content resolver.
    ContentResolver contentResolver;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // media scanner
    private MediaScannerConnection mediaScanner;
    private MediaScannerConnection.MediaScannerConnectionClient mediaScannerClient;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // recorder part
    private long recordStartTime;
    RecorderController audioRecorder = null;
    // ///////////////////////////////////////////////////////////////////////////////////////////
    // player part
    AudioPlayTube audioPlayer = null;
    // ///////////////////////////////////////////////////////////////////////////////////////////
    // event collection
    AudioRenderThread renderThread = null;
    private final int maxDurationMillis = 1200000;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // recorded file information block.
    String currentFileTitle = null;
    /**
     * Full path of the file being recorded, set by startRecording as savePath/title.format.
     * stopRecording reads it to measure the file and save it.
     */
    String currentFilePath = "";
    /**
     * Details of the current recording are kept as strings because RecordInfo takes strings.
     * startRecording fills quality, format, rate, channels and bitrate, and stopRecording adds the
     * modified time, size and duration.
     */
    private String currentQuality = null;
    private String currentFormat = null;
    private String currentSampleRate = null;
    private String currentChannelCount = null;
    private String currentBitrate = null;
    private String currentFileModified = null;
    private String currentFileSize = null;
    String currentDuration = null;
    /**
     * Base name of the file chosen for playback, set by selectRecordFile. It names the play
     * notification and is compared with playingFileTitle to decide whether a notification belongs
     * to this file.
     */
    private String recordTitle = null;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // playing file information block.
    String selectedFilePath = "";
    /**
     * Details of the file chosen for playback, copied from its SoundFileInfo by selectRecordFile.
     * deleteRecordFiles compares selectedFilePath to stop playback before the file is removed.
     */
    private String selectedFileDuration = null;
    private String selectedFileType = null;
    private String selectedFileExtension = null;
    private String selectedFileSampleRate = null;
    private String selectedFileChannels = null;
    private String selectedFileBitrate = null;
    private String selectedFileModified = null;
    private String selectedFileSize = null;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Record Callback part
    RemoteCallbackList storageCallbacks;
    /**
     * Separate callback groups for recorder, player and renderer listeners, alongside
     * storageCallbacks. Each broadcast method iterates and casts items from its own list only.
     */
    RemoteCallbackList recorderCallbacks;
    RemoteCallbackList playerCallbacks;
    RemoteCallbackList rendererCallbacks;

    /**
     * Returned from onBind. The service also calls its own state methods through it, so internal
     * toggles go through the same entry points as clients and must catch RemoteException.
     */
    private final RemoteServiceStub binder;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Status and Renderer part
    private Notification notification;
    private PendingIntent contentPendingIntent;
    /**
     * Created once per new notification in showNotification and then edited in place.
     * updateElapsedTime and the toggle path change it and re-post it under the same id, 8193.
     */
    private RemoteViews notificationView;
    private int elapsedSeconds;
    /**
     * Guards showNotification. When false, the next call builds a new Notification and goes
     * foreground; when true, it only swaps the toggle button. cancelNotification resets it.
     */
    private boolean notificationShown;
    /**
     * Set to recordTitle when play-mode content is built. updateElapsedTime re-posts only while it
     * equals recordTitle, and startPlayback forces a rebuild when it differs.
     */
    private String playingFileTitle;
    private String elapsedTimeText;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Setting config part
    RecorderSettings recordConfig;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Receiver.
    int startId = 0;
    /**
     * A single reusable broadcast intent created in onCreate. Each sendRecordStateIntent
     * overwrites its state and title extras before sending.
     */
    private Intent stateIntent;

    BlueToothReceiverManager bluetoothManager;
    SdCardStateManager sdCardStateManager;
    PhoneCallStateManager callReceiverManager;

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // recorded file list information.
    SoundFileList recordFileIndex;

    // record database.
    SoundDao recordInfoStore;
    /**
     * Snapshot of the database rows taken when the store is first created. syncRecordInfo reads a
     * fresh list instead of this one.
     */
    ArrayList recordList;

    /**
     * Partial wake lock set to non-reference-counted in onCreate, so repeated acquire calls from
     * selectRecordFile and startPlayback are all undone by one release.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Only objects that need no Context services are made here. Everything that uses resources,
     * preferences or system services waits for onCreate.
     */
    public MavenService() {
        super();

        // media scanner client.
        mediaScannerClient = new MediaScanListener(this);

        binder = new RemoteControlImpl(this);

        // callback list.
        storageCallbacks = new RemoteCallbackList();
        recorderCallbacks = new RemoteCallbackList();
        playerCallbacks = new RemoteCallbackList();
        rendererCallbacks = new RemoteCallbackList();

        messageHandler = new ServiceHandler(this);
    }

    /**
     * Formats time as the elapsed text and writes it into the view. The notification is re-posted
     * only when it shows the file being played, and any exception from the title comparison or
     * from notify is swallowed.
     */
    protected void updateElapsedTime(long time) {
        if (notificationView != null) {
            elapsedTimeText = FormatUtil.formatDuration(0L, time, false);
            notificationView.setTextViewText(R.id.tv_notifi_total_rec_time, elapsedTimeText);
            try {
                if ((playingFileTitle != null) && (recordTitle.equals(playingFileTitle)))
                    notificationManager.notify(8193, notification);
            } catch (Exception e) {
                // do nothing.
            }
        }
    }

    /**
     * Flips recording between running and paused. State 2, the state broadcast after a start or
     * resume, is paused; state 3, broadcast after a pause, is resumed; anything else is ignored.
     */
    private void toggleRecordPause() {
        try {
            switch (this.binder.getRecordState()) {
                case 2:
                    binder.pauseRecording();
                    break;
                case 3:
                    binder.resumeRecording();
                    break;
                default:
                    break;

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because RemoteCallbackList allows one broadcast at a time, and every
     * beginBroadcast must be paired with finishBroadcast. A failing callback is logged and the
     * loop moves on to the next one.
     */
    synchronized void broadcastRenderState(int state, int position, int duration) {
        int count = rendererCallbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                RemoteServiceCallbackRenderer renderer = (RemoteServiceCallbackRenderer) rendererCallbacks
                        .getBroadcastItem(i);
                renderer.onRenderUpdate(state, position, duration);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        rendererCallbacks.finishBroadcast();
    }

    /**
     * Sends the recorder state to receivers of the RECEIVE_FROM_SERVICE action. The shown callers
     * send 2 for start or resume, 3 for pause and 4 for stop; the title is null except on start
     * and stop.
     */
    private void sendRecordStateIntent(int state, String savedFileTitle) {
        stateIntent.putExtra("state", state);
        stateIntent.putExtra("lastRecordedFileTitle", savedFileTitle);
        sendBroadcast(stateIntent);
    }

    /**
     * Only event 10 with exactly one value is sent, and the callback receives true only when that
     * value is 1. Any other event code or number of values is dropped without notice.
     */
    synchronized void broadcastStorageEvent(int eventType, int... data) {
        switch (eventType) {
            case 10:
                if (data.length == 1) {
                    int n = storageCallbacks.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        try {
                            RemoteServiceCallback callback = (RemoteServiceCallback) storageCallbacks
                                    .getBroadcastItem(i);
                            callback.onStorageStateChanged(data[0] == 1);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    storageCallbacks.finishBroadcast();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Recorder events: 100 carries an elapsed value, 101 a level cast to int, and 102 a state.
     * Each needs exactly one value; otherwise nothing is sent and no broadcast is opened.
     */
    synchronized void broadcastRecorderEvent(int what, long... data) {
        switch (what) {
            case 100:
                if (data.length == 1) {
                    int n = recorderCallbacks.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        try {
                            RemoteServiceCallbackRecorder callback = (RemoteServiceCallbackRecorder) recorderCallbacks
                                    .getBroadcastItem(i);
                            callback.onElapsedChanged(data[0]);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    recorderCallbacks.finishBroadcast();
                }
                break;

            case 101:
                if (data.length == 1) {
                    int n = recorderCallbacks.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        try {
                            RemoteServiceCallbackRecorder callback = (RemoteServiceCallbackRecorder) recorderCallbacks
                                    .getBroadcastItem(i);
                            callback.onLevelChanged((int) data[0]);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    recorderCallbacks.finishBroadcast();
                }
                break;

            case 102:
                if (data.length == 1) {
                    int status = (int) data[0];
                    int n = recorderCallbacks.beginBroadcast();
                    for (int i = 0; i < n; i++) {
                        try {
                            RemoteServiceCallbackRecorder callback = (RemoteServiceCallbackRecorder) recorderCallbacks
                                    .getBroadcastItem(i);
                            callback.onRecordStateChanged(status);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    // The notification is kept when the status is 2 or 3 or the binder reports
                    // progress 1, and is cancelled otherwise. If getPlayState throws, nothing is
                    // cancelled, but finishBroadcast still runs below.
                    boolean updateNoti = false;
                    try {
                        if ((status == 2) || (status == 3) || (binder.getPlayState() == 1)) {
                            updateNoti = true;
                        }

                        if (!updateNoti) {
                            cancelNotification();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    recorderCallbacks.finishBroadcast();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Deletes each requested path together with its MediaStore row. The two extras lists are
     * paired by position, and the loop runs over the path list, so the intent must carry both. A
     * RemoteException skips the remaining steps for that file only.
     */
    private void deleteRecordFiles(Intent intent) {
        Bundle extras = intent.getExtras();
        ArrayList<String> filePaths = extras
                .getStringArrayList("deleteFilePath");
        ArrayList<Integer> fileIds = extras
                .getIntegerArrayList("deleteFileID");

        for (int i = 0; i < filePaths.size(); i++) {

            String filePath;
            try {
                filePath = filePaths.get(i);

                if (!isInSaveFolder(filePath)) {
                    continue;
                }

                // The selected file is stopped if its play state is 1 or 2, and released before it
                // is deleted.
                if (filePath.equals(selectedFilePath)) {
                    switch (binder.getPlayState()) {
                        case 1:
                        case 2:
                            binder.stopPlayback();
                            break;
                        default:
                            break;
                    }
                    binder.releasePlayback();
                }
                binder.deleteFile(filePath);

                // The MediaStore id is taken from the same position in deleteFileID. The row is
                // removed after the file itself was deleted through the binder.
                Uri del = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, fileIds.get(i).intValue());
                getContentResolver().delete(del, null, null);

                // Each successful delete is announced separately with its path, so a receiver can
                // drop that one entry.
                Intent delIntent = new Intent("maven.recorder.service.DELETE_COMPLTE");
                delIntent.putExtra("delete_path", filePath);
                sendBroadcast(delIntent);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Resolves both paths canonically, which removes '..' parts, then requires the target to start
     * with the save folder plus a separator. With savePath /sdcard/MavenRecorder,
     * /sdcard/MavenRecorder/a.wav passes, while /sdcard/MavenRecorderX/a.wav and the folder itself
     * fail. Any IOException counts as outside the folder.
     */
    private boolean isInSaveFolder(String filePath) {
        try {
            String base = new File(savePath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fills the custom view for either mode. Play mode shows the message and records recordTitle
     * as the playing title; record mode shows currentFileTitle. The time is reset to zero and the
     * toggle shows the pause image.
     */
    private void updateNotificationContent(CharSequence message, CharSequence contentTitle,
            boolean playMode) {
        String toggleAction;
        String requestAction;
        if (playMode) {
            toggleAction = "maven.recorder.widget.REC_PLAY_TOGGLE";
            requestAction = "maven.recorder.widget.SEND_PLAY_TOGGLE_REQUEST";
            notificationView.setTextViewText(R.id.tv_notifi_file_name, message);
            playingFileTitle = recordTitle;
        } else {
            toggleAction = "maven.recorder.widget.REC_PAUSE_TOGGLE";
            requestAction = "maven.recorder.widget.SEND_TOGGLE_REQUEST";
            notificationView.setTextViewText(R.id.tv_notifi_file_name, currentFileTitle);
        }

        String toggleElapsedText = FormatUtil.formatDuration(0L, 0L, false);
        notificationView.setTextViewText(R.id.tv_notifi_total_rec_time, toggleElapsedText);

        notificationView.setImageViewResource(R.id.bt_notifi_rec_toggle, R.drawable.selector_notification_pause);

        // Both buttons get one-shot service intents whose request codes are the button ids, so the
        // two PendingIntents stay distinct.
        PendingIntent toggle = PendingIntent.getService(this, R.id.bt_notifi_rec_toggle, new Intent(
                toggleAction), PendingIntent.FLAG_ONE_SHOT);
        PendingIntent stop = PendingIntent.getService(this, R.id.bt_notifi_rec_stop, new Intent(
                requestAction), PendingIntent.FLAG_ONE_SHOT);

        notificationView.setOnClickPendingIntent(R.id.bt_notifi_rec_toggle, toggle);
        notificationView.setOnClickPendingIntent(R.id.bt_notifi_rec_stop, stop);

        // contentView is assigned after setLatestEventInfo because that call installs the standard
        // layout as the content view, which would otherwise replace the custom one.
        notification.contentIntent = contentPendingIntent;
        notification.setLatestEventInfo(this, contentTitle, message, contentPendingIntent);
        notification.contentView = notificationView;
    }

    /**
     * The first call, with notificationShown false, builds an ongoing notification with the record
     * or play icon, hides the time field in record mode, posts it and makes the service foreground
     * under id 8193. Later calls only change the toggle image and action and re-post.
     */
    private void showNotification(CharSequence message, boolean playMode) {
        if (!notificationShown) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int visibility;
            int imageResId;
            if (playMode) {
                imageResId = R.drawable.notification_image_play_2;
                visibility = View.VISIBLE;
            } else {
                imageResId = R.drawable.notification_image_rec_2;
                visibility = View.GONE;
            }

            CharSequence contentTitle = resources
                    .getString(R.string.Notification_AppName);
            CharSequence tickerText = message;
            if (playMode) {
                // The play-mode ticker is the playing text, " : ", then title.ext with the
                // extension lower-cased. selectedFileExtension must already have been set by
                // selectRecordFile.
                tickerText = new StringBuilder(resources
                        .getString(R.string.Notification_PlayingText)).append(" : ")
                        .append(recordTitle).append(".")
                        .append(selectedFileExtension.toLowerCase()).toString();
            }
            notification = new Notification(R.drawable.status_ic, tickerText, System
                    .currentTimeMillis());
            contentPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                    RecorderMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
            notificationView = new RemoteViews(getPackageName(), R.layout.notification_recorder);
            notificationView.setViewVisibility(R.id.tv_notifi_total_rec_time, visibility);
            notificationView.setImageViewResource(R.id.iv_icon, imageResId);
            if (elapsedSeconds > notifyIntervalSeconds) {
                if (playMode)
                    notificationView.setTextViewText(R.id.tv_notifi_total_rec_time,
                            elapsedTimeText);
            }
            // Restarts at 0 for each newly built notification, after the interval check above has
            // read it.
            elapsedSeconds = 0;

            updateNotificationContent(message, contentTitle, playMode);

            notification.contentIntent = contentPendingIntent;
            // Marked as ongoing. startForeground ties the service to this same notification until
            // cancelNotification calls stopForeground.
            notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(8193, notification);
            startForeground(8193, notification);
            notificationShown = true;
        } else {
            String mode;
            int id;
            if (playMode) {
                mode = "maven.recorder.widget.REC_PLAY_TOGGLE";
                // Player state 2 shows the play image and recorder state 3 shows the record image,
                // matching what toggleRecordPlay and toggleRecordPause do for those states; every
                // other state shows pause.
                switch (audioPlayer.getState()) {
                    case 2:
                        id = R.drawable.selector_notification_play;
                        break;
                    default:
                        id = R.drawable.selector_notification_pause;
                        break;
                }
            } else {
                mode = "maven.recorder.widget.REC_PAUSE_TOGGLE";
                switch (audioRecorder.getState()) {
                    case 3:
                        id = R.drawable.selector_notification_rec;
                        break;
                    default:
                        id = R.drawable.selector_notification_pause;
                        break;
                }
            }

            notificationView.setImageViewResource(R.id.bt_notifi_rec_toggle, id);
            // A new one-shot PendingIntent is attached each time because a one-shot intent can be
            // sent only once.
            PendingIntent pIntent2 = PendingIntent.getService(this, R.id.bt_notifi_rec_toggle,
                    new Intent(mode), PendingIntent.FLAG_ONE_SHOT);
            notificationView.setOnClickPendingIntent(R.id.bt_notifi_rec_toggle, pIntent2);
            notificationManager.notify(8193, notification);
        }
    }

    /**
     * Rescans folderPath into the file index and merges stored details into it. If the index does
     * not exist yet, initRecordFileIndex creates it and runs syncRecordInfo(savePath) itself
     * before this scan continues, so the save folder is scanned first.
     */
    boolean syncRecordInfo(String folderPath) {
        boolean result = false;
        // Nothing is scanned unless sdCardStateManager reports ready. In that case the method
        // returns false.
        if (this.sdCardStateManager.isReady()) {
            if (this.recordFileIndex == null)
                initRecordFileIndex();
            if (this.recordFileIndex != null) {
                this.recordFileIndex.scanFolder(folderPath);
                // A fresh list is read on each sync, so rows inserted by stopRecording since the
                // last call are included.
                ArrayList list = (ArrayList) this.recordInfoStore.listSounds();
                int listSize = list.size();
                int fileCount = this.recordFileIndex.getCount();
                // Each file takes its details from the first database row with the same path;
                // other rows are not checked. The record index receives that row's list index as
                // text. The cost is files × rows comparisons.
                for (int k = 0; k < fileCount; k++) {
                    SoundFileInfo soundFileInfo = this.recordFileIndex.getFile(k);
                    String fullPath = soundFileInfo.getFullPath();
                    // copy the stored details of the matching database entry onto the file
                    for (int m = 0; m < listSize; m++) {
                        RecordInfo detailInfo = (RecordInfo) list.get(m);
                        if ((detailInfo != null) && (detailInfo.getPath().equals(fullPath))) {
                            soundFileInfo.setBitrate(detailInfo.getBitrate());
                            soundFileInfo.setChannels(detailInfo.getChannels());
                            soundFileInfo.setDuration(detailInfo.getDuration());
                            soundFileInfo.setFileSize(detailInfo.getFileSize());
                            soundFileInfo.setExtension(detailInfo.getFormat());
                            soundFileInfo.setRecordIndex(m + "");
                            soundFileInfo.setModifiedDate(detailInfo.getModifiedDate());
                            soundFileInfo.setSampleRate(detailInfo.getSampleRate());
                            soundFileInfo.setType(detailInfo.getType());
                            break;
                        }
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Passing false does nothing and returns true. Otherwise playback is paused, the recorder
     * listener is set, a free name is chosen and the recorder is initialized and started. Only
     * when both steps succeed is the record notification rebuilt, recordConfig.saveFileName called
     * and state 2 broadcast.
     */
    boolean startRecording(boolean start) {
        boolean result = false;

        if (!start) {
            result = true;
        } else {
            try {
                // When the binder reports progress 1 (playing), playback is paused before
                // recording starts.
                switch (binder.getPlayState()) {
                    case 1:
                        binder.pausePlayback();
                        break;
                    default:
                        break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            registerRecordListener();

            // fileInfos is {title, format, sample-rate entry, type index} as built by
            // generateUniqueFileName. The last two are parsed as numbers here.
            String[] fileInfos = generateUniqueFileName();
            int sampleRate = Integer.parseInt(fileInfos[2]);
            int outputType = Integer.parseInt(fileInfos[3]);

            if ((audioRecorder != null) && (recordConfig != null)) {
                recordStartTime = System.currentTimeMillis();
                currentFileTitle = fileInfos[0];
                currentQuality = RecorderSettings.TYPE_NAMES[recordConfig
                        .getTypeIndex()];
                // For example, title Rec01 with format mp3 gives savePath/Rec01.mp3.
                currentFilePath = savePath + "/" + fileInfos[0] + "." + fileInfos[1];
                currentChannelCount = "1"; // MONO.
                currentFormat = RecorderSettings.FORMAT_NAMES[recordConfig
                        .getFormatIndex()];
                if (currentFormat.toLowerCase().equals("mp3")) {
                    this.currentBitrate = "128000";
                } else {
                    // sampleRate holds the sample-rate entry from fileInfos[2], so this is rate ×
                    // 16 bits × 1 channel. For example, a rate of 44100 gives 705600. MP3 instead
                    // uses a fixed 128000.
                    currentBitrate = sampleRate * 16 * 1 + "";
                }
                currentSampleRate = sampleRate + "";

                // The bitrate string is parsed back to an int here, and 1 is passed as the channel
                // count, matching currentChannelCount.
                result = audioRecorder.initRecording(getApplicationContext(), savePath,
                        currentFilePath, Integer.parseInt(currentBitrate), sampleRate, 1, outputType);
                Log.d("bbb", new File(currentFilePath).exists() + "있음?   ===>" + currentFilePath);
                if (result) {
                    result = audioRecorder.startRecording();
                    if (result) {
                        String msg = resources.getString(R.string.Notification_RecordingText);
                        // Cleared so that showNotification builds a fresh record notification even
                        // while a play notification is showing.
                        notificationShown = false;
                        showNotification(msg, false);

                        recordConfig.saveFileName();
                        sendRecordStateIntent(2, currentFileTitle);
                    }
                } else {
                    Log.e("TTTT", "RecStart Error:" + result);
                }
            }
        }
        return result;
    }

    /**
     * Delegates to the index, so recordFileIndex must already exist.
     */
    String[] getRecordFileInfo(int fileNumber) {
        return recordFileIndex.getFileTags(fileNumber);
    }

    /**
     * Returns the recorder state. When doNotification is true, it also posts message 102 to
     * messageHandler with the state in arg1, sending any state outside 0 to 4 as -1. Going through
     * the handler means the message is handled later on the handler's thread, not inside this
     * call.
     */
    int getRecordStateAndNotify(boolean doNotification) {
        int state = audioRecorder.getState();

        if (doNotification) {
            Message msg = new Message();
            msg.what = 102;
            msg.arg1 = -1;
            switch (state) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    msg.arg1 = state;
                    break;
                default:
                    msg.arg1 = -1;
            }
            messageHandler.sendMessage(msg);
        }
        return state;
    }

    /**
     * Play toggle from the notification: states 2 and 3 start playback, state 1 pauses it, and all
     * other states are ignored.
     */
    private void toggleRecordPlay() {
        try {
            switch (binder.getPlayState()) {
                case 2:
                case 3:
                    binder.startPlayback();
                    break;
                case 1:
                    binder.pausePlayback();
                    break;
                default:
                    break;

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Event 200 needs two values, which are passed to onPlaybackProgress. Event 202 needs one
     * value, cast to int as the play state. A wrong event code or number of values sends nothing.
     */
    synchronized void broadcastProgressEvent(int what, long... args) {
        switch (what) {
            case 200:
                if (args.length == 2) {
                    int N = this.playerCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        try {
                            RemoteServiceCallbackPlayer cb = (RemoteServiceCallbackPlayer) this.playerCallbacks
                                    .getBroadcastItem(i);
                            cb.onPlaybackProgress(args[0], args[1]);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    this.playerCallbacks.finishBroadcast();
                }
                break;
            case 202:
                if (args.length == 1) {
                    int state = (int) args[0];
                    int N = this.playerCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        try {
                            RemoteServiceCallbackPlayer cb = (RemoteServiceCallbackPlayer) this.playerCallbacks
                                    .getBroadcastItem(i);
                            cb.onPlayStateChanged(state);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    this.playerCallbacks.finishBroadcast();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releases the current player before initializing it with fileName, then calls
     * setCanPlayControl(true) on the Bluetooth manager and sets the player listener. File details
     * are copied, and the wake lock taken, only when the index knows the path. The result is the
     * player's init result either way.
     */
    boolean selectRecordFile(String fileName) {
        Log.d("aaa", "여기하누");
        audioPlayer.playRelease();

        boolean result = audioPlayer.playInit(fileName);
        if (result) {
            this.bluetoothManager.setCanPlayControl(true);
            registerPlayerListener();

            SoundFileInfo fileInfo = recordFileIndex.findFile(fileName);
            if (fileInfo != null) {
                recordTitle = fileInfo.getBaseName();
                selectedFilePath = fileInfo.getFullPath();
                selectedFileDuration = fileInfo.getDuration();
                selectedFileType = fileInfo.getType();
                selectedFileExtension = fileInfo.getSuffix();
                selectedFileSampleRate = fileInfo.getSampleRate();
                selectedFileChannels = fileInfo.getChannels();
                selectedFileBitrate = fileInfo.getBitrate();
                selectedFileModified = fileInfo.getModifiedDate();
                selectedFileSize = fileInfo.getFileSize();

                if (wakeLock != null)
                    wakeLock.acquire();
            } else {
                Log.e("TTTT", "mSFS is null");
            }
        }
        return result;
    }

    private void handleWidgetToggle() {
        try {
            int state = binder.getRecordState();
            // States 3 and 2 call stopRecording, while 0, 1 and 4 call startRecording(true). Any
            // other state throws so that it is logged by the catch below.
            if ((state == 3) || (state == 2)) {
                binder.stopRecording();
            } else if ((state == 0) || (state == 1) || (state == 4)) {
                binder.startRecording(true);
            } else {
                // For an unknown state, stopRecording is still called before the throw, so the
                // recorder is asked to stop before the error is logged.
                binder.stopRecording();
                throw new RemoteException();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only stops playback through the binder; there is no start branch.
     */
    private void handleWidgetPlayToggle() {
        try {
            binder.stopPlayback();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the file index and the database store lazily, each at most once, and then syncs with
     * savePath. Nothing happens until sdCardStateManager reports ready, so callers must expect
     * both to stay null until then.
     */
    final void initRecordFileIndex() {
        if (this.sdCardStateManager.isReady()) {
            if (this.recordFileIndex == null)
                this.recordFileIndex = new SoundFileList(this, savePath);
            if (this.recordInfoStore == null) {
                this.recordInfoStore = new SoundDao(this);
                this.recordList = ((ArrayList) this.recordInfoStore.listSounds());
            }

            syncRecordInfo(savePath);
        }
    }

    public static SavePathReceiver savePathReceiver;

    /**
     * Asks recordConfig for a name and calls advanceFileName whenever a file with that name and
     * the current format already exists in savePath. The loop has no limit and ends only when a
     * free name comes back.
     */
    final String[] generateUniqueFileName() {
        while (true) {
            String fileName = this.recordConfig.getFileName();
            String format = RecorderSettings.FORMAT_NAMES[this.recordConfig.getFormatIndex()];
            String type = this.recordConfig.getTypeIndex() + "";
            if (FileUtils.fileExists(savePath, fileName, format))
                this.recordConfig.advanceFileName();
            else
                return new String[] {
                        fileName,
                        format,
                        RecorderSettings.SAMPLE_RATE_NAMES[this.recordConfig
                                .getSampleRateIndex()], type
                };
        }
    }

    /**
     * Resuming calls startRecording on the controller again. On success the notification toggle is
     * refreshed, and state 2 is broadcast without a title.
     */
    final boolean resumeRecording() {
        boolean result = audioRecorder.startRecording();
        if (result) {
            showNotification(resources
                    .getString(R.string.Notification_RecordingText), false);
            sendRecordStateIntent(2, null);
        }

        return result;
    }

    /**
     * Passes a null message, which is only used if a new notification has to be built. State 3 is
     * broadcast without a title.
     */
    final boolean pauseRecording() {
        boolean result = audioRecorder.pauseRecording();
        if (result) {
            showNotification(null, false);
            sendRecordStateIntent(3, null);
        }

        return result;
    }

    /**
     * After a successful stop, the notification is removed and state 4 is sent with the title.
     * Then the file's time, size and duration are read, a database row is written and the media
     * scanner is asked to index the file.
     */
    final boolean stopRecording() {
        boolean result = audioRecorder.stopRecording();
        if (result) {
            cancelNotification();
            sendRecordStateIntent(4, currentFileTitle);

            File file = new File(currentFilePath);
            if ((file != null) && (file.canRead())) {
                this.currentFileModified = (file.lastModified() + "");
                this.currentFileSize = (file.length() + "");
                this.currentDuration = (audioRecorder.getElapsed() + "");
            }
            // A file that cannot be read has no size to parse and is not saved.
            if (file.canRead()) {
                int duration = -1;
                try {
                    duration = Integer.parseInt(this.currentDuration);
                } catch (Exception e) {
                }
                // The duration is also computed from channels, rate, bitrate and file size, using
                // the string values saved by startRecording. For example, elapsed 5000 against
                // computed 4800 stores 5000, while an unparsable elapsed value (-1) against 4800
                // stores 4800.
                String computed[] = FormatUtil.computeRecordTime(
                        Integer.parseInt(this.currentChannelCount),
                        Integer.parseInt(this.currentSampleRate),
                        Integer.parseInt(this.currentBitrate),
                        Integer.parseInt(this.currentFileSize), "IGNORE", -1L);
                int computeDuration = 0;
                try {
                    computeDuration = Integer.parseInt(computed[0]);
                } catch (Exception e) {
                }
                this.savedDuration = "";
                // The stored duration is the larger of the recorder's elapsed value and the
                // duration computed from the file size. If elapsed cannot be parsed, it stays -1
                // and the computed value wins. The chosen value is kept in savedDuration.
                if (computeDuration < duration) {
                    this.savedDuration += duration;
                } else {
                    this.savedDuration += computeDuration;
                }
                RecordInfo record = new RecordInfo(this.currentQuality, this.currentFileTitle,
                        this.currentFilePath, this.currentChannelCount, this.currentBitrate,
                        this.currentFormat, this.currentFileSize, this.savedDuration,
                        this.currentSampleRate, this.currentFileModified);
                this.recordInfoStore.insertSound(record);
                Log.i("jsmith", "Make save fileInfo = " + record.toString());

                // Passing null as the MIME type leaves the scanner to infer the type from the
                // file.
                mediaScanner.scanFile(file.getAbsolutePath(), null);
            }
        }
        return result;
    }

    private Handler messageHandler;
    private String savedDuration;

    /**
     * The message is title.ext, for example memo.wav for title memo and extension WAV.
     * String.valueOf turns a null title into the text null instead of throwing.
     */
    private void showPlayingNotification() {
        showNotification(
                new StringBuilder(String.valueOf(this.recordTitle))
                        .append(".")
                        .append(this.selectedFileExtension.toLowerCase())
                        .toString(),
                true);
    }

    /**
     * Stops the foreground state and cancels only when an earlier showNotification has obtained
     * the manager. notificationShown is cleared either way, so the next show rebuilds the
     * notification.
     */
    final void cancelNotification() {
        if (this.notificationManager != null) {
            stopForeground(true);
            this.notificationManager.cancel(8193);
        }
        this.notificationShown = false;
    }

    /**
     * A false result from setCallback is only logged, and recording still goes ahead.
     */
    private void registerRecordListener() {
        boolean result = audioRecorder.setCallback(new DurationListener(this));
        if (!result)
            RecorderLog.error("initRecordListener Error");
    }

    private void registerPlayerListener() {
        audioPlayer.setListener(new PlaybackStateListener(this));
    }

    /**
     * On success, broadcasts the new state, shows or updates the play notification and takes the
     * wake lock. A failed start changes nothing.
     */
    final boolean startPlayback() {
        boolean result = audioPlayer.playStart();
        if (result) {
            // As in startRecording: a notification that shows another file is rebuilt for this one.
            if (!String.valueOf(recordTitle).equals(playingFileTitle))
                notificationShown = false;
            broadcastPlayerState();
            showPlayingNotification();
            // Taken again when playback starts after a stop released it.
            if (wakeLock != null)
                wakeLock.acquire();
        }
        return result;
    }

    final boolean pausePlayback() {
        boolean result = audioPlayer.playPause();
        if (result) {
            broadcastPlayerState();
            showPlayingNotification();
        }
        return result;
    }

    /**
     * Rewinds to 0 after stopping, so the next start begins from the beginning. It then removes
     * the notification, broadcasts the state and releases the wake lock.
     */
    final boolean stopPlayback() {
        boolean result = audioPlayer.playStop(new boolean[0]);
        if (result) {
            audioPlayer.seekTo(0L);
            cancelNotification();
            broadcastPlayerState();
            if (wakeLock != null)
                wakeLock.release();
        }
        return result;
    }

    /**
     * Unlike stopPlayback, this neither rewinds nor touches the notification; it only broadcasts
     * the state and releases the wake lock.
     */
    final boolean releasePlayback() {
        boolean result;
        result = audioPlayer.playRelease();
        if (result) {
            broadcastPlayerState();
            if (wakeLock != null)
                wakeLock.release();
        }

        return result;
    }

    /**
     * Always reports success, whatever the seek did.
     */
    final boolean skipToNext() {
        audioPlayer.seekForward();
        return true;
    }

    final boolean skipToPrevious() {
        audioPlayer.seekBackward();
        return true;
    }

    /**
     * Reads the player state, sends it to player callbacks as event 202 and also returns it to the
     * caller.
     */
    final int broadcastPlayerState() {
        int state = audioPlayer.getState();

        broadcastProgressEvent(202, state);
        return state;
    }

    final int getRecordFileCount() {
        int result;
        // Returns 0 when no index exists yet, and -1 when an index exists but
        // sdCardStateManager is not ready.
        if (this.recordFileIndex == null) {
            result = 0;
        } else {
            boolean exist = sdCardStateManager.isReady();

            if (exist)
                result = recordFileIndex.getCount();
            else
                result = -1;
        }
        return result;
    }

    /**
     * Every bind receives the same binder object.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("MavenService.java", "onBind()");
        return binder;
    }

    /**
     * The order matters here: the preference sets savePath before the folder is ensured, the state
     * managers exist before initRecordFileIndex, and the wake lock exists before any playback
     * method uses it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        this.licensed = AdBuilder.isPaidVersion(getApplicationContext());

        // get or default shared preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        MavenService.savePath = prefs.getString("save_path", MavenService.savePath);

        // The connection is opened here with MediaScanListener as its client. stopRecording later
        // calls scanFile on it.
        mediaScanner = new MediaScannerConnection(this, mediaScannerClient);
        mediaScanner.connect();

        contentResolver = getContentResolver();
        MavenService.instance = this;
        appInfo = new AppInfo(this);
        resources = getResources();

        maven.recorder.settings.RecorderSettings.initPsc(this);
        maven.recorder.settings.RecorderSettings.initVmsns(this);
        maven.recorder.settings.RecorderSettings.initPams(this);
        maven.recorder.settings.RecorderSettings.initBasic(this);

        DirectoryUtil.ensureDirectory(savePath);

        // recorder setting.
        if (recordConfig == null)
            recordConfig = new RecorderSettings(this);

        stateIntent = new Intent("maven.recorder.widget.RECEIVE_FROM_SERVICE");

        // broadcast receiver setting.
        savePathReceiver = new SavePathReceiver(this);
        registerReceiver(savePathReceiver,
                new IntentFilter("maven.recorder.setting_SAVE_PATH_CHANGE"));

        // recorder & player controller
        audioRecorder = new RecorderController(this);
        audioPlayer = new AudioPlayTube();
        renderThread = new AudioRenderThread();
        renderThread.setListener(new RenderStateListener(this));
        bluetoothManager = new BlueToothReceiverManager(this);
        bluetoothManager.setListener(new BluetoothStateListener(this));
        sdCardStateManager = new SdCardStateManager(this);
        sdCardStateManager.setListener(new SdCardStateListener(this));
        callReceiverManager = new PhoneCallStateManager(this);
        callReceiverManager.setCallStateListener(new TelephonyStateListener(this));

        // wake lock
        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Without reference counting, one release frees the lock however many times it was
        // acquired.
        wakeLock.setReferenceCounted(false);

        // This runs last because it needs sdCardStateManager, which is created just above.
        initRecordFileIndex();

        RecorderLog.info("MavenService:onCreate()!!");
    }

    /**
     * Closes the database and releases the wake lock first. It then asks ActivityManager to
     * restart the package and its :remote process, and ends the process with System.exit.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (recordInfoStore != null)
            recordInfoStore.closeDatabase();
        if (wakeLock != null)
            wakeLock.release();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.restartPackage(getPackageName() + ":remote");
        am.restartPackage(getPackageName());
        System.exit(0);
        unregisterReceiver(savePathReceiver);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Keeps the most recent start id in the field before passing the call on.
        this.startId = startId;
        super.onStart(intent, startId);
    }

    /**
     * Routes the intent action to the delete handler, the widget record and play requests, or the
     * notification toggles. A null intent or an intent without an action does nothing, and the
     * superclass default is returned in every case.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null)
            action = intent.getAction();

        if (action == null) {
            // do nothing.
        } else if ("maven.recorder.delete_request"
                .equals(action)) {
            deleteRecordFiles(intent);
        } else if ("maven.recorder.widget.SEND_TOGGLE_REQUEST"
                .equals(action)) {
            handleWidgetToggle();
        } else if ("maven.recorder.widget.SEND_PLAY_TOGGLE_REQUEST"
                .equals(action)) {
            handleWidgetPlayToggle();
        } else if ("maven.recorder.widget.REC_PAUSE_TOGGLE"
                .equals(action)) {
            toggleRecordPause();
        } else if ("maven.recorder.widget.REC_PLAY_TOGGLE"
                .equals(action)) {
            toggleRecordPlay();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("MavenService.java", "onUnbind()");
        return super.onUnbind(intent);
    }
}
