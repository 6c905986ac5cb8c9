/*
 * Translates between JDBC type numbers and the server's numeric type codes, in both directions,
 * through two switch tables. The tables are not inverses: several JDBC numbers fold onto one
 * server code and come back as a single canonical number, so a round trip can change the type. The
 * six constants extend java.sql.Types with numbers above 3000 for server types JDBC lacks, and
 * YasType uses them as vendor type numbers.
 */
package com.velvano.jdbc;

import com.velvano.core.DataType;

import java.sql.Types;

/**
 * Maps JDBC type numbers to the server's type codes and back. The vendor numbers 3001 (interval
 * year to month), 3002 (interval day to second), 3008 (cursor), 3009 (JSON), 3010 (timestamp with
 * local time zone) and 3011 (timestamp with time zone) are the driver's own JDBC numbers.
 */
public class YasTypes {
    public static final int INTERVAL_YM = 3001;
    public static final int INTERVAL_DS = 3002;
    public static final int CURSOR = 3008;
    public static final int JSON = 3009;
    public static final int TIMESTAMP_LTZ = 3010;
    public static final int TIMESTAMP_TZ = 3011;

    /**
     * The server type code for a JDBC type number; 0 when the server has no such type.
     */
    public static int getYasType(int jdbcType) {
        // Examples of folding: FLOAT and DOUBLE both give 11, which getSQLType turns into DOUBLE.
        // LONGVARCHAR gives 26 and comes back as VARCHAR, and BINARY gives 28 and comes back as
        // VARBINARY.
        switch (jdbcType) {
            case Types.BOOLEAN:
                return 1;
            case Types.TINYINT:
                return 2;
            case Types.SMALLINT:
                return 3;
            case Types.INTEGER:
                return 4;
            case Types.BIGINT:
                return 5;
            case Types.REAL:
                return 10;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 11;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return 12;
            case Types.DATE:
                return 13;
            case Types.TIME:
            // TIME_WITH_TIMEZONE shares 15 with TIME, so the zone flag is lost on the way back.
            case Types.TIME_WITH_TIMEZONE:
                return 15;
            case Types.TIMESTAMP:
                return 16;
            // Both the standard zoned timestamp number and TIMESTAMP_TZ give 17, and 17 maps back
            // to Types.TIMESTAMP_WITH_TIMEZONE, not to 3011.
            case Types.TIMESTAMP_WITH_TIMEZONE:
            case TIMESTAMP_TZ:
                return 17;
            case TIMESTAMP_LTZ:
                return 18;
            case INTERVAL_YM:
                return 19;
            case INTERVAL_DS:
                return 20;
            case Types.CHAR:
                return 24;
            case Types.NCHAR:
                return 25;
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return 26;
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                return 27;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return 28;
            case Types.CLOB:
                return 29;
            case Types.BLOB:
                return 30;
            case Types.BIT:
                return 31;
            case Types.ROWID:
                return 32;
            case Types.NCLOB:
                return 33;
            case JSON:
                return 35;
            case Types.STRUCT:
                return 36;
            case Types.ARRAY:
                return 37;
            case Types.SQLXML:
                return 39;
            case Types.REF_CURSOR:
            // The standard REF_CURSOR and the driver's CURSOR share DataType.CURSOR, which maps
            // back to REF_CURSOR.
            case CURSOR:
                return DataType.CURSOR;
            // OTHER is sent as DataType.VECTOR.
            case Types.OTHER:
                return DataType.VECTOR;
            default:
                // 0 covers every number not listed, for example Types.NULL or Types.JAVA_OBJECT,
                // so an unknown type gives no exception here.
                return 0;
        }
    }

    /**
     * The JDBC type number for a server type code; Types.OTHER for codes without one.
     */
    public static int getSQLType(int yasType) {
        switch (yasType) {
            case 1:
                return Types.BOOLEAN;
            case 2:
                return Types.TINYINT;
            case 3:
            // Codes 6, 7 and 8 share the JDBC types of 3, 4 and 5.
            case 6:
                return Types.SMALLINT;
            case 4:
            case 7:
                return Types.INTEGER;
            case 5:
            case 8:
                return Types.BIGINT;
            case 10:
                return Types.REAL;
            case 11:
                return Types.DOUBLE;
            case 12:
                return Types.NUMERIC;
            case 13:
                return Types.DATE;
            case 15:
                return Types.TIME;
            case 16:
                return Types.TIMESTAMP;
            case 17:
                return Types.TIMESTAMP_WITH_TIMEZONE;
            case 18:
                return TIMESTAMP_LTZ;
            case 19:
                return INTERVAL_YM;
            case 20:
                return INTERVAL_DS;
            case 24:
                return Types.CHAR;
            case 25:
                return Types.NCHAR;
            case 26:
                return Types.VARCHAR;
            case 27:
                return Types.NVARCHAR;
            case 28:
                return Types.VARBINARY;
            case 29:
                return Types.CLOB;
            case 30:
                return Types.BLOB;
            case 31:
                return Types.BIT;
            case 32:
                return Types.ROWID;
            case 33:
                return Types.NCLOB;
            case 35:
                return JSON;
            case 36:
                return Types.STRUCT;
            case 37:
            // 38 comes back as ARRAY, which getYasType sends as 37, so 38 never results from a
            // JDBC type.
            case 38:
                return Types.ARRAY;
            case 39:
                return Types.SQLXML;
            case DataType.CURSOR:
                return Types.REF_CURSOR;
            default:
                // Codes above 3000 pass through unchanged as JDBC numbers; any other unlisted code
                // gives Types.OTHER.
                return yasType > 3000 ? yasType : Types.OTHER;
        }
    }
}
