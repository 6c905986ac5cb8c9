package com.velvano.protocol;

import com.velvano.util.ByteConverter;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * A growable message buffer in the wire byte order (big-endian, as ByteConverter). Writers append
 * at the position; readers read from it. Strings and byte arrays travel as a 4-byte length, -1 for
 * null, followed by the bytes; strings are encoded in the packet's charset.
 */
public class Packet {
    private byte[] buffer;
    private int position;
    private int length;
    private final Charset charset;

    public Packet(int size, Charset charset) {
        this.buffer = new byte[Math.max(size, 0)];
        this.charset = charset;
    }

    /**
     * A packet to read the given bytes from.
     */
    public Packet(byte[] data, Charset charset) {
        this.buffer = data;
        this.length = data.length;
        this.charset = charset;
    }

    private void ensure(int count) {
        if (position + count > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, position + count));
        }
    }

    private void advance(int count) {
        position += count;
        length = Math.max(length, position);
    }

    public void skip(int count) {
        ensure(count);
        advance(count);
    }

    public void writeByte(byte value) {
        ensure(1);
        buffer[position] = value;
        advance(1);
    }

    public void writeShort(int value) {
        ensure(2);
        ByteConverter.int2(buffer, position, value);
        advance(2);
    }

    public void writeInt(int value) {
        ensure(4);
        ByteConverter.int4(buffer, position, value);
        advance(4);
    }

    public void writeLong(long value) {
        ensure(8);
        ByteConverter.int8(buffer, position, value);
        advance(8);
    }

    public void writeFloat(float value) {
        writeInt(Float.floatToIntBits(value));
    }

    public void writeDouble(double value) {
        writeLong(Double.doubleToLongBits(value));
    }

    public void writeBytes(byte[] data) {
        if (data == null) {
            writeInt(-1);
            return;
        }
        writeInt(data.length);
        ensure(data.length);
        System.arraycopy(data, 0, buffer, position, data.length);
        advance(data.length);
    }

    public void writeString(String value) {
        writeBytes(value == null ? null : value.getBytes(charset));
    }

    public byte readByte() {
        return buffer[position++];
    }

    public short readShort() {
        short value = ByteConverter.int2(buffer, position);
        position += 2;
        return value;
    }

    public int readInt() {
        int value = ByteConverter.int4(buffer, position);
        position += 4;
        return value;
    }

    public long readLong() {
        long value = ByteConverter.int8(buffer, position);
        position += 8;
        return value;
    }

    public byte[] readBytes() {
        int count = readInt();
        if (count < 0) {
            return null;
        }
        byte[] data = Arrays.copyOfRange(buffer, position, position + count);
        position += count;
        return data;
    }

    public String readString() {
        byte[] data = readBytes();
        return data == null ? null : new String(data, charset);
    }

    /**
     * The bytes written so far: the backing array itself when it is exactly full, else a copy.
     */
    public byte[] getBuffer() {
        return length == buffer.length ? buffer : Arrays.copyOf(buffer, length);
    }
}
