package com.velvano.protocol.accessor;

import com.velvano.udt.YasTypeDescriptor;

public class UdtArrayAccessor extends AbstractAccessor {
    public void setYasTypeDescriptor(YasTypeDescriptor descriptor) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }

    public void setTypeName(String fullTypeName) {
        throw new UnsupportedOperationException("TODO-SKELETON");
    }
}
