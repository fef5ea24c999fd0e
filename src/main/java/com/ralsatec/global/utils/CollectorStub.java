/*
 * Abstract holder of one static method whose body does nothing.
 */
package com.ralsatec.global.utils;

public abstract class CollectorStub {
    public static void noOp() {
    }
}
