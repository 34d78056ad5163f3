/*
 * Carries one recording's file path across a Parcel. writeToParcel writes the single string that
 * the Parcel constructor reads back, so any added field must be written and read in the same
 * order.
 */
package maven.recorder.units;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recording, as passed between screens: its file path.
 */
public class SoundUnit implements Parcelable {
	public static final Parcelable.Creator<SoundUnit> CREATOR = new SoundUnitCreator();

	private String path;

	public SoundUnit(final Parcel in) {
		path = in.readString();
	}

	public String getPath() {
		return path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(path);
	}
}
