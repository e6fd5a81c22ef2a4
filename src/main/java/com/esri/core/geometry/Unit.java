/*
 * Maps a well-known unit ID to its unit-to-base factor through a fixed lookup table, and picks the
 * area, angular or linear subclass from the range the ID falls in. Conversions multiply by the
 * source factor and divide by the target factor, so only units of one kind give a meaningful
 * result. Names, display text and type queries are left to the subclasses.
 */
package com.esri.core.geometry;

/**
 * A unit of measure keyed by a well-known ID. The unit-to-base factor is relative to the metre for
 * linear units, the radian for angular units and the square metre for area units.
 */
public abstract class Unit
{
  public enum UnitType
  {
    Linear,
    Angular,
    Area
  }

  int mWKID;
  String mName;
  String mDisplayName;
  String mPluralDisplayName;
  String mAbbreviation;
  int mID = -1;

  // {wkid, factor to base}
  private static final double[][] FACTORS = {
      {LinearUnit.Code.METER, 1.0D},
      {LinearUnit.Code.FOOT, 0.3048D},
      {LinearUnit.Code.FOOT_US, 1200.0D / 3937.0D},
      {LinearUnit.Code.NAUTICAL_MILE, 1852.0D},
      {LinearUnit.Code.MILE_US, 1609.347218694437D},
      {LinearUnit.Code.KILOMETER, 1000.0D},
      {LinearUnit.Code.MILE_STATUTE, 1609.344D},
      {LinearUnit.Code.YARD, 0.9144D},
      {AngularUnit.Code.RADIAN, 1.0D},
      {AngularUnit.Code.DEGREE, Math.PI / 180.0D},
      {AngularUnit.Code.MINUTE, Math.PI / 10800.0D},
      {AngularUnit.Code.SECOND, Math.PI / 648000.0D},
      {AngularUnit.Code.GRAD, Math.PI / 200.0D},
      {AngularUnit.Code.GON, Math.PI / 200.0D},
      {AngularUnit.Code.MICRORADIAN, 1.0E-6D},
      {AngularUnit.Code.MINUTE_CENTESIMAL, Math.PI / 20000.0D},
      {AngularUnit.Code.SECOND_CENTESIMAL, Math.PI / 2000000.0D},
      {AngularUnit.Code.MIL_6400, Math.PI / 3200.0D},
      {AreaUnit.Code.SQUARE_METER, 1.0D},
      {AreaUnit.Code.HECTARE, 10000.0D},
      {AreaUnit.Code.ACRE, 4046.8564224D},
      {AreaUnit.Code.ACRE_US, 4046.872609874252D},
      {AreaUnit.Code.SQUARE_KILOMETER, 1.0E6D},
      {AreaUnit.Code.SQUARE_FOOT, 0.09290304D},
      {AreaUnit.Code.SQUARE_FOOT_US, 0.09290341161327487D},
      {AreaUnit.Code.SQUARE_YARD, 0.83612736D},
      {AreaUnit.Code.SQUARE_MILE_STATUTE, 2589988.110336D},
      {AreaUnit.Code.SQUARE_MILE_US, 2589998.470319521D},
      {AreaUnit.Code.SQUARE_NAUTICAL_MILE, 3429904.0D},
      {AreaUnit.Code.SQUARE_DECIMETER, 0.01D},
      {AreaUnit.Code.SQUARE_CENTIMETER, 1.0E-4D},
      {AreaUnit.Code.SQUARE_MILLIMETER, 1.0E-6D},
      {AreaUnit.Code.SQUARE_INCH, 6.4516E-4D}};

  /**
   * Creates a linear, angular or area unit by its code. Codes without a known factor throw.
   */
  public static Unit create(int wkid) {
    // The table lookup runs before any range check, so a code with no row throws even when it
    // falls inside the area or angular range.
    if (Double.isNaN(baseFactor(wkid))) {
      throw new IllegalArgumentException("unknown unit " + wkid);
    }
    // Codes outside the area and angular ranges, which includes every linear code, become a
    // LinearUnit.
    if (wkid >= AreaUnit.Code.HECTARE && wkid <= AreaUnit.Code.SQUARE_KM150) {
      return new AreaUnit(wkid);
    }
    if (wkid >= AngularUnit.Code.RADIAN && wkid <= AngularUnit.Code.MIL_6400) {
      return new AngularUnit(wkid);
    }
    return new LinearUnit(wkid);
  }

  static double baseFactor(int wkid) {
    // Codes are stored as doubles and cast back for an exact integer match; the scan is linear and
    // the first matching row wins.
    for (double[] row : FACTORS) {
      if ((int)row[0] == wkid) {
        return row[1];
      }
    }
    // NaN marks a code with no row; create relies on it to reject unknown codes.
    return Double.NaN;
  }

  /**
   * How many base units make one of this unit, e.g. 0.3048 for the foot.
   */
  public double getUnitToBaseFactor() {
    return baseFactor(this.mWKID);
  }

  public static double convertUnits(double value, Unit fromUnit, Unit toUnit) {
    // Feet to metres: 10 * 0.3048 / 1.0 = 3.048, and the reverse divides by 0.3048.
    return value * fromUnit.getUnitToBaseFactor() / toUnit.getUnitToBaseFactor();
  }

  public static void convertUnits(double[] values, int count, Unit fromUnit, Unit toUnit,
      double[] result) {
    // The ratio is worked out once for the whole array; only the first count entries are written,
    // and result may be the values array itself because each index is read before it is written.
    double factor = fromUnit.getUnitToBaseFactor() / toUnit.getUnitToBaseFactor();
    for (int i = 0; i < count; i++) {
      result[i] = values[i] * factor;
    }
  }

  public abstract String getName();

  public abstract String getDisplayName();

  public abstract String getPluralDisplayName();

  public abstract String getAbbreviation();

  public abstract int getID();

  public abstract double getConversionFactor(Unit other);

  public abstract UnitType getUnitType();
}
