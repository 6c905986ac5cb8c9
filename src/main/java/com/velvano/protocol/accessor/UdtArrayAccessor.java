package com.velvano.protocol.accessor;

public class UdtArrayAccessor extends AbstractAccessor {
}
