/*
 * Implements java.sql.Array over a value read from the wire. decodeDfs parses the header and every
 * element into a YasArray and records where each element's bytes lie in originalData. The getArray
 * variants return the decoded objects, re-decoding struct elements through a type map when needed,
 * while the getResultSet variants rebuild two-column rows (1-based index, raw element bytes) for
 * YasArrayDataResultSet. After free, the Array methods other than free throw. Converting back to
 * bytes goes through YasUdtSerializer.
 */
package com.velvano.udt;

import com.velvano.Session;
import com.velvano.core.DataType;
import com.velvano.exception.YasState;
import com.velvano.jdbc.Field;
import com.velvano.jdbc.Row;
import com.velvano.jdbc.RowData;
import com.velvano.jdbc.RowDataImpl;
import com.velvano.jdbc.YasRowID;
import com.velvano.jdbc.YasType;
import com.velvano.jdbc.YasTypes;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.jdbc.exception.YasException;
import com.velvano.protocol.accessor.Accessor;
import com.velvano.protocol.accessor.AccessorFactory;
import com.velvano.protocol.accessor.UdtAccessor;
import com.velvano.util.ByteConverter;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Period;
import java.util.Arrays;
import java.util.Map;

/**
 * elements holds the decoded objects. elementDataIndex and elementDataSize hold each element's
 * absolute byte range in originalData, so result sets and map-based conversion can re-read the raw
 * bytes.
 */
public class YasArray extends AbstractUDT implements Array {

    private String elementTypeName;

    private int elementTypeCode;

    private Object[] elements;  // 要用类型的class数组，而不是基本类型
    /**
     * Struct accessor built on the first map-based getArray call that needs it and reused
     * afterwards, so the map from that first call stays bound to it.
     */
    private Accessor elementAccessor;

    private int arrayLimit = -1;

    private YasTypeDescriptor yasTypeDescriptor;

    private boolean isFreed = false;

    public YasTypeDescriptor getYasTypeDescriptor() {
        return yasTypeDescriptor;
    }

    public YasArray(Session session) {
        this.session = session;
    }

    public boolean isFreed() {
        return isFreed;
    }

    private void checkNotFreed() throws YasException {
        if (isFreed) {
            throw SQLError.createSQLException("Operations on a freed array", YasState.NO_DATA);
        }
    }

    public int getArrayLimit() throws YasException {
        checkNotFreed();

        return arrayLimit;
    }

    /**
     * Also resets elementTypeCode and elementTypeName from the element type code; for UDT elements
     * the name is then replaced by the element descriptor's full name, which buildFields later
     * splits on a dot into owner and type.
     */
    public void setYasTypeDescriptor(YasTypeDescriptor yasTypeDescriptor) {
        this.yasTypeDescriptor = yasTypeDescriptor;
        setElementTypeCode(yasTypeDescriptor.getElementType());

        if (DataType.isUdtType(this.yasTypeDescriptor.getElementType())) {
            setElementTypeName(yasTypeDescriptor.getElementDescriptor().getFullTypeName());
        }
    }

    @Override
    public String getBaseTypeName() throws SQLException {
        checkNotFreed();    // free后调用getArray会抛错

        return elementTypeName;
    }

    @Override
    public int getBaseType() throws SQLException {
        checkNotFreed();

        return YasTypes.getSQLType(elementTypeCode);
    }

    @Override
    public Object getArray() throws SQLException {
        checkNotFreed();

        // Returns the stored array itself, so writes by a caller show up in later calls; its
        // runtime class comes from createElementArray.
        return elements;
    }

