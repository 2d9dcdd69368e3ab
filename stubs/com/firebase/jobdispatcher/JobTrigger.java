// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry serves here:
// when a job runs: seconds after its scheduling (and, when recurring, after each run).
package com.firebase.jobdispatcher;

public class JobTrigger {

    final int mWindowStart;

    JobTrigger(int windowStart) {
        mWindowStart = windowStart;
    }
}
