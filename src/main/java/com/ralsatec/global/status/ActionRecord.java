/*
 * Keeps one process-wide set of ActionName steps that callers add and remove, so any code can ask
 * whether a step is active.
 */
package com.ralsatec.global.status;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Process-wide set of the flow steps currently in progress.
 */
public class ActionRecord {

    private static final ActionRecord INSTANCE = new ActionRecord();
    /**
     * This is a synchronized view over an EnumSet, so each call is atomic and a repeated add keeps
     * a single entry.
     */
    private final Set<ActionName> actions = Collections.synchronizedSet(EnumSet.noneOf(ActionName.class));

    public static ActionRecord getInstance() {
        return INSTANCE;
    }

    public void addAction(ActionName name) {
        if (name != null) {
            actions.add(name);
        }
    }

    public void removeAction(ActionName name) {
        actions.remove(name);
    }

    public boolean containActionName(ActionName name) {
        return actions.contains(name);
    }
}