    @Override
    public Object getArray(Map<String, Class<?>> map) throws SQLException {
        checkNotFreed();

        // Only struct elements are re-decoded with the map, and only when the first element is
        // null or its class differs from the mapped class. A null mapped class always differs.
        // Everything else returns the stored array.
        if (elementTypeCode == 36
         && elements.length != 0
         && (elements[0] == null || elements[0].getClass() != getTypeClass(elementTypeName, map))) {
            // The accessor gets elementDescriptor, which decodeDfs sets only when the element type
            // is a UDT.
            if (elementAccessor == null) {
                UdtAccessor ua = (UdtAccessor)AccessorFactory.generateAccessorByDataType(elementTypeCode, elementTypeName, session, -1);
                ua.setYasTypeDescriptor(elementDescriptor);
                ua.setTypeMap(map);
                elementAccessor = ua;
            }

            Object[] objects = new Object[elements.length];

            for (int i = 0; i < objects.length; i++) {
                // Each element is re-read from its recorded byte range rather than converted from
                // the stored object. A zero size is a null element, as in decodeDfs.
                objects[i] = elementDataSize[i] == 0 ? null : elementAccessor.getValue(originalData, elementDataIndex[i], elementDataSize[i]);
            }

            return objects;
        } else {
            return getArray();
        }
    }

    private void checkIndexAndCount(long index, int count) throws SQLException {
        // index为参数下标, 从1开始
        // count为返回的元组个数,>= 0
        if (index <= 0 || count < 0) {
            throw SQLError.createSQLException("Invalid arguments, 'index' should be >= 1 and 'count' >= 0", YasState.INVALID_PARAMETER_VALUE);
        }
    }

    @Override
    public Object getArray(long index, int count) throws SQLException {
        checkNotFreed();
        checkIndexAndCount(index, count);

        // 构造 getResultSet中仅需构造 从index开始且长度为count的rows
        int actualIndex = Math.min(elements.length, (int)(index - 1));
        int endIndex = Math.min(elements.length, actualIndex + count);

        // copyOfRange keeps the component type, so an Integer[] store yields an Integer[] slice.
        return Arrays.copyOfRange(elements, actualIndex, endIndex);   // 左闭右开区间
    }

    @Override
    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException {
        checkNotFreed();
        checkIndexAndCount(index, count);

        // 构造 getResultSet中仅需构造 从index开始且长度为count的rows
        int actualIndex = Math.min(elements.length, (int)(index - 1));
        int endIndex = Math.min(elements.length, actualIndex + count);

        // Converts the whole array through the map first and then slices it; when no conversion
        // applies, this slices the stored array.
        return Arrays.copyOfRange((Object[])getArray(map), actualIndex, endIndex);   // 左闭右开区间
    }

    private Field[] buildFields () {
        // 该getResultSet 返回如下结构
        //    TABLE ARRAY (
        //        INDEX NUMBER(10),
        //        VALUE elementTypeName
        //      );
        String elementTypeName;
        // UDT columns get a null type name here and carry owner and type separately below; other
        // element types use the name derived from the type code.
        if (DataType.isUdtType(elementTypeCode) ) {
            elementTypeName = null;
        } else {
            elementTypeName = this.elementTypeName;
        }

        // 对于udt类型字段 需要在下面单独为字段设置owner和typeName
        Field[] fields = new Field[]{
            new Field(0, YasType.INTEGER.getName(), YasType.INTEGER.getVendorTypeNumber(), 1, 0, -1, -128),    // 填 {name, jdbc_type_number, precision, scale, maxByteLen, flag}
            new Field(1, elementTypeName, elementTypeCode, 2, 0, -1, -128),
        };

        if (DataType.isUdtType(elementTypeCode)) {
            // Needs elementTypeName in OWNER.TYPE form, as setYasTypeDescriptor sets it for UDT
            // elements; only the first two dot-separated parts are used.
            String[] split = this.elementTypeName.split("\\.");

            fields[1].setUdtTypeOwner(split[0]);
            fields[1].setUdtTypeName(split[1]);
        }

        return fields;
    }

