/*
 * Describes the shape of a database user-defined type so the driver can read and write its values.
 * getInstance normalizes the type name, returns a cached descriptor from the session if there is
 * one, and otherwise builds one: getMetaData calls the server's type-shape procedure,
 * parseTypeShape walks the returned byte layout and creates a child descriptor for each nested
 * UDT, and fillTypeName then names those children recursively through dictionary queries.
 * Descriptors are registered in the session cache whenever they get a name, so nested types are
 * shared with later lookups. Accessor building and version checks use the parsed attribute list
 * afterwards.
 */
package com.velvano.udt;

import com.velvano.Session;
import com.velvano.core.DataType;
import com.velvano.exception.YasState;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.protocol.accessor.Accessor;
import com.velvano.protocol.accessor.AccessorFactory;
import com.velvano.protocol.accessor.UdtAccessor;
import com.velvano.util.ByteConverter;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class YasTypeDescriptor {
    private com.velvano.Session session;
    /**
     * Also the key under which this descriptor is stored in the session's type-shape cache.
     */
    private String fullTypeName;	// full name of udt that will be fetch
    private long toid;
    private int version;
    /**
     * Zero marks a collection, whose single element is described by elementType instead of
     * attrTypes.
     */
    private int attrsCount;		   // count of field within udt
    /**
     * Holds Integer type codes in attribute order, and stays null for collections. The position of
     * each UDT code among the UDT codes matches the position of its descriptor in udtDescriptors.
     */
    private ArrayList attrTypes;  // basic data type list of field within udt
    private int elementType = 0;  // element type of udt
    /**
     * For a nested descriptor, this is where its own shape starts inside the parent's metadata
     * bytes. parseTypeShape reads it from there.
     */
    private int startIndex = 0;   // start index when parse attr / elem
    private static final int NO_DATA_FOUND_CODE = 5206;
    /**
     * Filled in the order nested UDTs appear in the metadata, and every name-assigning loop
     * depends on that order.
     */
    LinkedList udtDescriptors;	// list of nested udt descriptor within this type

    /**
     * Builds a bare descriptor for a nested type. Nothing is fetched, and it is not cached until
     * setFullTypeName is called.
     */
    public YasTypeDescriptor(com.velvano.Session session){
        this.session = session;
    }

    // Constructor used for generating YasTypeDescriptor.
    public YasTypeDescriptor(com.velvano.Session session, String fullTypeName) throws SQLException {
        this.session = session;
        this.fullTypeName = fullTypeName;

        // Runs before caching, so a type that fails to load is never cached.
        getMetaData();

        if (fullTypeName != null){
            session.setTypeShapeCache(fullTypeName, this);
        }
    }

    public static YasTypeDescriptor getInstance(Session session, String fullTypeName) throws SQLException {
        // The normalized name is both the cache key and the name sent to the server, so
        // differently written names for one type share an entry.
        String normalizedName = normalizeTypeName(session, fullTypeName);
        YasTypeDescriptor descriptor = session.getTypeShapeCache(normalizedName);

        if (descriptor != null) {
            return descriptor;
        }

        try {
            return new YasTypeDescriptor(session, normalizedName);
        } catch (SQLException e) {
            // Only the no-data error is rewrapped, so the message shows the name as the caller
            // wrote it. All other errors pass through unchanged.
            if (e.getErrorCode() == NO_DATA_FOUND_CODE) {
                throw SQLError.createSQLException("Unable to resolve type " + fullTypeName, YasState.UNKNOWN_STATE, e);
            } else {
                throw e;
            }
        }
    }

    /**
     * Unquoted parts are upper-cased, quoted parts keep their case and lose their quotes, and a
     * missing owner becomes the session user. For example, emp_t becomes USER.EMP_T, "hr"."Emp"
     * becomes hr.Emp, hr."Emp" becomes HR.Emp, and "Emp" becomes USER.Emp.
     */
    private static String normalizeTypeName(Session session, String fullTypeName) {
        fullTypeName = fullTypeName.trim();
        String owner = session.getUser() + ".";
        int index;
        if (!fullTypeName.contains("\"")) {
            String tmp = fullTypeName.toUpperCase();
            if (tmp.contains(".")) {
                return tmp;
            }
            return owner + tmp;
        }
        if (fullTypeName.startsWith("\"")) {
            index = fullTypeName.indexOf("\".", 1);
            if (index == -1) {
                if (fullTypeName.endsWith("\"")) {
                    return owner + fullTypeName.substring(1, fullTypeName.length() - 1);
                }
                // An opening quote with no closing quote is returned exactly as trimmed.
                return fullTypeName;
            }
            owner = fullTypeName.substring(1, index);
            String tmp = fullTypeName.substring(index + 2);
            // The first and last characters are dropped if either one is a quote.
            if (tmp.startsWith("\"") || tmp.endsWith("\"")) {
                tmp = owner + "." + tmp.substring(1, tmp.length() - 1);
            } else {
                tmp = owner + "." + tmp.toUpperCase();
            }
            return tmp;
        }

        index = fullTypeName.indexOf(".\"");
        if (index == -1) {
            return fullTypeName;
        }
        // Covers input ending in ." where no name follows the quote.
        if (index == fullTypeName.length() - 2) {
            return fullTypeName;
        }
        if (!fullTypeName.endsWith("\"")) {
            return fullTypeName;
        }
        // For hr."Emp", index is 2, so "hr." is upper-cased and the text between the quotes is
        // kept, giving HR.Emp.
        return fullTypeName.substring(0, index + 1).toUpperCase() + fullTypeName.substring(index + 2, fullTypeName.length() - 1);
    }

    public com.velvano.Session getSession() {
        return session;
    }

    void setFullTypeName(String fullTypeName){
        this.fullTypeName = fullTypeName;
        // Renaming also caches the descriptor under the new name.
        session.setTypeShapeCache(fullTypeName, this);
    }

    void setToid(long toid) {
        this.toid = toid;
    }

    public long getToid() {
        return toid;
    }

    public int getVersion() { return version;}

    /**
     * Each nested UDT reference is an 8-byte offset to where its shape lives in the same array.
     * The method returns the 8 bytes consumed, and the child's shape is parsed later by
     * parseTypeShape.
     */
    int readUdtDescriptor(byte[] metadata, int index){
        int oldIndex = index;

        if (udtDescriptors == null){
            udtDescriptors = new LinkedList();
        }
        // Create descriptor and parse offset, which will be parsed later.
        YasTypeDescriptor desc = new YasTypeDescriptor(session);
        desc.startIndex = (int) ByteConverter.int8(metadata, index);
        index += 8;

        udtDescriptors.add(desc);
        return index - oldIndex;
    }

    // parse offset of field within udt
    int parseAttributes(byte[] metaData, int offset) {
        int oldOffset = offset;

        for (int i = 0; i < attrsCount; i++) {
            // Only the first byte of each 8-byte attribute slot holds the type code.
            byte attrType = metaData[offset];
            offset += 8;
            if (DataType.isUdtType(attrType)) {
                offset += readUdtDescriptor(metaData, offset);
            }

            if (attrTypes == null) {
                attrTypes = new ArrayList();
            }
            attrTypes.add((int) attrType);
        }
        return offset - oldOffset;
    }

    // parse element type of udt
    int parseElementType(byte[] metaData, int offset){
        int oldOffset = offset;

        // Two bytes before the element slot are skipped without being read.
        offset += 2;
        byte elemType = metaData[offset];
        elementType = elemType;
        offset += 8;
        if (DataType.isUdtType(elemType)) {
            offset += readUdtDescriptor(metaData, offset);
        }

        return offset - oldOffset;
    }

    int parseTypeShape(byte[] meta, int index){
        int oldIndex = index;

        // type id & version num
        if(index == 0){
            index += 8;
            index += 1;
        }

        // get items count of udt and parse extent info of udt
        attrsCount = (int) ByteConverter.int2(meta, index);

        index += 2;
        if (attrsCount == 0) {
            index += parseElementType(meta, index);
        } else {
            index += parseAttributes(meta, index);
        }

        if (udtDescriptors == null)
        {
            index += 1;
            return index - oldIndex;
        }

        for(Iterator iterator = udtDescriptors.iterator(); iterator.hasNext();)
        {
            YasTypeDescriptor udtDesc = (YasTypeDescriptor) iterator.next();
            // Every child is parsed at its own offset, recursively. The parent's index only moves
            // past the child when that child's shape starts exactly where the parent's own data
            // ended.
            int skip_offset = udtDesc.parseTypeShape(meta,udtDesc.startIndex);
            if(index == udtDesc.startIndex )
            {
                index += skip_offset;
            }
        }

        // trailing flag byte
        index += 1;

        return index - oldIndex;  // offset of skip type descriptor
    }

    public List getAttrTypes() {
        return attrTypes;
    }

    public String getFullTypeName() {
        return fullTypeName;
    }

    public int getElementType() {
        return elementType;
    }

    public YasTypeDescriptor getElementDescriptor(){
        return (YasTypeDescriptor) udtDescriptors.get(0);
    }

    public List getUdtAttrsDescriptors(){
        return udtDescriptors;
    }

    /**
     * Asks the dictionary which element type belongs to this collection's toid, then names the
     * single child and recurses into it. This method reads only the first row.
     */
    private void fillElementDescriptor(YasTypeDescriptor nestedUdtDesc) throws SQLException {
        StringBuilder sql =new StringBuilder();
        sql.append("SELECT SC.ELEM_TOID, SU.NAME, SO.NAME FROM SYS.TOID$ ST LEFT JOIN SYS.OBJ$ SO ON SO.OBJ# = ST.OBJ# LEFT JOIN " +
                "SYS.USER$ SU ON SU.USER# = SO.OWNER# LEFT JOIN SYS.COLLECTION$ SC ON SC.ELEM_TOID = ST.TOID WHERE SC.TOID = ?");
        PreparedStatement pstmt = session.getConnection().prepareStatement(sql.toString());
        pstmt.setLong(1, toid);
        pstmt.execute();
        ResultSet rs = pstmt.getResultSet();
        rs.next();
        long toid = rs.getLong(1);
        String ownerName = rs.getString(2).toUpperCase();
        String typeName = rs.getString(3).toUpperCase();

        rs.close();
        pstmt.close();

        nestedUdtDesc.setFullTypeName(ownerName + "." + typeName);
        nestedUdtDesc.setToid(toid);
        nestedUdtDesc.fillTypeName();
    }

    private void fillAttributeDescriptors() throws SQLException {
        //only fetch info when inner udt types exits
        if (((YasTypeDescriptor)udtDescriptors.get(0)).getFullTypeName() == null) {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT SA.ATTR_TOID, SU.NAME, SO.NAME FROM SYS.ATTRIBUTE$ SA LEFT JOIN SYS.TOID$ ST " +
                    "ON ST.TOID = SA.ATTR_TOID LEFT JOIN SYS.OBJ$ SO ON SO.OBJ# = ST.OBJ# LEFT JOIN SYS.USER$ SU " +
                    "ON SU.USER# = SO.OWNER#  WHERE SA.TOID = ? ORDER BY SA.ATTRIBUTE#");

            CallableStatement cstmt = session.getConnection().prepareCall(sql.toString());
            cstmt.setLong(1, toid);

            cstmt.execute();

            ResultSet rs = cstmt.getResultSet();

            int udt_idx = 0;
            while (rs.next()) {
                long toid = rs.getLong(1);
                String ownerName = rs.getString(2);
                String typeName = rs.getString(3);

                // Attributes of built-in types have no owner row match. Skipping them keeps
                // udt_idx aligned with the UDT-only udtDescriptors list, with rows ordered by
                // attribute number.
                if (ownerName == null)
                {
                    // non-udt type
                    continue;
                }

                YasTypeDescriptor udtDesc = (YasTypeDescriptor) udtDescriptors.get(udt_idx++);
                udtDesc.setToid(toid);
                udtDesc.setFullTypeName(ownerName.toUpperCase() + "." + typeName.toUpperCase());
            }

            rs.close();
            cstmt.close();
        }


        for (Iterator iterator = udtDescriptors.iterator(); iterator.hasNext();)
        {
            YasTypeDescriptor udtDesc = (YasTypeDescriptor) iterator.next();

            udtDesc.fillTypeName();
        }
    }

    /**
     * Public entry for the recursive naming pass. Each level picks the element query or the
     * attribute query depending on attrsCount.
     */
    public void fillTypeName() throws SQLException {
        if (udtDescriptors == null || udtDescriptors.isEmpty())
        {
            // non-udt type
            return;
        }

        if (attrsCount == 0) {
            fillElementDescriptor((YasTypeDescriptor)udtDescriptors.get(0));
        } else {
            fillAttributeDescriptors();
        }
    }

    public void getMetaData() throws SQLException{
        StringBuilder sb =new StringBuilder();
        // Parameter 2 sends the name and also returns a value. The outputs used here are 3 (toid),
        // 4 (version), 5 (shape bytes) and cursor 9; cursor 10 is only closed.
        sb.append("begin :1 := sys.dbms_pickler.get_type_shape(:2, :3, :4, :5, :6, :7, :8, :9, :10); end;");
        CallableStatement cstmt = session.getConnection().prepareCall(sb.toString());

        cstmt.setString(2, fullTypeName);
        cstmt.registerOutParameter(1, Types.INTEGER);
        cstmt.registerOutParameter(2, Types.VARCHAR);
        cstmt.registerOutParameter(3, Types.BIGINT);
        cstmt.registerOutParameter(4, Types.INTEGER);
        cstmt.registerOutParameter(5, Types.BINARY);
        cstmt.registerOutParameter(6, Types.VARCHAR);
        cstmt.registerOutParameter(7, Types.VARCHAR);
        cstmt.registerOutParameter(8, Types.VARCHAR);
        cstmt.registerOutParameter(9, Types.REF_CURSOR);
        cstmt.registerOutParameter(10, Types.REF_CURSOR);

        cstmt.execute();
        toid = cstmt.getLong(3);
        version = cstmt.getInt(4);

        byte[] metaData = cstmt.getBytes(5);

        if (metaData == null) {
            cstmt.close();
            throw SQLError.createSQLException("invalid type: " + fullTypeName, YasState.DATA_ERROR);
        }

        // Parsing must come before reading the cursor, because it creates the child descriptors
        // the cursor rows are assigned to.
        parseTypeShape(metaData, 0);

        ResultSet rs;
        rs = (ResultSet) cstmt.getObject(9);

        int udtIdx = 0;
        ResultSet tmpRs = rs;
        while (tmpRs.next()){
            // Columns 4 to 6 of the cursor give the type name, owner and toid. Rows without an
            // owner are built-in types and do not use up a child slot.
            String typeName = tmpRs.getString(4);
            String ownerName = tmpRs.getString(5);
            long toid = tmpRs.getLong(6);

            if (ownerName == null)
            {
                // non-udt type
                continue;
            }

            String fullName = ownerName.toUpperCase() + "." + typeName.toUpperCase();
            YasTypeDescriptor descriptor = (YasTypeDescriptor) udtDescriptors.get(udtIdx);
            udtIdx++;

            descriptor.setFullTypeName(fullName);
            descriptor.setToid(toid);
        }
        rs.close();

        tmpRs = (ResultSet) cstmt.getObject(10);
        tmpRs.close();
        cstmt.close();

        // Names the children's own nested types, which the cursor above does not cover.
        fillTypeName();
    }

    /**
     * Maps an attribute position to its nested descriptor by counting UDT attributes before it.
     * For example, with types INT, UDT, VARCHAR, UDT, index 3 maps to child 1. For a collection,
     * the index is ignored and the element's descriptor is returned.
     */
    public YasTypeDescriptor getAttrDescriptor(int idx) {
        if (attrTypes == null) {
            if (DataType.isUdtType(elementType)) {
                return (YasTypeDescriptor) udtDescriptors.get(0);
            }
            return null;
        }

        if (udtDescriptors == null || udtDescriptors.isEmpty()){
            return null;
        }

        int i = idx;
        if (!DataType.isUdtType(((Integer) attrTypes.get(i)).intValue()))
        {
            return null;
        }

        int udtIdx = 0;
        for(int j=0; j<i; j++) {
            if (DataType.isUdtType(((Integer) attrTypes.get(j)).intValue())) {
                udtIdx++;
            }
        }

        return (YasTypeDescriptor) udtDescriptors.get(udtIdx);
    }

    /**
     * Creates one accessor per attribute in order. Each UDT accessor gets the next child
     * descriptor and the caller's type map, so this method needs attrTypes to be populated.
     */
    public List getAttrAccessors(Map udtTypeMap) throws SQLException {
        List attrAccessors = new LinkedList();

        int nestedIdx = 0;
        for (Iterator iterator = attrTypes.iterator(); iterator.hasNext();)
        {
            Integer accessorType = (Integer) iterator.next();

            Accessor tmpAccessor = AccessorFactory.generateAccessorByDataType(accessorType.intValue(), session);
            attrAccessors.add(tmpAccessor);

            if (tmpAccessor instanceof UdtAccessor)
            {
                UdtAccessor tmpUdtAccessor = (UdtAccessor) tmpAccessor;
                tmpUdtAccessor.setYasTypeDescriptor((YasTypeDescriptor) getUdtAttrsDescriptors().get(nestedIdx++));
                tmpUdtAccessor.setTypeMap(udtTypeMap);
            }
        }

        return attrAccessors;
    }

    /**
     * Reloads the descriptor when the server reports a different toid or version, and returns the
     * same instance otherwise. A stored version of 0 skips the version comparison. For example,
     * stored toid 42 with version 3, checked against 42 and 4, triggers a reload, and the
     * constructor then recaches the new descriptor under the same name.
     */
    public YasTypeDescriptor checkToidVersion(long toid, int version) throws SQLException {
        if (this.toid != toid) {
            return new YasTypeDescriptor(session, fullTypeName);
        }
        if (this.version != 0 && this.version != version) {
            return new YasTypeDescriptor(session, fullTypeName);
        }
        return this;
    }
}
