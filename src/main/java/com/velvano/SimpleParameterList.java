package com.velvano;

import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.util.CharacterSet;
import com.velvano.util.Messages;

import java.nio.charset.Charset;
import java.sql.SQLException;

/**
 * The parameters of one execution, 1-based: each holds its type code and its value in wire form.
 * Strings are encoded in the charset given by setCharset. Values are always bound with the type
 * code of their setter, whatever useNativeType says.
 */
public class SimpleParameterList implements ParameterList {
    private final Parameter[] parameters;
    private Charset charset = CharacterSet.getCharSet(CharacterSet.UTF8);

    public SimpleParameterList(int count, boolean useNativeType) {
        this.parameters = new Parameter[count];
        clear();
    }

    /**
     * Indexes run from 1 to the parameter count.
     */
    private Parameter get(int index) throws SQLException {
        if (index < 1 || index > parameters.length) {
            throw SQLError.createSQLException(Messages.get("The column index is out of range: {0}, number of columns: {1}.",
                    index, parameters.length), YasState.INVALID_PARAMETER_VALUE);
        }
        return parameters[index - 1];
    }

    /**
     * Binds a value in wire form with its type code; a null value is SQL NULL.
     */
    public void bind(int index, int type, byte[] value) throws SQLException {
        get(index).setValue(type, value);
    }

    /**
     * Binds a string encoded in the list's charset.
     */
    public void bindString(int index, int type, String value) throws SQLException {
        bind(index, type, value == null ? null : value.getBytes(charset));
    }

    @Override
    public void registerOutParameter(int index, int yasType) throws SQLException {
        get(index).registerOut(yasType);
    }

    @Override
    public int getParameterCount() {
        return parameters.length;
    }

    @Override
    public void setCharset(short charset) {
        this.charset = CharacterSet.getCharSet(charset);
    }

    /**
     * Drops every value and out registration.
     */
    @Override
    public void clear() {
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = new Parameter();
        }
    }

    @Override
    public Parameter[] getParameters() {
        return parameters;
    }

    /**
     * A copy of the bound values and registrations, for one set of a batch; later binds do not
     * change it.
     */
    public SimpleParameterList copy() {
        SimpleParameterList copy = new SimpleParameterList(parameters.length, false);
        for (int i = 0; i < parameters.length; i++) {
            Parameter from = parameters[i];
            Parameter to = copy.parameters[i];
            if (from.isBound()) {
                to.setValue(from.getType(), from.getValue());
            }
            if (from.isOut()) {
                to.registerOut(from.getType());
            }
            to.setUdtToid(from.getUdtToid());
            to.setUdtVersion(from.getUdtVersion());
        }
        return copy;
    }
}
