// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry serves here:
// a scheduled unit of work: the JobService class to run, its tag, extras and trigger.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {

    final Class<? extends JobService> mService;
    final String mTag;
    final Bundle mExtras;
    final boolean mRecurring;
    final boolean mReplaceCurrent;
    final JobTrigger mTrigger;

    private Job(Builder builder) {
        mService = builder.mService;
        mTag = builder.mTag;
        mExtras = builder.mExtras;
        mRecurring = builder.mRecurring;
        mReplaceCurrent = builder.mReplaceCurrent;
        mTrigger = builder.mTrigger;
    }

    @Override
    public Bundle getExtras() {
        return mExtras;
    }

    public static final class Builder {
        private Class<? extends JobService> mService;
        private String mTag;
        private Bundle mExtras;
        private boolean mRecurring;
        private boolean mReplaceCurrent;
        // without a trigger a job runs at once
        private JobTrigger mTrigger = new JobTrigger(0);

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            mExtras = extras;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            mRecurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            mReplaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            mTrigger = trigger;
            return this;
        }

        /** See Constraint: taken, not acted on. */
        public Builder setConstraints(int... constraints) {
            return this;
        }

        /** See Lifetime: taken, not acted on. */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
