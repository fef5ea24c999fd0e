/*
 * Combines seven ConstraintController instances and tells a callback which work spec ids currently
 * pass all of them. Each controller reports back here through the listener interface.
 * onConstraintMet re-checks every id against all controllers and forwards only those that pass,
 * while onConstraintNotMet forwards the ids unchanged. replace hands a new set of work specs to
 * every controller, and reset resets each one. Every public method locks the same object, so
 * callbacks, checks and replacements never interleave.
 */
package work;

import android.content.Context;

import androidx.work.Logger;

import controllers.BatteryChargingTracker;
import controllers.BatteryNotLowTracker;
import controllers.ConstraintController;
import controllers.ConstraintController.OnConstraintsStateChangedListener;
import controllers.NetworkConnectedTracker;
import controllers.NetworkMeteredTracker;
import controllers.NetworkNotRoamingTracker;
import controllers.NetworkUnmeteredTracker;
import controllers.StorageNotLowTracker;

import executor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class WorkConstraintsTracker implements OnConstraintsStateChangedListener {
   private static final String TAG = Logger.f("WorkConstraintsTracker");
   private final WorkConstraintsCallback callback;
   private final ConstraintController[] constraintTrackers;
   private final Object lock;

   /**
    * Every controller receives the application context rather than the context passed in.
    */
   public WorkConstraintsTracker(Context context, TaskExecutor taskExecutor, WorkConstraintsCallback callback) {
      context = context.getApplicationContext();
      this.callback = callback;
      this.constraintTrackers = new ConstraintController[]{new BatteryChargingTracker(context, taskExecutor), new BatteryNotLowTracker(context, taskExecutor), new StorageNotLowTracker(context, taskExecutor), new NetworkConnectedTracker(context, taskExecutor), new NetworkUnmeteredTracker(context, taskExecutor), new NetworkNotRoamingTracker(context, taskExecutor), new NetworkMeteredTracker(context, taskExecutor)};
      this.lock = new Object();
   }

   @Override
   public void onConstraintMet(List workSpecIds) {
      synchronized(this.lock) {
         List<String> unconstrainedWorkSpecIds = new ArrayList<>();
         for (String workSpecId : (List<String>) workSpecIds) {
            if (this.areConstraintsMet(workSpecId)) {
               Logger.c().a(TAG, String.format("Constraints met for %s", workSpecId));
               unconstrainedWorkSpecIds.add(workSpecId);
            }
         }

         // callback is final but can be null, in which case the result is dropped.
         WorkConstraintsCallback callback = this.callback;
         if (callback != null) {
            callback.onAllConstraintsMet(unconstrainedWorkSpecIds);
         }
      }
   }

   @Override
   public void onConstraintNotMet(List workSpecIds) {
      synchronized(this.lock) {
         WorkConstraintsCallback callback = this.callback;
         if (callback != null) {
            callback.onConstraintsUnmet(workSpecIds);
         }
      }
   }

   /**
    * Returns false at the first controller that still constrains the id, without asking the rest.
    * The lock is reentrant, so the call from onConstraintMet, which already holds it, does not
    * block.
    */
   public boolean areConstraintsMet(String workSpecId) {
      synchronized(this.lock) {
         for (ConstraintController tracker : this.constraintTrackers) {
            if (tracker.isConstrained(workSpecId)) {
               Logger.c().a(TAG, String.format("Work %s constrained by %s", workSpecId, tracker.getClass().getSimpleName()));
               return false;
            }
         }

         return true;
      }
   }

   public void replace(Iterable workSpecs) {
      synchronized(this.lock) {
         // detach listeners while the tracked work specs are swapped
         for (ConstraintController tracker : this.constraintTrackers) {
            tracker.setListener(null);
         }

         // Every controller is given the same Iterable, which is iterated once per controller, so
         // it must support repeated iteration.
         for (ConstraintController tracker : this.constraintTrackers) {
            tracker.replace(workSpecs);
         }

         // Listeners are reattached only after every controller holds the new specs.
         for (ConstraintController tracker : this.constraintTrackers) {
            tracker.setListener(this);
         }
      }
   }

   /**
    * Resets each controller under the same lock; listeners are left as they are.
    */
   public void reset() {
      synchronized(this.lock) {
         for (ConstraintController tracker : this.constraintTrackers) {
            tracker.reset();
         }
      }
   }
}
