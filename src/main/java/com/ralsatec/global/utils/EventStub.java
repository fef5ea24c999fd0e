/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.ralsatec.global.utils;

public abstract class EventStub {
}
