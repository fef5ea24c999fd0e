/*
 * Empty abstract class with no members or behaviour of its own.
 */
package com.ralsatec.global;

public abstract class ReservedBaseF {
}
