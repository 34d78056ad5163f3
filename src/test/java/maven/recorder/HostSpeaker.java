package maven.recorder;

import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's speaker: takes 16-bit writes at the pace a device plays them, and keeps them (Robolectric's
 * AudioTrack takes none).
 */
@Implements(AudioTrack.class)
public class HostSpeaker extends ShadowAudioTrack {
	public static final List<Short> out = new ArrayList<>();
	@RealObject AudioTrack track;

	@Implementation
	protected int native_write_short(short[] data, int off, int size, int format, boolean blocking) {
		synchronized (out) {
			for (int i = 0; i < size; i++) out.add(data[off + i]);
		}
		try {
			Thread.sleep(size * 1000L / (track.getSampleRate() * track.getChannelCount()));
		} catch (InterruptedException e) {
		}
		return size;
	}
}
