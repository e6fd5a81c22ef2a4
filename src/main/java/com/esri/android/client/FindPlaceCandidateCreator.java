/*
 * A Parcelable creator that rebuilds a FindPlaceCandidate from a parcel and allocates
 * FindPlaceCandidate arrays of the requested size.
 */
package com.esri.android.client;

import android.os.Parcel;
import android.os.Parcelable;

final class FindPlaceCandidateCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		return new FindPlaceCandidate(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new FindPlaceCandidate[size];
	}

}
