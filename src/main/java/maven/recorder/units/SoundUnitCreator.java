/*
 * Rebuilds SoundUnit objects and arrays from a Parcel for Android's Parcelable machinery.
 */
package maven.recorder.units;

import android.os.Parcel;
import android.os.Parcelable;

class SoundUnitCreator implements Parcelable.Creator<SoundUnit> {
	public SoundUnit createSoundUnit(final Parcel in) {
		return new SoundUnit(in);
	}

	public SoundUnit[] newSoundUnitArray(final int size) {
		return new SoundUnit[size];
	}

	@Override
	public SoundUnit createFromParcel(final Parcel in) {
		// Both interface methods delegate to the public helpers.
		return createSoundUnit(in);
	}

	@Override
	public SoundUnit[] newArray(final int size) {
		return newSoundUnitArray(size);
	}
}
