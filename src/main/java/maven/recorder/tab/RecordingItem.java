/*
 * Id, path and duration of one listed recording, cached by list position.
 */
package maven.recorder.tab;

class RecordingItem {

	final SoundListFragment tab;
	int id;
	String path;
	long duration;

	public RecordingItem(final SoundListFragment tab, int id, String path, long duration){
		this.tab = tab;
		this.id = id;
		this.path = path;
		this.duration = duration;
	}
}
