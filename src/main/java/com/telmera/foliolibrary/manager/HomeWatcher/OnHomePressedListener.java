package com.telmera.foliolibrary.manager.HomeWatcher;

public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
