/*
 * Turns each periodic AudioRecord notification into one processPage call, skipped while paused,
 * after any running page ends.
 */
package maven.recorder.audio;

import android.media.AudioRecord;

class PositionListener implements AudioRecord.OnRecordPositionUpdateListener {

	final AudioRecCore owner;

	PositionListener(AudioRecCore owner) {
		this.owner = owner;
	}

	@Override
	public void onMarkerReached(AudioRecord recorder) {
	}

	@Override
	public void onPeriodicNotification(AudioRecord recorder) {
		if (this.owner.paused == false) {
			while (this.owner.busy == true);
			this.owner.processPage();
		}
	}

}
