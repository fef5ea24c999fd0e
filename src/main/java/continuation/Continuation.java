package continuation;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
   CoroutineContext getContext();

   /**
    * Receives the result that resumes this computation; getContext supplies its coroutine context.
    */
   void resumeWith(Object result);
}
