/*
 * Exposes CoroutineSingletons.COROUTINE_SUSPENDED through a static getter.
 */
package coroutine;

class CoroutineSuspendedHolder extends BaseContinuationImpl {
   public CoroutineSuspendedHolder() {
   }

   public static Object getCoroutineSuspended() {
      return CoroutineSingletons.COROUTINE_SUSPENDED;
   }
}
