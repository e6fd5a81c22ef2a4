// Stand-in for the native geometry engine (not rebuilt; see the README): Java bodies for the native methods
// of AreaUnit, answered from a table of AreaUnit.Code units (base unit: the square metre).
package stubs.engine;

import com.esri.core.geometry.AreaUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Answers the native AreaUnit calls from a fixed table of fifteen units via UnitTable: names come
 * from columns 1 to 4, an unknown code gives null names and ID -1, and known codes are equal when
 * their square-metre factors agree within a relative 1e-12.
 */
@Implements(value = AreaUnit.class, isInAndroidSdk = false)
public class ShadowAreaUnit {

    private static final UnitTable UNITS = new UnitTable(new Object[][] {
            { AreaUnit.Code.SQUARE_METER, "Square_Meter", "Square Meter", "Square Meters", "sq m", 1.0 },
            { AreaUnit.Code.HECTARE, "Hectare", "Hectare", "Hectares", "ha", 1e4 },
            { AreaUnit.Code.ACRE, "Acre", "Acre", "Acres", "ac", 4046.8564224 },
            { AreaUnit.Code.ACRE_US, "Acre_US", "US Survey Acre", "US Survey Acres", "ac", 4046.872609874252 },
            { AreaUnit.Code.SQUARE_KILOMETER, "Square_Kilometer", "Square Kilometer", "Square Kilometers", "sq km", 1e6 },
            { AreaUnit.Code.SQUARE_FOOT, "Square_Foot", "Square Foot", "Square Feet", "sq ft", 0.09290304 },
            { AreaUnit.Code.SQUARE_FOOT_US, "Square_Foot_US", "Square Foot US", "Square Feet US", "sq ft", 0.09290341161327487 },
            { AreaUnit.Code.SQUARE_YARD, "Square_Yard", "Square Yard", "Square Yards", "sq yd", 0.83612736 },
            { AreaUnit.Code.SQUARE_MILE_STATUTE, "Square_Mile_Statute", "Square Mile", "Square Miles", "sq mi", 2589988.110336 },
            { AreaUnit.Code.SQUARE_MILE_US, "Square_Mile_US", "Square Mile US", "Square Miles US", "sq mi", 2589998.470319521 },
            { AreaUnit.Code.SQUARE_NAUTICAL_MILE, "Square_Nautical_Mile", "Square Nautical Mile", "Square Nautical Miles", "sq nm", 3429904.0 },
            { AreaUnit.Code.SQUARE_DECIMETER, "Square_Decimeter", "Square Decimeter", "Square Decimeters", "sq dm", 0.01 },
            { AreaUnit.Code.SQUARE_CENTIMETER, "Square_Centimeter", "Square Centimeter", "Square Centimeters", "sq cm", 1e-4 },
            { AreaUnit.Code.SQUARE_MILLIMETER, "Square_Millimeter", "Square Millimeter", "Square Millimeters", "sq mm", 1e-6 },
            { AreaUnit.Code.SQUARE_INCH, "Square_Inch", "Square Inch", "Square Inches", "sq in", 6.4516e-4 } });

    @Implementation
    protected static boolean nativeEquals(int wkid1, int wkid2) {
        return UNITS.same(wkid1, wkid2);
    }

    @Implementation
    protected static int nativeGetID(int wkid) {
        return UNITS.id(wkid);
    }

    @Implementation
    protected static String nativeGetName(int wkid) {
        return UNITS.text(wkid, 1);
    }

    @Implementation
    protected static String nativeGetDisplayName(int wkid) {
        return UNITS.text(wkid, 2);
    }

    @Implementation
    protected static String nativeGetPluralDisplayName(int wkid) {
        return UNITS.text(wkid, 3);
    }

    @Implementation
    protected static String nativeGetAbbreviation(int wkid) {
        return UNITS.text(wkid, 4);
    }
}
