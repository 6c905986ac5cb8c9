/*
 * Lists the SQLSTATE codes the driver attaches to the exceptions it raises, one five-character
 * code per constant, read back through getState.
 */
package com.velvano.exception;

/**
 * SQLSTATE values raised by the driver itself.
 */
public enum YasState {
    IO_ERROR("08006"),
    DATA_ERROR("22000"),
    INVALID_PARAMETER_VALUE("22023"),
    INVALID_PARAMETER_TYPE("07006"),
    OBJECT_NOT_IN_STATE("55000"),
    TOO_MANY_RESULTS("0100E"),
    UNEXPECTED_ERROR("XX000"),
    UNKNOWN_STATE("HY000"),
    NO_DATA("02000"),
    DATATYPE_MISMATCH("42804"),
    DATA_TYPE_MISMATCH("2200G"),
    INVALID_SQL_STATEMENT_NAME("26000"),
    WRONG_OBJECT_TYPE("42809");

    private final String state;

    YasState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
