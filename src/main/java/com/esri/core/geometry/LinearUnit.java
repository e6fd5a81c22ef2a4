/*
 * Builds a length unit from its wkid by looking up its names and abbreviation in a fixed table. It
 * compares and converts units through that wkid and the unit-to-base factor from Unit. Equality
 * and hashing use only the wkid.
 */
package com.esri.core.geometry;

/**
 * A unit of length; the base unit is the metre.
 */
public class LinearUnit extends Unit
{
  // {wkid, name, display name, plural display name, abbreviation}
  private static final String[][] NAMES = {
      {"9001", "Meter", "Meter", "Meters", "m"},
      {"9002", "Foot", "Foot", "Feet", "ft"},
      {"9003", "Foot_US", "Foot US", "Feet US", "ft"},
      {"9030", "Nautical_Mile", "Nautical Mile", "Nautical Miles", "nm"},
      {"9035", "Mile_US", "Mile US", "Miles US", "mi"},
      {"9036", "Kilometer", "Kilometer", "Kilometers", "km"},
      {"9093", "Statute_Mile", "Mile", "Miles", "mi"},
      {"9096", "Yard", "Yard", "Yards", "yd"}};

  /**
   * Scans every row and parses its wkid text on each construction. A wkid absent from the table
   * leaves the name fields unassigned by this constructor, while both ID fields still take the
   * wkid.
   */
  LinearUnit(int wkid) {
    this.mWKID = wkid;
    this.mID = wkid;
    for (String[] row : NAMES) {
      if (Integer.parseInt(row[0]) == wkid) {
        this.mName = row[1];
        this.mDisplayName = row[2];
        this.mPluralDisplayName = row[3];
        this.mAbbreviation = row[4];
      }
    }
  }

  public String getName() {
    return this.mName;
  }

  public String getDisplayName() {
    return this.mDisplayName;
  }

  public String getPluralDisplayName() {
    return this.mPluralDisplayName;
  }

  public String getAbbreviation() {
    return this.mAbbreviation;
  }

  public int getID() {
    return this.mID;
  }

  public double getConversionFactor(Unit other) {
    if (other.getUnitType() != Unit.UnitType.Linear) {
      throw new GeometryException("invalid_call");
    }
    // Ratio of the two base factors: a unit whose factor is 2 against one whose factor is 0.5
    // gives 4.
    return getUnitToBaseFactor() / other.getUnitToBaseFactor();
  }

  public boolean equals(Object other) {
    return this == other
        || (other instanceof LinearUnit && ((LinearUnit)other).mWKID == this.mWKID);
  }

  public int hashCode() {
    return this.mWKID;
  }

  public Unit.UnitType getUnitType() {
    return Unit.UnitType.Linear;
  }

  public double convertFromMeters(double meters) {
    // Divides by this unit's metres-per-unit factor; 1000 metres in a unit whose factor is 1000
    // gives 1.
    return meters / getUnitToBaseFactor();
  }

  public static abstract interface Code
  {
    public static final int METER = 9001;
    public static final int FOOT = 9002;
    public static final int FOOT_US = 9003;
    public static final int NAUTICAL_MILE = 9030;
    public static final int MILE_US = 9035;
    public static final int KILOMETER = 9036;
    public static final int MILE_STATUTE = 9093;
    public static final int YARD = 9096;
  }
}
