// Part of the stand-in for the database server (see README): not the real server.
package com.velvano.stub;

import com.velvano.Parameter;

/**
 * One parameter of an execute request: type code and direction (1 in, 2 out, 3 in-out).
 */
class Param {
    int type;
    byte direction;

    boolean isIn() {
        return direction != Parameter.OUT;
    }

    boolean isOut() {
        return direction != Parameter.IN;
    }
}
