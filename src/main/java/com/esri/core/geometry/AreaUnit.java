/*
 * Represents an area unit of measure identified by a well-known ID and resolves its name, display
 * names, abbreviation and ID through native code. Each getter calls native code once, caches the
 * answer in a field inherited from Unit, and returns the cached value afterwards. Conversion
 * between area units uses getUnitToBaseFactor from Unit, and equality is delegated to native code
 * on the two WKIDs.
 */
package com.esri.core.geometry;

public class AreaUnit extends Unit
{
  /**
   * Package-private; only the WKID is set here, and every other property is resolved on demand
   * from it.
   */
  AreaUnit(int wkid)
  {
    this.mWKID = wkid;
  }

  public String getName() {
    // Null means not fetched yet; a null result from native code leaves the cache empty, so the
    // lookup repeats on the next call.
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
    // -1 is the not-yet-fetched marker for the int ID; a native result of -1 would likewise be
    // fetched again on each call.
    if (this.mID == -1) {
      this.mID = nativeGetID(this.mWKID);
    }

    return this.mID;
  }

  public double getConversionFactor(Unit other)
  {
    // Only area units can be converted between; passing a unit of any other type throws
    // GeometryException.
    if (other.getUnitType() != Unit.UnitType.Area) {
      throw new GeometryException("invalid call");
    }

    // Ratio of the two factors to the common base unit, so multiplying a value in this unit by it
    // gives the value in other. For factors 10.0 and 2.5 the result is 4.0: 3 of this unit is 30
    // base units, which is 12 of other.
    return getUnitToBaseFactor() / other.getUnitToBaseFactor();
  }

  public boolean equals(Object other)
  {
    boolean isEqual = false;
    // The same object is equal at once; null or any object that is not an AreaUnit gives false;
    // two AreaUnits are compared by native code on their WKIDs, not by their cached fields.
    if (this == other) {
      isEqual = true;
    }
    else if ((other instanceof AreaUnit)) {
      AreaUnit otherUnit = (AreaUnit)other;
      isEqual = nativeEquals(this.mWKID, otherUnit.mWKID);
    }

    return isEqual;
  }

  /**
   * getConversionFactor checks the other unit against this value, so only units reporting Area
   * pass.
   */
  public Unit.UnitType getUnitType() {
    return Unit.UnitType.Area;
  }

  private double convertFromBase(double value) {
    return value / getUnitToBaseFactor();
  }

  private double convertToBase(double value) {
    return value * getUnitToBaseFactor();
  }

  static native boolean nativeEquals(int wkid1, int wkid2);

  static native int nativeGetID(int wkid);

  static native String nativeGetName(int wkid);

  static native String nativeGetDisplayName(int wkid);

  static native String nativeGetPluralDisplayName(int wkid);

  static native String nativeGetAbbreviation(int wkid);

  /**
   * Named integer codes for area units, forming one consecutive block in which each code is one
   * greater than the previous in declaration order.
   */
  public static abstract interface Code
  {
    public static final int HECTARE = 109401;
    public static final int ACRE = 109402;
    public static final int ACRE_US = 109403;
    public static final int SQUARE_METER = 109404;
    public static final int SQUARE_FOOT = 109405;
    public static final int SQUARE_FOOT_US = 109406;
    public static final int SQUARE_FOOT_CLARKE = 109407;
    public static final int SQUARE_FATHOM = 109408;
    public static final int SQUARE_NAUTICAL_MILE = 109409;
    public static final int SQUARE_METER_GERMAN = 109410;
    public static final int SQUARE_CHAIN_US = 109411;
    public static final int SQUARE_LINK_US = 109412;
    public static final int SQUARE_MILE_US = 109413;
    public static final int SQUARE_KILOMETER = 109414;
    public static final int SQUARE_YARD_CLARKE = 109415;
    public static final int SQUARE_CHAIN_CLARKE = 109416;
    public static final int SQUARE_LINK_CLARKE = 109417;
    public static final int SQUARE_YARD_SEARS = 109418;
    public static final int SQUARE_FOOT_SEARS = 109419;
    public static final int SQUARE_CHAIN_SEARS = 109420;
    public static final int SQUARE_LINK_SEARS = 109421;
    public static final int SQUARE_YARD_BENOIT_A = 109422;
    public static final int SQUARE_FOOT_BENOIT_A = 109423;
    public static final int SQUARE_CHAIN_BENOIT_A = 109424;
    public static final int SQUARE_LINK_BENOIT_A = 109425;
    public static final int SQUARE_YARD_BENOIT_B = 109426;
    public static final int SQUARE_FOOT_BENOIT_B = 109427;
    public static final int SQUARE_CHAIN_BENOIT_B = 109428;
    public static final int SQUARE_LINK_BENOIT_B = 109429;
    public static final int SQUARE_FOOT_1865 = 109430;
    public static final int SQUARE_FOOT_INDIAN = 109431;
    public static final int SQUARE_FOOT_INDIAN_1937 = 109432;
    public static final int SQUARE_FOOT_INDIAN_1962 = 109433;
    public static final int SQUARE_FOOT_INDIAN_1975 = 109434;
    public static final int SQUARE_YARD_INDIAN = 109435;
    public static final int SQUARE_YARD_INDIAN_1937 = 109436;
    public static final int SQUARE_YARD_INDIAN_1962 = 109437;
    public static final int SQUARE_YARD_INDIAN_1975 = 109438;
    public static final int SQUARE_MILE_STATUTE = 109439;
    public static final int SQUARE_FOOT_GOLD_COAST = 109440;
    public static final int SQUARE_FOOT_BRITISH_1936 = 109441;
    public static final int SQUARE_YARD = 109442;
    public static final int SQUARE_YARD_US = 109443;
    public static final int SQUARE_CHAIN = 109444;
    public static final int SQUARE_LINK = 109445;
    public static final int SQUARE_YARD_SEARS_1922_TRUNC = 109446;
    public static final int SQUARE_FOOT_SEARS_1922_TRUNC = 109447;
    public static final int SQUARE_CHAIN_SEARS_1922_TRUNC = 109448;
    public static final int SQUARE_LINK_SEARS_1922_TRUNC = 109449;
    public static final int SQUARE_DECIMETER = 109450;
    public static final int SQUARE_CENTIMETER = 109451;
    public static final int SQUARE_MILLIMETER = 109452;
    public static final int SQUARE_INCH = 109453;
    public static final int SQUARE_INCH_US = 109454;
    public static final int SQUARE_ROD = 109455;
    public static final int SQUARE_ROD_US = 109456;
    public static final int SQUARE_NAUTICAL_MILE_US = 109457;
    public static final int SQUARE_NAUTICAL_MILE_UK = 109458;
    public static final int SQUARE_SMOOT = 109459;
    public static final int SQUARE_KM50 = 109460;
    public static final int SQUARE_KM150 = 109461;
  }
}
