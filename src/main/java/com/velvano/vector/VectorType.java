/*
 * Maps a one-byte vector format code to its element type and byte width. valueOf decodes a code,
 * and getValuesArray reads a count of elements from a byte array as float or double values.
 */
package com.velvano.vector;

import com.velvano.util.ByteConverter;

public enum VectorType {
    /**
     * Width 0; it also stands for every unrecognised code.
     */
    VECTOR_FORMAT_INVALID(0x0, 0),
    VECTOR_FORMAT_FLOAT32(0x2, 4),
    VECTOR_FORMAT_FLOAT64(0x3, 8);

    /**
     * the code of vector type
     */
    private int code;
    /**
     * the size of each element value
     */
    private int size;

    VectorType(int code, int size) {
        this.code = code;
        this.size = size;
    }

    /**
     * @param code code of vector type
     * @return vector type according to the code
     */
    public static VectorType valueOf(int code) {
        // Unknown codes map to INVALID rather than throwing.
        switch (code) {
            case 0x2:
                return VECTOR_FORMAT_FLOAT32;
            case 0x3:
                return VECTOR_FORMAT_FLOAT64;
            default:
                return VECTOR_FORMAT_INVALID;
        }
    }

    public int getCode() {
        return code;
    }

    public int getSize() {
        return size;
    }

    /**
     * size is an element count, not the field. With srcOffset 4, float32 element 2 starts at 4 +
     * 2*4 = 12. INVALID returns null.
     */
    public Object getValuesArray(int size, byte[] src, int srcOffset) {
        switch (code) {
            case 0x2:
                float[] floatValues = new float[size];
                for (int i = 0; i < size; i++) {
                    floatValues[i] = ByteConverter.float4(src, srcOffset + i * 4);
                }
                return floatValues;
            case 0x3:
                double[] doubleValues = new double[size];
                for (int i = 0; i < size; i++) {
                    doubleValues[i] = ByteConverter.float8(src, srcOffset + i * 8);
                }
                return doubleValues;
            default:
                return null;
        }
    }
}
