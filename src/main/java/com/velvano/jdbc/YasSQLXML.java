package com.velvano.jdbc;

import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.log.Logger;
import com.velvano.log.LoggerFactory;
import com.velvano.udt.YasStruct;
import com.velvano.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLXML;
import javax.xml.transform.Result;
import javax.xml.transform.Source;

/**
 * An XML value held as text in a CLOB. A readable value was read from the server and refuses the
 * setters; any other value is being written, and its setters write the text into the CLOB.
 */
public class YasSQLXML implements SQLXML {
    private static final Logger LOGGER = LoggerFactory.getLogger(YasSQLXML.class);

    private final Clob clob;
    private final boolean readable;

    public YasSQLXML(Clob clob, boolean readable) {
        this.clob = clob;
        this.readable = readable;
    }

    /**
     * The SYS.XMLTYPE struct of this value, its single attribute the CLOB, made by the CLOB's
     * connection.
     */
    public YasStruct getStruct() throws SQLException {
        return (YasStruct) ((YasClob) clob).getConnection().createStruct("SYS.XMLTYPE", new Object[] {clob});
    }

    /**
     * The locator of the CLOB holding the text.
     */
    public byte[] getLobLocator() throws SQLException {
        return ((YasClob) clob).getLobLocator();
    }

    private void checkWritable() throws SQLException {
        if (readable) {
            throw SQLError.createSQLException("SQLXML value read from the server is not writable",
                    YasState.OBJECT_NOT_IN_STATE);
        }
    }

    @Override
    public void free() throws SQLException {
        Utils.enter(LOGGER);
        clob.free();
    }

    /**
     * The text as UTF-8 bytes.
     */
    @Override
    public InputStream getBinaryStream() throws SQLException {
        Utils.enter(LOGGER);
        return new ByteArrayInputStream(getString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Reader getCharacterStream() throws SQLException {
        Utils.enter(LOGGER);
        return clob.getCharacterStream();
    }

    @Override
    public <T extends Source> T getSource(Class<T> sourceClass) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "getSource(Class)");
    }

    @Override
    public String getString() throws SQLException {
        Utils.enter(LOGGER);
        return clob.getSubString(1, (int) clob.length());
    }

    @Override
    public OutputStream setBinaryStream() throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "setBinaryStream()");
    }

    @Override
    public Writer setCharacterStream() throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "setCharacterStream()");
    }

    @Override
    public <T extends Result> T setResult(Class<T> resultClass) throws SQLException {
        throw SQLError.createSQLFeatureNotSupportedException(getClass(), "setResult(Class)");
    }

    /**
     * Writes the text into the CLOB from its first character.
     */
    @Override
    public void setString(String value) throws SQLException {
        Utils.enter(LOGGER, value);
        checkWritable();
        clob.setString(1, value);
    }
}
