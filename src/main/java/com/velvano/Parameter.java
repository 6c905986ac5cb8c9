package com.velvano;

/**
 * One bound parameter: its type code, its value in wire form (null for SQL NULL), its direction
 * and, for UDT out parameters, the type's toid and version.
 */
public class Parameter {
    public static final byte IN = 1;
    public static final byte OUT = 2;
    public static final byte INOUT = 3;

    private int type;
    private byte[] value;
    private boolean bound;
    private byte direction = IN;
    private long udtToid;
    private int udtVersion;
    private Session session;

    public int getType() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * Binds an IN value; an OUT registration becomes INOUT.
     */
    public void setValue(int type, byte[] value) {
        this.type = type;
        this.value = value;
        this.bound = true;
        if (direction == OUT) {
            direction = INOUT;
        }
    }

    public boolean isBound() {
        return bound;
    }

    /**
     * Marks the parameter OUT, or INOUT when a value is bound; a non-null bound value keeps its
     * type, which describes its bytes.
     */
    public void registerOut(int type) {
        this.type = value == null ? type : this.type;
        this.direction = bound ? INOUT : OUT;
    }

    public byte getDirection() {
        return direction;
    }

    public boolean isOut() {
        return direction != IN;
    }

    public long getUdtToid() {
        return udtToid;
    }

    public void setUdtToid(long udtToid) {
        this.udtToid = udtToid;
    }

    public int getUdtVersion() {
        return udtVersion;
    }

    public void setUdtVersion(int udtVersion) {
        this.udtVersion = udtVersion;
    }

    public void setSession(Session session) {
        this.session = session;
    }
}
