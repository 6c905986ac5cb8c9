/*
 * Base state and byte-format helpers shared by user-defined type values such as YasArray. It keeps
 * the parsed wire bytes in originalData, serialized bytes in serialData and dataLen that a
 * subclass's doSerialize fills on first request, the type identity (toid, version) and each
 * element's byte range. The static helpers read an element's length prefix and turn element bytes
 * into Java objects, recursing into YasStruct or YasArray for nested types.
 */
package com.velvano.udt;

import com.velvano.Session;
import com.velvano.core.DataType;
import com.velvano.protocol.accessor.AccessorFactory;
import com.velvano.util.ByteConverter;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractUDT {
    /**
     * Byte widths used to step past header fields while parsing, as in YasArray.decodeDfs.
     */
    public static final int MOVE_TWO_BYTE = 2, MOVE_FOUR_BYTE = 4, MOVE_EIGHT_BYTE = 8;

    public static final int PREFIX_FLAG_AS_LOB = 1;

    protected long toid;
    protected int version;
    protected byte[] originalData;  // parse到的原始数据，区别于序列化后数据
    protected byte[] serialData;
    protected YasTypeDescriptor elementDescriptor;

    protected Session session;  // 该UDT对象所在的会话

    protected boolean isFinal = true;   // sql中不携带`not final`时为true

    /**
     * Only meaningful after doSerialize has run; getDataLen forces that, and until then it stays
     * 0.
     */
    protected int dataLen = 0;

    /**
     * Absolute start offset in originalData of each element's data, matched by position with
     * elementDataSize.
     */
    protected int[] elementDataIndex;

    protected int[] elementDataSize;

    protected boolean asLob = false;    // 该udt值以lob形式存在

    public long getToid() {
        return toid;
    }

    public void setToid(long toid) {
        this.toid = toid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public byte[] getOriginalData() {
        return originalData;
    }

    /**
     * Serializes once and caches the result; later calls return the same array even if setters
     * have changed the object since.
     */
    public byte[] getSerialData() throws SQLException {
        if (serialData != null) {
            return serialData;
        }

        doSerialize();

        return serialData;
    }

    protected void setElementDataIndexAndSize(int[] elementDataIndex, int[] elementDataSize) {
        this.elementDataIndex = elementDataIndex;
        this.elementDataSize = elementDataSize;
    }

    protected abstract void doSerialize() throws SQLException;

    public void setOriginalData(byte[] originalData) {
        // Stores a copy, so later writes to the caller's buffer don't change the parsed data; a
        // null argument throws.
        this.originalData = Arrays.copyOf(originalData, originalData.length);
    }

    public YasTypeDescriptor getElementDescriptor() {
        return elementDescriptor;
    }

    public void setElementDescriptor(YasTypeDescriptor elementDescriptor) {
        this.elementDescriptor = elementDescriptor;
    }

    public Session getSession() {
        return session;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public void setFinal(boolean aFinal) {
        isFinal = aFinal;
    }

    /**
     * Triggers serialization if it has not happened yet, since dataLen is only filled by
     * doSerialize.
     */
    public int getDataLen() throws SQLException {
        if (serialData == null) {
            getSerialData();
        }

        return dataLen;
    }

    public boolean isAsLob() {
        return asLob;
    }

    public void setAsLob(boolean lob) {
        asLob = lob;
    }

    /**
     * 从有效数据起始位置中解析该二进制数据的长度，0为null,255为零长度串
     */
    public static int[] getDataLen(byte[] originData, final int initPos, int elementTypeCode) {
        // Returns {length, position of the first data byte}; UDT elements and base types use
        // different prefix codes.
        return DataType.isUdtType(elementTypeCode) ? getUdtDataLen(originData, initPos) : getBaseDataLen(originData, initPos);
    }

    public static int[] getBaseDataLen(byte[] originData, final int initPos) {

        int dataLen;
        int dataPos = initPos;

        // One prefix byte: 255 gives length 0, 253 or 254 mean an unsigned two-byte length
        // follows, any other value is the length itself. Example: prefix 10 at initPos gives {10,
        // initPos+1}; prefix 253 gives {uint2 at initPos+1, initPos+3}.
        dataLen = originData[dataPos++] & 0xff;
        if (dataLen == 255) {
            dataLen = 0;
        } else if ((dataLen & 0xff) >= 253) {
            dataLen = ByteConverter.uint2(originData, dataPos);
            dataPos += 2;
        }

        return new int[]{dataLen, dataPos};
    }

    public static int[] getUdtDataLen(byte[] originData, final int initPos) {

        int dataLen;
        int dataPos = initPos;

        // Here 251 is followed by a two-byte length and 252 by a four-byte length; 253 and 254 are
        // plain lengths, unlike in getBaseDataLen. Example: prefix 252 gives {int4 at initPos+1,
        // initPos+5}.
        dataLen = originData[dataPos++] & 0xff;

        if (dataLen == 255) {
            dataLen = 0;
        } else if ((dataLen & 0xff) == 251) {
            dataLen = ByteConverter.int2(originData, dataPos);
            dataPos += 2;
        } else if ((dataLen & 0xff) == 252) {
            dataLen = ByteConverter.int4(originData, dataPos);
            dataPos += 4;
        }

        return new int[]{dataLen, dataPos};
    }

    /**
     * Finds the class for a type name in a user map, ignoring case and matching either the full
     * name or the part after the last dot; a name without a dot matches only in full. Example:
     * OWNER.ADDR matches a key addr or owner.addr. Returns null with no map or no match, and map
     * iteration order decides between several matching keys.
     */
    protected static Class getTypeClass(String elementTypeName, Map typeMap) {
        if(null == typeMap) {
            return null;
        }
        String unqualifiedTypeName = null;
        if(elementTypeName.contains(".")) {
            unqualifiedTypeName = elementTypeName.substring(elementTypeName.lastIndexOf(".")+1);
        }
        Iterator it = typeMap.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry e = (Map.Entry)it.next();
            if(((String)e.getKey()).equalsIgnoreCase(elementTypeName)
                    || ((String)e.getKey()).equalsIgnoreCase(unqualifiedTypeName)) {
                return (Class)e.getValue();
            }
        }
        return null;
    }

    /**
     *
     * 将byte数据转为asJava对应类型的对象
     */
    public static Object decode(byte[] originData,final int initPos,final int dataLen,
                                Session session, YasTypeDescriptor yasTypeDescriptor,
                                int elementTypeCode, Map typeMap) throws SQLException {
        Object item;

        // Code 36 goes to YasStruct.decodeDfs and 37 or 38 to YasArray.decodeDfs; these read their
        // own headers from initPos and don't take dataLen, and only the struct path gets typeMap.
        // Other codes use a scalar accessor over exactly dataLen bytes.
        switch (elementTypeCode) {  // 嵌套结构提前分支
            case 36:
                item = YasStruct.decodeDfs(originData, initPos, session, yasTypeDescriptor, typeMap);
                break;
            case 37:
            case 38:
                item = YasArray.decodeDfs(originData, initPos, session, yasTypeDescriptor);
                break;
            default:
                item = AccessorFactory.generateAccessorByDataType(elementTypeCode, session).getValue(originData, initPos, dataLen);
        }

        return item;
    }
}
