// Part of the stand-in for the native geometry engine (not rebuilt; see the README): the names of units
// by code, for the unit natives.
package stubs.engine;

/**
 * Rows of {code, name, display name, plural display name, abbreviation, factor to the base unit}.
 * Units with the same factor are the same unit; an unknown code has no names and ID -1.
 */
final class UnitTable {

    private final Object[][] rows;

    UnitTable(Object[][] rows) {
        this.rows = rows;
    }

    String text(int code, int column) {
        Object[] row = row(code);
        return row == null ? null : (String) row[column];
    }

    int id(int code) {
        return row(code) == null ? -1 : code;
    }

    boolean same(int code1, int code2) {
        Object[] row1 = row(code1);
        Object[] row2 = row(code2);
        if (row1 == null || row2 == null) {
            return code1 == code2;
        }
        double factor1 = ((Double) row1[5]).doubleValue();
        double factor2 = ((Double) row2[5]).doubleValue();
        return Math.abs(factor1 - factor2) <= 1e-12 * Math.max(factor1, factor2);
    }

    private Object[] row(int code) {
        for (Object[] row : rows) {
            if (((Integer) row[0]).intValue() == code) {
                return row;
            }
        }
        return null;
    }
}
