// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry serves here:
// the trigger factory.
package com.firebase.jobdispatcher;

public final class Trigger {

    private Trigger() {
    }

    /** The stand-in runs the job when its window opens. */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart);
    }
}
