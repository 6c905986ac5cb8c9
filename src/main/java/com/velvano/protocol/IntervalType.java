package com.velvano.protocol;

import java.sql.SQLException;
import java.time.Period;
import java.util.Locale;

/**
 * Text and java.time forms of an INTERVAL YEAR TO MONTH value, a signed count of months.
 */
public class IntervalType {
    /**
     * Signed text +YY-MM or -YY-MM, the years at least two digits: 14 gives +01-02, -1 gives -00-01.
     */
    public static String convertYmIntervalToString(int months) {
        long abs = Math.abs((long) months);
        return String.format(Locale.ROOT, "%s%02d-%02d", months < 0 ? "-" : "+", abs / 12, abs % 12);
    }

    /**
     * A Period of years and months, both carrying the sign: -14 gives P-1Y-2M.
     */
    public static Period convertYmIntervalToPeriod(int months) throws SQLException {
        return Period.of(months / 12, months % 12, 0);
    }
}
