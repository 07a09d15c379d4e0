/*
 * Callback pair signalling when an operation starts and finishes.
 */
package com.teltelin.lyricalsadvideostatus.api;

public interface ActionListener {

    void onStart();

    void onFinish();
}
