package maven.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import maven.recorder.paid.RecorderMainActivity;
import maven.recorder.service.MavenService;
import mediastore.MediaStoreProvider;

/**
 * Plays the Android host's part under Robolectric: the media store, the service binding, the
 * delivery of started-service intents, the microphone and its position events, and screenshots.
 */
public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	public ServiceController<MavenService> serviceController;
	public MavenService service;
	public ActivityController<RecorderMainActivity> activityController;
	public RecorderMainActivity activity;
	/** Frequency of the microphone's tone; 0 is silence. */
	public volatile double toneHz = 440;
	/** Sample rate the tone is made for. */
	public volatile int micRate = 16000;
	private double phase;

	/** Starts the host's parts and launches the app's main screen. */
	public static Host start() {
		Host host = new Host();
		host.startService();
		host.activityController = Robolectric.buildActivity(RecorderMainActivity.class).setup();
		host.activity = host.activityController.get();
		host.idle();
		return host;
	}

	/** The media store, the microphone and the service with its binding, without an activity. */
	public void startService() {
		// Statics outlive a test in Robolectric's class loader: start each test as a new process.
		RecorderMainActivity.service = null;
		RecorderMainActivity.serviceBinder = null;
		RecorderMainActivity.serviceBound = false;
		MavenService.savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MavenRecorder";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (toneHz == 0 ? 0 : 12000 * Math.sin(phase));
					phase += 2 * Math.PI * toneHz / micRate;
				}
				return size;
			}
		});
		serviceController = Robolectric.buildService(MavenService.class).create();
		service = serviceController.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MavenService.class),
				service.onBind(new Intent(app, MavenService.class)));
	}

	/** Runs what is queued on the main thread and hands started-service intents to the service. */
	public void idle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				if (started.getAction() != null)
					service.onStartCommand(started, 0, 1);
			}
		}
	}

	/** Waits on background work (scans, decoding) while running the main thread. */
	public void waitFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	/** Raises the microphone's periodic position event, as the device does once per period. */
	public void micPeriods(int count) throws Exception {
		AudioRecord record = (AudioRecord) field(field(field(service, "audioRecorder"), "core"), "audioRecord");
		Method post = AudioRecord.class.getDeclaredMethod("postEventFromNative", Object.class, int.class,
				int.class, int.class, Object.class);
		post.setAccessible(true);
		for (int i = 0; i < count; i++) {
			post.invoke(null, new WeakReference<>(record), 3, 0, 0, null);
			idle();
		}
	}

	/** Reads a field that the app keeps to itself. */
	public static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Draws the activity's window to a PNG under target/screens/. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
