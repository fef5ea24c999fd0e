/*
 * Kotlin Sequence that can also return a sub-sequence for an integer index.
 */
package app.sequence;

import kotlin.sequences.Sequence;

public interface IndexedSequenceSource extends Sequence {

    Sequence sequenceAt(int index);

}
