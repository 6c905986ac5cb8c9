/*
 * Holds a structured database value and decodes one from its wire bytes. decodeDfs reads a header,
 * resolves the type descriptor, and then either builds a YasStruct holding the decoded attributes
 * together with each attribute's offset and size in the original buffer, or, when getTypeClass
 * finds a class for the type name in the map, instantiates that class and feeds the attribute
 * bytes to its readSQL through a YasSQLInput. getAttributes(Map) later re-decodes from the stored
 * offsets with the caller's map. Serialization goes the other way through YasUdtSerializer, and
 * toYasStruct builds a struct by running writeSQL into a YasSQLOutput.
 */
package com.velvano.udt;

import com.velvano.Session;
import com.velvano.exception.YasState;
import com.velvano.jdbc.YasConnection;
import com.velvano.jdbc.exception.SQLError;
import com.velvano.util.ByteConverter;

import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Arrays;
import java.util.Map;

public class YasStruct extends AbstractUDT implements Struct {
	
	/**
	 * Decoded attribute values, with null for attributes of zero size; getAttributes returns this
	 * array itself.
	 */
	private Object[] attributes;
	
	private String fullTypeName;
	
	/**
	 * Must be set before getAttributes(Map) or doSerialize, both of which read it.
	 */
	private YasTypeDescriptor typeDescriptor;
	
	public YasTypeDescriptor getTypeDescriptor() {
		return typeDescriptor;
	}
	
	public YasStruct(String fullTypeName) {
		this.fullTypeName = fullTypeName;
	}

	@Override
	public String getSQLTypeName() throws SQLException {
		return fullTypeName;
	}

	@Override
	public Object[] getAttributes() {
		return attributes;
	}

	@Override
	public Object[] getAttributes(Map<String, Class<?>> map) throws SQLException {
		// With no attribute descriptors the map is ignored and the values decoded at load time are
		// returned.
		if (typeDescriptor.getUdtAttrsDescriptors() == null || typeDescriptor.getUdtAttrsDescriptors().size() == 0)
			return attributes;
		// The number of values comes from the descriptor's attribute types, not from the count in
		// the wire header.
		int size = typeDescriptor.getAttrTypes().size();
		Object[] values = new Object[size];
		for (int i = 0; i < size; i ++) {
			// Re-decodes each attribute from the stored offset and size so the caller's map
			// applies to nested types. A zero size is a NULL attribute, as in decodeDfs.
			values[i] = elementDataSize[i] == 0 ? null : decode(originalData, elementDataIndex[i], elementDataSize[i], session, typeDescriptor.getAttrDescriptor(i), 
										  ((Integer)typeDescriptor.getAttrTypes().get(i)).intValue(), map);
		}
		return values;
	}
	
	public void setTypeDescriptor(YasTypeDescriptor typeDescriptor) {
		this.typeDescriptor = typeDescriptor;
	}
	
	public void setAttributes(Object[] attributes) {
		this.attributes = attributes;
	}

	@Override
	protected void doSerialize() throws SQLException {
		// Each call uses a new serializer whose session comes from the type descriptor, and its
		// output replaces serialData, dataLen and asLob.
		YasUdtSerializer yasUdtSerializer = new YasUdtSerializer();
		yasUdtSerializer.setSession(typeDescriptor.getSession());
		yasUdtSerializer.serialize(this);
		serialData = yasUdtSerializer.getEncodedData();
		dataLen = yasUdtSerializer.getDataLen();
		asLob = yasUdtSerializer.isAsLob();
	}
	
	public static YasStruct toYasStruct(SQLData obj, YasConnection connection) throws SQLException {
		// The descriptor is looked up by the SQLData object's own type name on the connection's
		// session, and writeSQL fills the output that then yields the struct.
		YasTypeDescriptor descriptor = YasTypeDescriptor.getInstance(connection.getSession(), obj.getSQLTypeName());
		YasSQLOutput output = new YasSQLOutput(descriptor);
		obj.writeSQL(output);
		return output.getYasStruct();
	}

