/*
 * Checks that `Vector` refuses float32 data that is one byte short or one byte long, and that
 * `isNumericArray` accepts a boxed numeric array but not primitive byte or char arrays or a single
 * number.
 */
package com.velvano.vector;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class VectorTest {
    @Test
    void refusesBadDataAndNonNumericInput() throws Exception {
        // Three float32 values; both truncated and padded copies of this data are refused.
        byte[] data = Vector.ofFloat32Values(new long[] {1, 2, 3}).getBytes();
        assertThrows(SQLException.class, () -> Vector.fromData(Arrays.copyOf(data, 15)));
        assertThrows(SQLException.class, () -> Vector.fromData(Arrays.copyOf(data, 17)));
        assertTrue(Vector.isNumericArray(new Short[] {1}));
        // The boxed `Short[]` counts as numeric, but the primitive `byte[]` and `char[]` and a
        // single Double do not.
        assertFalse(Vector.isNumericArray(new byte[] {1}));
        assertFalse(Vector.isNumericArray(new char[] {'1'}));
        assertFalse(Vector.isNumericArray(1.0));
        assertThrows(SQLException.class, () -> Vector.ofFloat64Values(new String[] {"1"}));
    }
}
