/*
 * Maps a numeric type code to a freshly made accessor and binds it to the session;
 * generateAccessors does this for each Field of a result description. Several codes share one
 * class that keeps the code and branches on it (ScalarAccessor, DateTimeAccessor, StringAccessor,
 * LobAccessor), while other codes each have a class of their own. Each call allocates a new
 * accessor, so no accessor is shared between calls. A code without a case is refused with
 * INVALID_PARAMETER_TYPE before any session is bound.
 */
package com.velvano.protocol.accessor;

import com.velvano.Session;
import com.velvano.core.DataType;
import com.velvano.exception.YasState;
import com.velvano.jdbc.Field;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.util.Messages;

import java.sql.SQLException;

/**
 * Makes the accessor of a type code, bound to the session.
 */
public class AccessorFactory {
    /**
     * No type name is passed, so a UDT accessor made here keeps whatever name it has by default.
     */
    public static Accessor generateAccessorByDataType(int yasType, Session session) throws SQLException {
        return generateAccessorByDataType(yasType, null, session, 0);
    }

    /**
     * A new accessor for the code with its session set; a UDT accessor (codes 36 to 38) is given
     * the type name when it is not null. flag is not used (YasArray passes -1). An unknown code is
     * refused.
     */
    public static Accessor generateAccessorByDataType(int yasType, String typeName, Session session, int flag)
            throws SQLException {
        // Typed as AbstractAccessor rather than Accessor because setSession, called after the
        // switch, is declared on AbstractAccessor.
        AbstractAccessor accessor;
        switch (yasType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 10:
            case 11:
            case 12:
                // All these codes decode in ScalarAccessor.getValue's own switch on the code it
                // keeps.
                accessor = new ScalarAccessor(yasType);
                break;
            case 6:
                accessor = new UtinyIntAccessor();
                break;
            case 7:
                accessor = new UsmallIntAccessor();
                break;
            case 8:
                accessor = new UintAccessor();
                break;
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
                accessor = new DateTimeAccessor(yasType);
                break;
            case 19:
                accessor = new YmIntervalAccessor();
                break;
            case 20:
                accessor = new DsIntervalAccessor();
                break;
            case 24:
            case 25:
            case 26:
            case 27:
                accessor = new StringAccessor(yasType);
                break;
            case 28:
                accessor = new RawAccessor();
                break;
            case 29:
            case 30:
            case 33:
                accessor = new LobAccessor(yasType);
                break;
            case 31:
                accessor = new BitAccessor();
                break;
            case 32:
                accessor = new RowIdAccessor();
                break;
            case 35:
                accessor = new YASONAccessor();
                break;
            case 36:
                UdtAccessor udt = new UdtAccessor();
                // A null name leaves the accessor's default unchanged rather than setting it to
                // null.
                if (typeName != null) {
                    udt.setTypeName(typeName);
                }
                accessor = udt;
                break;
            case 37:
            case 38:
                UdtArrayAccessor array = new UdtArrayAccessor();
                if (typeName != null) {
                    array.setTypeName(typeName);
                }
                accessor = array;
                break;
            case 39:
                accessor = new XMLAccessor();
                break;
            // The cursor and vector codes are named constants; as case labels they must be
            // compile-time constants.
            case DataType.CURSOR:
                accessor = new CursorAccessor();
                break;
            case DataType.VECTOR:
                accessor = new VectorAccessor();
                break;
            default:
                // The unknown code appears in the message as a decimal number.
                throw SQLError.createSQLException(Messages.get("Unsupported data type code: {0}", String.valueOf(yasType)),
                        YasState.INVALID_PARAMETER_TYPE);
        }
        // Each non-throwing branch assigns accessor, so the session is always bound before return.
        accessor.setSession(session);
        return accessor;
    }

    /**
     * One accessor per field, in order; UDT fields pass their type name.
     */
    public static Accessor[] generateAccessors(Field[] fields, Session session) throws SQLException {
        // Same length and order as fields, so accessors[i] decodes column i; an empty fields array
        // gives an empty result.
        Accessor[] accessors = new Accessor[fields.length];
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // DataType.isUdtType decides which codes receive a name; every other field passes
            // null.
            String typeName = DataType.isUdtType(field.getYasType()) ? field.getTypeName() : null;
            accessors[i] = generateAccessorByDataType(field.getYasType(), typeName, session, 0);
        }
        return accessors;
    }
}
