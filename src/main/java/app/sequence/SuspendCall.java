/*
 * Abstract call that takes one argument plus a Kotlin Continuation, matching the shape of a
 * suspend function.
 */
package app.sequence;

import kotlin.coroutines.Continuation;

public abstract class SuspendCall {

    public abstract Object run(Object parameter, Continuation continuation);

}
