/*
 * A single shared Kotlin Sequence with no elements. Iterating yields EmptyIterator, and sequenceAt
 * returns this same instance for any index, so the result stays empty at any depth.
 */
package app.sequence;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;
import kotlin.sequences.Sequence;

import org.jetbrains.annotations.NotNull;

final class EmptySequence implements Sequence, IndexedSequenceSource {
	
	@NotNull 
	public static final EmptySequence INSTANCE = new EmptySequence();

	/**
	 * The constructor is private, so INSTANCE is the only object of this class.
	 */
	private EmptySequence() { }

	@Override
	public EmptySequence sequenceAt(int index) {
		return INSTANCE;
	}

	@Override
	public Iterator iterator() {
		return EmptyIterator.INSTANCE;
	}

}
