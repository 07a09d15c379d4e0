/*
 * Holds the single message string that Gson reads from a JSON "message" field; it has no setter.
 */
package com.teltelin.lyricalsadvideostatus.model2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiMessage implements Serializable {
    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
