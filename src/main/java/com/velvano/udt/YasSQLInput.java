/*
 * Hands the attributes of one structured value to SQLData.readSQL as an ordered stream. Raw byte
 * arrays queued with addAttrData are paired by position with the accessors list, and the cursor
 * attrIndex walks both lists together. Each typed read first checks whether the current entry is
 * null and returns null, false or zero without touching an accessor; otherwise the accessor at the
 * same position decodes the bytes. The data list and the accessors must be filled before reading,
 * and reads must follow attribute order, because positions are the only link between a read call
 * and an attribute.
 */
package com.velvano.udt;

import com.velvano.exception.YasState;
import com.velvano.jdbc.YasConnection;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.protocol.accessor.Accessor;
import com.velvano.protocol.accessor.BitAccessor;
import com.velvano.protocol.accessor.RawAccessor;
import com.velvano.protocol.accessor.UdtArrayAccessor;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;

public class YasSQLInput implements SQLInput {

	/**
	 * Position of the next attribute to read; wasNull looks at the entry just before it.
	 */
	private int attrIndex = 0;
	
	/**
	 * One entry per attribute in wire order, where a null entry marks a NULL attribute;
	 * LinkedList.get walks the list, so each positional lookup costs time proportional to the
	 * index.
	 */
	private List udtDataList = new LinkedList();
	
	/**
	 * Indexed in parallel with udtDataList, so it needs an entry for every queued attribute.
	 */
	private List accessors;
	
	private YasConnection connection;
	
	public void addAttrData(byte[] item) {
		udtDataList.add(item);
	}
	
	public void setAccessors(List accessors) {
		this.accessors = accessors;
	}
	
	public void setConnection(YasConnection connection) {
		this.connection = connection;
	}
	
	/**
	 * Only a null entry counts here, so an empty array still goes to the accessor; reading past
	 * the last attribute makes List.get throw IndexOutOfBoundsException.
	 */
	private boolean isAttrNull() {
		if (udtDataList.get(attrIndex) == null)
			return true;
		return false;
	}
	
	@Override
	public String readString() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		// The finally advances the cursor even when the accessor throws, so a failed read still
		// consumes its attribute and the next call moves on.
		try {
			return ((Accessor)accessors.get(attrIndex)).getString((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

	@Override
	public boolean readBoolean() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return false;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getBoolean((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

	@Override
	public byte readByte() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return 0;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getByte((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

	@Override
	public short readShort() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return 0;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getShort((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

	@Override
	public int readInt() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return 0;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getInt((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

	@Override
	public long readLong() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return 0;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getLong((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

	@Override
	public float readFloat() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return 0;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getFloat((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

	@Override
	public double readDouble() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return 0;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getDouble((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

	@Override
	public BigDecimal readBigDecimal() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getBigDecimal((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

	@Override
	public byte[] readBytes() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		byte[] ret = null;
		try {
			// Only raw and bit accessors may produce bytes; any other type raises
			// DATATYPE_MISMATCH, and since the throw is inside the try the cursor still advances.
			if (udtDataList.get(attrIndex) != null) {
				if (!(accessors.get(attrIndex) instanceof RawAccessor) &&
					!(accessors.get(attrIndex) instanceof BitAccessor)) {
					throw SQLError.createSQLException("Invalid column type.", YasState.DATATYPE_MISMATCH);
				}
				ret = ((Accessor)accessors.get(attrIndex)).getBytes((byte[])udtDataList.get(attrIndex));
			}
		} finally {
			attrIndex++;
		}
		return ret;
	}

	@Override
	public Date readDate() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getDate((byte[])udtDataList.get(attrIndex), null);
		} finally {
			attrIndex++;
		}
	}

	@Override
	public Time readTime() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getTime((byte[])udtDataList.get(attrIndex), null);
		} finally {
			attrIndex++;
		}
	}

	@Override
	public Timestamp readTimestamp() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getTimestamp((byte[])udtDataList.get(attrIndex), null);
		} finally {
			attrIndex++;
		}
	}

	@Override
	public Reader readCharacterStream() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getCharacterStream((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

	@Override
	public InputStream readAsciiStream() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		try {
			// Uses the accessor's binary stream, the same call as readBinaryStream; no character
			// conversion happens here.
			return ((Accessor)accessors.get(attrIndex)).getBinaryStream((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

	@Override
	public InputStream readBinaryStream() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getBinaryStream((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

	@Override
	public Object readObject() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		// Unlike the other reads, an empty array is also returned as null, which agrees with
		// wasNull.
		byte[] data = (byte[])udtDataList.get(attrIndex);
		if (data == null || data.length == 0) {
			attrIndex++;
			return null;
		}
		// The cursor is post-incremented while looking up the accessor, so it has already moved if
		// getValue throws.
		return ((Accessor)accessors.get(attrIndex++)).getValue(data, 0, data.length);
	}

	@Override
	public Object readObject(Class type) throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		try {
			// Passes the requested class and the connection given to setConnection through to the
			// accessor.
			return ((Accessor)accessors.get(attrIndex)).getObject((byte[])udtDataList.get(attrIndex), type, connection);
		} finally {
			attrIndex++;
		}
	}

	@Override
	public Ref readRef() throws SQLException {
		return null;
	}

	@Override
	public Blob readBlob() throws SQLException{
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		try {
			// Needs setConnection to have been called, since the session comes from the
			// connection.
			return ((Accessor)accessors.get(attrIndex)).getBlob((byte[])udtDataList.get(attrIndex), connection.getSession());
		} finally {
			attrIndex++;
		}
	}

	@Override
	public Clob readClob() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getClob((byte[])udtDataList.get(attrIndex), connection.getSession());
		} finally {
			attrIndex++;
		}
	}

	@Override
	public Array readArray() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		// Only a UDT array accessor can produce an Array; here the cursor advances through the
		// post-increment inside the call.
		if (accessors.get(attrIndex) instanceof UdtArrayAccessor) {
			return (Array)((Accessor)accessors.get(attrIndex)).getValue((byte[])udtDataList.get(attrIndex++), 0, 0);
		} else {
			// On the error path the cursor is not advanced, and the accessor's current type name
			// is appended to the message.
			String errorMsg = "Invalid column type.";
			errorMsg += ((Accessor)accessors.get(attrIndex)).getCurrentTypeName();
			throw SQLError.createSQLException(errorMsg, YasState.DATA_TYPE_MISMATCH);
		}
	}

	@Override
	public boolean wasNull() throws SQLException {
		// Calling this before any read raises NO_DATA, because there is no previous attribute to
		// inspect.
		if (attrIndex == 0) {
			throw SQLError.createSQLException("Unread data.", YasState.NO_DATA);
		}
		// Null or empty counts as NULL; for example, after readInt returned 0 for a null entry,
		// this returns true, while a real 0 value returns false.
		if (udtDataList.get(attrIndex - 1) == null || ((byte[])udtDataList.get(attrIndex - 1)).length == 0) {
			return true;
		}
		return false;
	}

	@Override
	public URL readURL() throws SQLException {
		return null;
	}

	@Override
	public NClob readNClob() throws SQLException {
		return null;
	}

	@Override
	public String readNString() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getString((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

	@Override
	public SQLXML readSQLXML() throws SQLException {
		return null;
	}

	@Override
	public RowId readRowId() throws SQLException {
		if (isAttrNull()) {
			attrIndex++;
			return null;
		}
		try {
			return ((Accessor)accessors.get(attrIndex)).getRowId((byte[])udtDataList.get(attrIndex));
		} finally {
			attrIndex++;
		}
	}

}
