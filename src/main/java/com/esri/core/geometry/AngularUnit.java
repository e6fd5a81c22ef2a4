/*
 * Represents an angular unit of measure identified by a well-known ID, with its names,
 * abbreviation and ID fetched from native code on first use and cached in fields inherited from
 * Unit. Conversions rely on getUnitToBaseFactor from Unit: multiplying by it gives base units
 * (radians) and dividing by it comes back.
 */
package com.esri.core.geometry;

public class AngularUnit extends Unit
{
  /**
   * Package-private; only the WKID is stored, and every other property is resolved on demand.
   */
  AngularUnit(int wkid)
  {
    this.mWKID = wkid;
  }

  public String getName() {
    // Null means not fetched yet; if native code returns null, the lookup is repeated on every
    // call.
    if (this.mName == null) {
      this.mName = nativeGetName(this.mWKID);
    }

    return this.mName;
  }

  public String getDisplayName() {
    if (this.mDisplayName == null) {
      this.mDisplayName = nativeGetDisplayName(this.mWKID);
    }

    return this.mDisplayName;
  }

  public String getPluralDisplayName() {
    if (this.mPluralDisplayName == null) {
      this.mPluralDisplayName = nativeGetPluralDisplayName(this.mWKID);
    }

    return this.mPluralDisplayName;
  }

  public String getAbbreviation() {
    if (this.mAbbreviation == null) {
      this.mAbbreviation = nativeGetAbbreviation(this.mWKID);
    }

    return this.mAbbreviation;
  }

  public int getID() {
    // -1 marks the int ID as not yet fetched, since an int field cannot be null.
    if (this.mID == -1) {
      this.mID = nativeGetID(this.mWKID);
    }

    return this.mID;
  }

  public double getConversionFactor(Unit other)
  {
    // Only angular units are accepted; a unit of another type throws GeometryException.
    if (other.getUnitType() != Unit.UnitType.Angular) {
      throw new GeometryException("invalid_call");
    }

    // Multiplying a value in this unit by the result gives the value in other: with factors 2.0
    // and 0.5 the ratio is 4.0, so 3 of this unit equals 12 of other.
    return getUnitToBaseFactor() / other.getUnitToBaseFactor();
  }

  public boolean equals(Object other)
  {
    boolean isEqual = false;
    // Same object is equal at once; null and non-angular objects give false; otherwise native code
    // decides from the two WKIDs.
    if (this == other) {
      isEqual = true;
    }
    else if ((other instanceof AngularUnit)) {
      AngularUnit otherUnit = (AngularUnit)other;
      isEqual = nativeEquals(this.mWKID, otherUnit.mWKID);
    }

    return isEqual;
  }

  public Unit.UnitType getUnitType() {
    return Unit.UnitType.Angular;
  }

  public double convertFromRadians(double value) {
    // Inverse of convertToRadians: with a factor of 0.5, 1.0 radian becomes 2.0 of this unit.
    return value / getUnitToBaseFactor();
  }

  public double convertToRadians(double value) {
    return value * getUnitToBaseFactor();
  }

  static native boolean nativeEquals(int wkid1, int wkid2);

  static native int nativeGetID(int wkid);

  static native String nativeGetName(int wkid);

  static native String nativeGetDisplayName(int wkid);

  static native String nativeGetPluralDisplayName(int wkid);

  static native String nativeGetAbbreviation(int wkid);

  public static abstract interface Code
  {
    public static final int RADIAN = 9101;
    public static final int MINUTE = 9103;
    public static final int SECOND = 9104;
    public static final int GRAD = 9105;
    public static final int GON = 9106;
    public static final int MICRORADIAN = 9109;
    public static final int MINUTE_CENTESIMAL = 9112;
    public static final int SECOND_CENTESIMAL = 9113;
    public static final int MIL_6400 = 9114;
    public static final int DEGREE = 9102;
  }
}
