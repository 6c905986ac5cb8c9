package com.velvano.protocol.accessor;

public class RawAccessor extends AbstractAccessor {
}
