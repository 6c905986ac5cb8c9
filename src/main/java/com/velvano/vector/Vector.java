package com.velvano.vector;

import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.protocol.Packet;
import com.velvano.util.ByteConverter;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Objects;

/**
 * Wire layout: an unsigned 2-byte element count, a 1-byte format code, one unused byte, then the
 * elements at the format's width.
 */
public class Vector {
    /**
     * vector type
     */
    private VectorType vectorType;
    /**
     * size of vector values
     */
    private int size;
    /**
     * value of vector
     */
    private byte[] bytes;
    private Object values;

    /**
     * @param bytes input #bytes data
     */
    private Vector(byte[] bytes) throws SQLException {
        size = ByteConverter.uint2(bytes, 0);
        vectorType = VectorType.valueOf(bytes[2]);
        // The total length must match the header exactly. For example, 3 float32 elements need 3 ×
        // 4 + 4 = 16 bytes.
        if (bytes.length != size * vectorType.getSize() + 4) {
            throw SQLError.createSQLException("vector data error.", YasState.DATA_ERROR);
        }
        values = vectorType.getValuesArray(size, bytes, 4);
        // The array is kept as given, so later changes to it alter getBytes() but not the decoded
        // values.
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        // Returns the held array, not a copy.
        return this.bytes;
    }

    public Object getValues() {
        return this.values;
    }

    /**
     * Creates a Vector from binary data
     *
     * @param data The binary representation of the vector
     * @return A new Vector object
     * @throws SQLException If the data is invalid
     */
    public static Vector fromData(byte[] data) throws SQLException {
        Objects.requireNonNull(data, "data is null");
        return new Vector(data);
    }

    /**
     * @param arrayObject object
     * @return true if is a number array, false others
     **/
    public static boolean isNumericArray(Object arrayObject) {
        // Only arrays of int, long, short, float or double, boxed or primitive, are accepted.
        // byte[] and char[] are rejected.
        if (arrayObject == null || !arrayObject.getClass().isArray()) {
            return false;
        }
        Class<?> componentType = arrayObject.getClass().getComponentType();
        // 检查元素类型是否是数字类型
        return (componentType == int.class ||
                componentType == double.class ||
                componentType == float.class ||
                componentType == long.class ||
                componentType == short.class ||
                componentType == Integer.class ||
                componentType == Double.class ||
                componentType == Float.class ||
                componentType == Long.class ||
                componentType == Short.class);
    }

    /**
     * 通用方法：将数字数组转换为 float[] 或 double[]
     *
     * @param array           输入的数字数组对象
     * @param expectedTypeDesc 目标数组类型，float[] 或 Float[] 时转换为 float[]，否则转换为 double[]
     * @return float[] 或 double[] 类型的数组
     * @throws SQLException 如果输入无效或无法转换
     */
    private static Object convertNumericArray(Object array, Class expectedTypeDesc) throws SQLException {
        if (!isNumericArray(array)) {
            throw SQLError.convertValueException(array == null ? "null" : array.getClass().getTypeName(), String.valueOf(array), "double[]");
        }

        int length = Array.getLength(array);
        // Each element goes through its decimal text. Long values beyond double precision are
        // rounded, and doubles beyond float range become infinities in a float32 vector.
        if (float[].class == expectedTypeDesc || Float[].class == expectedTypeDesc) {
            float[] result = new float[length];
            for (int i = 0; i < length; i++) {
                result[i] = Float.valueOf(Array.get(array, i).toString());
            }
            return result;
        }
        double[] result = new double[length];
        for (int i = 0; i < length; i++) {
            result[i] = Double.valueOf(Array.get(array, i).toString());
        }
        return result;
    }

    private static Vector fromDoubleArray(double[] elements) throws SQLException {
        // Buffer sized for the 4-byte header plus 8 bytes per element. An empty array yields a
        // 4-byte vector.
        Packet packet =
            new Packet(elements.length * VectorType.VECTOR_FORMAT_FLOAT64.getSize() + 4, Charset.defaultCharset());
        packet.writeShort(elements.length);
        packet.writeByte((byte) VectorType.VECTOR_FORMAT_FLOAT64.getCode());// format
        // The fourth header byte is left unused; the parser reads elements from offset 4.
        packet.skip(1);
        for (int i = 0; i < elements.length; i++) {
            packet.writeDouble(elements[i]);
        }
        return Vector.fromData(packet.getBuffer());
    }

    private static Vector fromFloatArray(float[] elements) throws SQLException {
        // Same layout as the float64 path, with 4 bytes per element.
        Packet packet =
                new Packet(elements.length * VectorType.VECTOR_FORMAT_FLOAT32.getSize() + 4, Charset.defaultCharset());
        packet.writeShort(elements.length);
        packet.writeByte((byte) VectorType.VECTOR_FORMAT_FLOAT32.getCode());// format
        packet.skip(1);
        for (int i = 0; i < elements.length; i++) {
            packet.writeFloat(elements[i]);
        }
        return Vector.fromData(packet.getBuffer());
    }

    /**
     * Creates a Vector from a numeric Object (double[], int[],etc...).
     *
     * @param vectorValues Object of numbers (double[], int[], etc...)
     * @return Vector
     */
    public static Vector ofFloat64Values(Object vectorValues) throws SQLException {
        return Vector.fromDoubleArray((double[]) convertNumericArray(vectorValues, double[].class));
    }

    /**
     * Creates a float32 precision Vector from a numeric Object (float[], double[], int[],etc...).
     *
     * @param vectorValues Object of numbers (float[] double[], int[], etc...)
     * @return Vector
     */
    public static Vector ofFloat32Values(Object vectorValues) throws SQLException {
        return Vector.fromFloatArray((float[]) convertNumericArray(vectorValues, float[].class));
    }

    /**
     * Gets the vector values as a float array
     *
     * @return The vector values as a float array
     */
    public float[] toFloatArray() {
        // For a float32 vector this returns the held array itself, so changes to it are visible
        // through this Vector.
        if (this.vectorType == VectorType.VECTOR_FORMAT_FLOAT32) {
            return (float[]) this.values;
        }
        float[] result = new float[((double[]) this.values).length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (float) (((double[]) this.values)[i]);
        }
        return result;
    }

    /**
     * Gets the vector values as a double array
     *
     * @return The vector values as a double array
     */
    public double[] toDoubleArray() {
        // For a float64 vector this returns the held array itself, not a copy.
        if (this.vectorType == VectorType.VECTOR_FORMAT_FLOAT64) {
            return (double[]) this.values;
        }
        double[] result = new double[((float[]) this.values).length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (double) (((float[]) this.values)[i]);
        }
        return result;
    }

    /**
     * Convert numeric Object (float[] double[], int[],etc...) to float[]
     *
     * @param vectorValues Object of numbers (float[] double[], int[], etc...)
     * @return float[]
     * @throws SQLException If the input is invalid or cannot be converted to float
     */
    public static float[] toFloatArray(Object vectorValues) throws SQLException {
        // Encodes the values into wire bytes and decodes them again, so the result carries float32
        // rounding.
        return Vector.ofFloat32Values(vectorValues).toFloatArray();
    }

    /**
     * Convert numeric Object (float[] double[], int[],etc...) to double[]
     *
     * @param vectorValues Object of numbers (float[] double[], int[], etc...)
     * @return double[]
     * @throws SQLException If the input is invalid or cannot be converted to double
     */
    public static double[] toDoubleArray(Object vectorValues) throws SQLException {
        return Vector.ofFloat64Values(vectorValues).toDoubleArray();
    }
}
