// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry serves here:
// job constraints. Jobs run inside this process and the remote-config stand-in needs no network, so the
// dispatcher stand-in takes constraints without acting on them.
package com.firebase.jobdispatcher;

public final class Constraint {

    public static final int ON_ANY_NETWORK = 2;

    private Constraint() {
    }
}
