/*
 * Declares no members, so it only passes SequenceHelperBase on to subclasses as an abstract type.
 */
package app.sequence;

public abstract class BaseHelper extends SequenceHelperBase {
}
