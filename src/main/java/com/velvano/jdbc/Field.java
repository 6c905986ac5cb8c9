package com.velvano.jdbc;

import com.velvano.core.DataType;

/**
 * Description of one result column or parameter: name, type code, precision, scale, flags and, for
 * UDT types, the owner and name of the type.
 */
public class Field {
    public static final int FLAG_NULLABLE = 1;
    public static final int FLAG_AUTO_INCREMENT = 2;

    private int id;
    private String name;
    private String typeName;
    private int yasType;
    private int precision;
    private int scale;
    private int flag;
    private String udtTypeOwner;
    private String udtTypeName;

    public Field(int id, String typeName, int yasType, int precision, int scale, int maxByteLen, int flag) {
        this.id = id;
        this.typeName = typeName;
        this.yasType = yasType;
        this.precision = precision;
        this.scale = scale;
        this.flag = flag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * owner.name for a UDT type; otherwise the name given at construction, or the name of the type
     * code.
     */
    public String getTypeName() {
        if (udtTypeName != null) {
            return udtTypeOwner == null ? udtTypeName : udtTypeOwner + "." + udtTypeName;
        }
        return typeName != null ? typeName : DataType.getTypeName(yasType);
    }

    public int getYasType() {
        return yasType;
    }

    /**
     * A new type code drops the type name given at construction.
     */
    public void setYasType(int yasType) {
        if (yasType != this.yasType) {
            this.typeName = null;
        }
        this.yasType = yasType;
    }

    public int getSQLType() {
        return YasTypes.getSQLType(yasType);
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isNullable() {
        return (flag & FLAG_NULLABLE) != 0;
    }

    public boolean isAutoIncrement() {
        return (flag & FLAG_AUTO_INCREMENT) != 0;
    }

    public void setUdtTypeOwner(String udtTypeOwner) {
        this.udtTypeOwner = udtTypeOwner;
    }

    public void setUdtTypeName(String udtTypeName) {
        this.udtTypeName = udtTypeName;
    }
}
