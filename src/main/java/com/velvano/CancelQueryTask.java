package com.velvano;

/**
 * A scheduled cancel of a running query; cancel() withdraws it before it fires.
 */
public interface CancelQueryTask {
    boolean cancel();
}
