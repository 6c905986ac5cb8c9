package com.velvano.protocol.accessor;

public class BitAccessor extends AbstractAccessor {
}