    /**
     * Builds rows for 0-based positions index up to min(index + count, length) - 1. Each row's
     * first cell is the 1-based position as four bytes and its second the element's raw bytes
     * copied from originalData, so the result set decodes values itself rather than reusing
     * elements. A null element has size 0 and gives an empty cell.
     */
    private RowData buildRowData(int index, int count) throws SQLException {
        int endIndex = Math.min(elements.length, index + count);
        // Row count is endIndex - index, which is 0 when index equals the array length.
        RowData rowData = new RowDataImpl(session, endIndex - index );

        for (int i = index; i < endIndex; i++) {
            byte[][] curRow = new byte[2][];

            curRow[0] = new byte[4];
            ByteConverter.int4(curRow[0], 0, i + 1);    // 写入4byte index

            curRow[1] = Arrays.copyOfRange(originalData, elementDataIndex[i], elementDataIndex[i] + elementDataSize[i]);
            rowData.addRow(new Row(curRow));
        }

        return rowData;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        checkNotFreed();

        // 构造返回的arrRs
        Field[] fields = buildFields();
        // Covers every element, starting at position 0.
        RowData rowData = buildRowData(0, elements.length);

        // 构造该结果集
        return new YasArrayDataResultSet(session, fields, rowData, null, this);
    }

    @Override
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        checkNotFreed();

        // 构造返回的arrRs
        Field[] fields = buildFields();
        // Same rows as getResultSet(); the map is handed to the result set for its own conversion.
        RowData rowData = buildRowData(0, elements.length);

