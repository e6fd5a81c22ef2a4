/*
 * Holds one place-search candidate: name, point location, envelope extent, an integer score and a
 * spatial reference. It is Parcelable so it can travel in intents; the constructor that takes a
 * Parcel reads the fields in exactly the order writeToParcel writes them. Candidates compare by
 * score, and getConfidence groups the score into three bands.
 */
package com.esri.android.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

public class FindPlaceCandidate implements Parcelable, Comparable {
	private String name;
	private Point location;
	private Envelope extent;
	private Integer score;
	private SpatialReference spatialReference;

	public final String getName() {
		return name;
	}

	public final Point getLocation() {
		return location;
	}

	public final Envelope getExtent() {
		return extent;
	}

	public final SpatialReference getSpatialReference() {
		return spatialReference;
	}

	public final String getConfidence() {
		// A null score gives a null confidence, which toString prints as "null".
		if (score == null) {
			return null;
		}
		String result = "high";
		// Bands are: below 34 is low, 34 to 66 is medium, 67 and up is high. For example, a score
		// of 50 gives "medium".
		if (score < 34) {
			result = "low";
		} else if (score < 67) {
			result = "medium";
		}
		return result;
	}

	public FindPlaceCandidate(String name, Point location, Envelope extent, Integer score, SpatialReference spatialReference) {
		this.name = name;
		this.location = location;
		this.extent = extent;
		this.score = score;
		this.spatialReference = spatialReference;
	}

	@Override
	public int hashCode() {
		int result = 1;
		// Each field is folded in with multiplier 37, and a null field adds 0.
		result = 37 * result + (name == null ? 0 : name.hashCode());
		result = 37 * result + (location == null ? 0 : location.hashCode());
		result = 37 * result + (extent == null ? 0 : extent.hashCode());
		result = 37 * result + (score == null ? 0 : score.hashCode());
		result = 37 * result + (spatialReference == null ? 0 : spatialReference.hashCode());
		return result;
	}

	public String toString() {
		String string = "";
		string += "Name=" + (name == null?null:name);
		string += ", Location.X=" + (location == null?null:location.getX());
		string += ", Location.Y=" + (location == null?null:location.getY());
		string += ", Extent.XMin=" + (extent == null?null:extent.getXMin());
		string += ", Extent.YMin=" + (extent == null?null:extent.getYMin());
		string += ", Extent.XMax=" + (extent == null?null:extent.getXMax());
		string += ", Extent.YMax=" + (extent == null?null:extent.getYMax());
		string += ", Score=" + (score == null?null:score);
		string += ", Confidence=" + getConfidence();
		string += ", SpatialReference=" + (spatialReference == null?null:spatialReference.getID());
		return string;
	}

	public FindPlaceCandidate(Parcel parcel) {
		name = parcel.readString();
		// The array lengths must match what writeToParcel wrote: 2 for x/y and 4 for xmin, ymin,
		// xmax, ymax.
		double[] xy = new double[2];
		parcel.readDoubleArray(xy);
		this.location = new Point(xy[0], xy[1]);
		double[] minmax = new double[4];
		parcel.readDoubleArray(minmax);
		extent = new Envelope(minmax[0], minmax[1], minmax[2], minmax[3]);
		// After unparcelling, score, location and extent are always non-null, even if the written
		// object had other values.
		score = new Integer(parcel.readInt());
		// Rebuilt from the integer ID written by writeToParcel.
		spatialReference = SpatialReference.create(parcel.readInt());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeString(name);
		// Location, extent, score and spatialReference are all dereferenced here, so each must be
		// non-null to be parcelled.
		double[] xy = new double[] { location.getX(), location.getY() };
		parcel.writeDoubleArray(xy);
		double[] minmax = new double[] { extent.getXMin(), extent.getYMin(), extent.getXMax(), extent.getYMax() };
		parcel.writeDoubleArray(minmax);
		parcel.writeInt(score);
		parcel.writeInt(spatialReference.getID());
	}

	/**
	 * Android looks up this public static CREATOR field by name to rebuild instances from a
	 * Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new FindPlaceCandidateCreator();

	public int compareTo(Object object) {
		FindPlaceCandidate item = (FindPlaceCandidate) object;
		// Sorting a list of candidates orders it by ascending score.
		return this.score.compareTo(item.score);
	}
}
