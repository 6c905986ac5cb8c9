package com.velvano.jdbc;

import java.sql.SQLType;
import java.sql.Types;

/**
 * The server's types as java.sql.SQLType values; the vendor type number is the JDBC type number
 * that YasTypes maps to the server's code.
 */
public enum YasType implements SQLType {
    TINYINT(Types.TINYINT),
    SMALLINT(Types.SMALLINT),
    INTEGER(Types.INTEGER),
    BIGINT(Types.BIGINT),
    NUMBER(Types.NUMERIC),
    CHAR(Types.CHAR),
    VARCHAR(Types.VARCHAR),
    DATE(Types.DATE),
    TIMESTAMP(Types.TIMESTAMP),
    INTERVAL_YEAR_TO_MONTH(YasTypes.INTERVAL_YM),
    INTERVAL_DAY_TO_SECOND(YasTypes.INTERVAL_DS),
    CURSOR(YasTypes.CURSOR),
    JSON(YasTypes.JSON),
    TIMESTAMP_WITH_LOCAL_TIME_ZONE(YasTypes.TIMESTAMP_LTZ),
    TIMESTAMP_WITH_TIME_ZONE(YasTypes.TIMESTAMP_TZ);

    private final int vendorTypeNumber;

    YasType(int vendorTypeNumber) {
        this.vendorTypeNumber = vendorTypeNumber;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public String getVendor() {
        return "com.velvano";
    }

    @Override
    public Integer getVendorTypeNumber() {
        return vendorTypeNumber;
    }
}
