/*
 * Receives elapsed milliseconds and level changes from AudioRecCore.
 */
package maven.recorder.audio;

public interface RecordCallback {
	void onTime(long elapsedTime);

	void onLevel(int levelNum);
}
