// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry serves here:
// the scheduling back end of a dispatcher.
package com.firebase.jobdispatcher;

public interface Driver {

    int schedule(Job job);

    void cancelAll();
}
