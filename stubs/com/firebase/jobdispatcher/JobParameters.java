// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry serves here:
// what a JobService is told about the job it runs.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {

    Bundle getExtras();
}
