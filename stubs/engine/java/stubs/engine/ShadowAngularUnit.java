// Stand-in for the native geometry engine (not rebuilt; see the README): Java bodies for the native methods
// of AngularUnit, answered from a table of the AngularUnit.Code units (base unit: the radian).
package stubs.engine;

import com.esri.core.geometry.AngularUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AngularUnit.class, isInAndroidSdk = false)
public class ShadowAngularUnit {

    private static final UnitTable UNITS = new UnitTable(new Object[][] {
            { AngularUnit.Code.RADIAN, "Radian", "Radian", "Radians", "rad", 1.0 },
            { AngularUnit.Code.DEGREE, "Degree", "Degree", "Degrees", "deg", Math.PI / 180 },
            { AngularUnit.Code.MINUTE, "Minute", "Minute", "Minutes", "min", Math.PI / 10800 },
            { AngularUnit.Code.SECOND, "Second", "Second", "Seconds", "sec", Math.PI / 648000 },
            { AngularUnit.Code.GRAD, "Grad", "Grad", "Grads", "gr", Math.PI / 200 },
            { AngularUnit.Code.GON, "Gon", "Gon", "Gons", "gon", Math.PI / 200 },
            { AngularUnit.Code.MICRORADIAN, "Microradian", "Microradian", "Microradians", "urad", 1e-6 },
            { AngularUnit.Code.MINUTE_CENTESIMAL, "Minute_Centesimal", "Centesimal Minute", "Centesimal Minutes", "c", Math.PI / 20000 },
            { AngularUnit.Code.SECOND_CENTESIMAL, "Second_Centesimal", "Centesimal Second", "Centesimal Seconds", "cc", Math.PI / 2000000 },
            { AngularUnit.Code.MIL_6400, "Mil_6400", "Mil", "Mils", "mil", Math.PI / 3200 } });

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
