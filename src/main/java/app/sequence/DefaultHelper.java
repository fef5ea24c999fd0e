/*
 * Package-private concrete SequenceHelper whose only member is an empty no-argument constructor.
 */
package app.sequence;

class DefaultHelper extends SequenceHelper {

    public DefaultHelper() {
    }

}