        // 构造该结果集
        return new YasArrayDataResultSet(session, fields, rowData, map, this);
    }

    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException {
        checkNotFreed();
        checkIndexAndCount(index, count);

        // 构造 getResultSet中仅需构造 从index开始且长度为count的rows
        int actualIndex = Math.min(elements.length, (int)(index - 1));

        // 构造返回的arrRs
        Field[] fields = buildFields();
        RowData rowData = buildRowData(actualIndex, count);

        // 构造该结果集
        return new YasArrayDataResultSet(session, fields, rowData, null, this);
    }

    @Override
    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        checkNotFreed();
        checkIndexAndCount(index, count);

        // 构造 getResultSet中仅需构造 从index开始且长度为count的rows
        int actualIndex = Math.min(elements.length, (int)(index - 1));

        // 构造返回的arrRs
        Field[] fields = buildFields();
        // Same slicing as getResultSet(index, count); only the map passed to the result set
        // differs.
        RowData rowData = buildRowData(actualIndex, count);

        // 构造该结果集
        return new YasArrayDataResultSet(session, fields, rowData, map, this);
    }

    @Override
    public void free() throws SQLException {
        // Drops the decoded objects but keeps originalData and the byte ranges; calling free again
        // just repeats this.
        isFreed = true;

        elements = null;
    }

    public void setElementTypeCode(int elementTypeCode) {
        // Overwrites any custom element name with the generic name for the code, so
        // setElementTypeName must come after this call to keep a UDT name.
        this.elementTypeCode = elementTypeCode;
        this.elementTypeName = DataType.getTypeName(elementTypeCode);
    }
    
    public void setElements(Object[] elements) {
        this.elements = elements;
    }

    public void setElementTypeName(String elementTypeName) {
        this.elementTypeName = elementTypeName;
    }

    @Override
    protected void doSerialize() throws SQLException {
        // Uses the descriptor's session rather than this.session, so setYasTypeDescriptor must
        // have run first or the null descriptor throws.
        YasUdtSerializer serializer = new YasUdtSerializer();
        serializer.setSession(yasTypeDescriptor.getSession());
        serializer.serialize(this);
        this.serialData = serializer.getEncodedData();
        this.dataLen = serializer.getDataLen();
    }

    /**
     * Chooses a typed array class per element type code so getArray returns, for example,
     * Integer[] rather than Object[]; codes 28 and 31 both give byte[][], and 34 and any unlisted
     * code give Object[].
     */
    public static Object[] createElementArray(int size, int elementTypeCode) {
        switch (elementTypeCode) {
            case 1:
                return new Boolean[size];
            case 2:
                return new Byte[size];
            case 3:
                return new Short[size];
            case 4:
                return new Integer[size];
            case 5:
                return new Long[size];
            case 10:
                return new Float[size];
            case 11:
                return new Double[size];
            case 12:
                return new BigDecimal[size];
            case 13:
                return new Date[size];
            case 15:
                return new Time[size];
            case 16:
            case 17:
            case 18:
                return new Timestamp[size];
            case 19:
                return new Period[size];
            case 20:
                return new Duration[size];
            case 24:
            case 26:
                return new String[size];
            case 28:
                return new byte[size][];
            case 29:
                return new Clob[size];
            case 30:
                return new Blob[size];
            case 31:
                return new byte[size][];
            case 32:
                return new YasRowID[size];
            case 34:
                return new Object[size];
            case 36:
                return new YasStruct[size];
            case 37:
            case 38:
                return new YasArray[size];
            default:
                return new Object[size];
        }
    }

    /**
     * Reads an array starting at its header: two bytes skipped, a four-byte element count, a
     * four-byte version, an eight-byte toid, then the elements back to back, each with its own
     * length prefix. Example: with initPos 0 the count is read at 2, the version at 6, the toid at
     * 10 and the first element prefix at 18.
     */
    public static YasArray decodeDfs(byte[] originData,int initPos,
                                     Session session, YasTypeDescriptor descriptor) throws  SQLException{

        int dataPos = initPos;

        int arrSize = ByteConverter.int4(originData, dataPos + MOVE_TWO_BYTE);

        dataPos += MOVE_TWO_BYTE + MOVE_FOUR_BYTE;

        int version = ByteConverter.int4(originData, dataPos);

        dataPos += MOVE_FOUR_BYTE;

        long toid = ByteConverter.int8(originData, dataPos);

        dataPos += MOVE_EIGHT_BYTE;

        // 根据原始类型描述符和从返回中解析出的toid、version获取数组的类型描述符
        YasTypeDescriptor realDescriptor = descriptor.checkToidVersion(toid, version);

        YasArray arr = new YasArray(session);
        arr.setToid(toid);
        arr.setVersion(version);
        arr.setYasTypeDescriptor(realDescriptor);
        // Keeps a copy of the whole buffer, not just this array's bytes, so the absolute offsets
        // in elementDataIndex stay valid against originalData.
        arr.setOriginalData(originData);

        if (DataType.isUdtType(realDescriptor.getElementType())) {
            arr.setElementDescriptor(realDescriptor.getElementDescriptor());
        }

        // Allocated before the loop and attached to arr, so the loop fills arr's own arrays in
        // place.
        Object[] elementArr = createElementArray(arrSize, realDescriptor.getElementType());
        arr.setElements(elementArr);

        int[] elementDataIndex = new int[arrSize];
        int[] elementDataSize = new int[arrSize];
        arr.setElementDataIndexAndSize(elementDataIndex, elementDataSize);

        // 解析所有元素
        for (int i = 0;i < arrSize;i++) {
            // 需从数据中解析出每个元素的长度，填入下面getValue的参数
            int elementType = realDescriptor.getElementType();
            // Chooses the UDT or base prefix format from the element type.
            int[] dataLenResult = getDataLen(originData, dataPos, elementType);
            int realItemCellLen = dataLenResult[0];
            int realItemCellInitPos = dataLenResult[1];

            elementDataIndex[i] = realItemCellInitPos;

            elementDataSize[i] = realItemCellLen;

            // A zero length becomes null without decoding. Elements are decoded with a null type
            // map, so nested structs get their default classes until getArray(map) re-decodes
            // them; each element uses getAttrDescriptor(i).
            elementArr[i] = realItemCellLen == 0 ? null : decode(originData, realItemCellInitPos, realItemCellLen,
                                                                                    session, realDescriptor.getAttrDescriptor(i), elementType, null);

            // The next prefix starts right after this element's data; for nested UDT elements this
            // relies on the prefix length covering the whole nested value, because decode reads
            // those from their own headers.
            dataPos = realItemCellInitPos + realItemCellLen;
        }

        return arr;
    }
}