	public static Object decodeDfs(byte[] originData, int offset, Session session, YasTypeDescriptor descriptor, Map<String, Class<?>> typeMap) throws SQLException {
		// header: 2 skipped bytes, attribute count, version, toid
		offset += MOVE_TWO_BYTE;
		int attrCount = ByteConverter.int4(originData, offset);
		offset += MOVE_FOUR_BYTE;
		int version = ByteConverter.int4(originData, offset);
		offset += MOVE_FOUR_BYTE;
		long toid = ByteConverter.int8(originData, offset);
		offset += MOVE_EIGHT_BYTE;
		// The descriptor returned here, not the one passed in, supplies the type name, attribute
		// types and accessors used below.
		YasTypeDescriptor targetTypeDescriptor = descriptor.checkToidVersion(toid, version);
		String fullTypeName = targetTypeDescriptor.getFullTypeName();
		Class<?> type = getTypeClass(fullTypeName, typeMap);
		// A null class means the map has no entry for this type, so a generic struct is built.
		if (type == null) {
			//use struct
			YasStruct yasStruct = new YasStruct(fullTypeName);
			yasStruct.setOriginalData(originData);
			yasStruct.setSession(session);
			yasStruct.setToid(toid);
			yasStruct.setVersion(version);
			yasStruct.setTypeDescriptor(targetTypeDescriptor);
			Object[] attributes = new Object[attrCount];
			yasStruct.setAttributes(attributes);
			int[] elementDataIndex = new int[attrCount];
			int[] elementDataSize = new int[attrCount];
			yasStruct.setElementDataIndexAndSize(elementDataIndex, elementDataSize);
			int[] lengthAndOffset;
			int length, index;
			int elementType;
			// getDataLen returns the length and start of each attribute read from the running
			// offset, and the offset then jumps to start plus length; for example, a result of
			// length 3 at start 20 puts the next attribute's read at 23.
			for (int i = 0; i < attrCount; i++) {
				elementType = ((Integer)targetTypeDescriptor.getAttrTypes().get(i)).intValue();
				lengthAndOffset = getDataLen(originData, offset, elementType);
				length = lengthAndOffset[0];
				index = lengthAndOffset[1];
				elementDataIndex[i] = index;
				elementDataSize[i] = length;
				// Nested values are decoded with a null map here, so the caller's map applies to
				// them only through getAttributes(Map).
				attributes[i] = length == 0 ? null : decode(originData, index, length, session, targetTypeDescriptor.getAttrDescriptor(i),
						elementType, null);
				offset = index + length;
			}
			return yasStruct;
		} else {
			Object instance;
			try {
				// Class.newInstance needs an accessible no-argument constructor; an instance that
				// is not SQLData is rejected with DATA_ERROR.
				instance = type.newInstance();
				if(!(instance instanceof SQLData))
					throw SQLError.createSQLException("map to java class failed, the mapped class has not implement SQLData", YasState.DATA_ERROR);
			} catch (InstantiationException e) {
				throw SQLError.createSQLException("map to java class failed: " + e.getMessage(), YasState.DATA_ERROR);
			} catch (IllegalAccessException e) {
				throw SQLError.createSQLException("map to java class failed: " + e.getMessage(), YasState.DATA_ERROR);
			}
			YasSQLInput input = new YasSQLInput();
			input.setConnection(session.getConnection());
			// Accessors come from the same type map, so nested attributes follow the same class
			// mapping.
			input.setAccessors(targetTypeDescriptor.getAttrAccessors(typeMap));
			int[] lengthAndOffset;
			int length, index;
			for (int i = 0; i < attrCount; i++) {
				lengthAndOffset = getDataLen(originData, offset, ((Integer)(targetTypeDescriptor.getAttrTypes().get(i))).intValue());
				length = lengthAndOffset[0];
				index = lengthAndOffset[1];
				// Each attribute gets its own copy of its bytes; for zero length, null is queued
				// instead, which YasSQLInput treats as NULL.
				byte[] data = Arrays.copyOfRange(originData, index, index + length);
				input.addAttrData(length == 0 ? null : data);
				offset = index + length;
			}
			((SQLData)instance).readSQL(input, fullTypeName);
			return instance;
		}
	}

}
