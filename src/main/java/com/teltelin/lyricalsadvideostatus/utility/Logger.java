package com.teltelin.lyricalsadvideostatus.utility;

/**
 * Every call does nothing, so messages passed here, including exception texts and request URLs, go
 * nowhere.
 */
public class Logger {

    // Logging is switched off; messages are discarded.
    public static void log(String value) {
    }
}
