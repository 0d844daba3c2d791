/*
 * Wraps a label and message in a nested log object, so the serialized JSON has the shape {"log":
 * {"label": ..., "message": ...}}.
 */
package com.syrino.android.models.json.body;

import com.google.gson.annotations.SerializedName;

public class ServerLogBody
{
    @SerializedName("log")
    public Log log = new Log();

    public ServerLogBody(String label, String message)
    {
        log.label = label;
        log.message = message;
    }

    private class Log
    {
        @SerializedName("label")
        public String label;

        @SerializedName("message")
        public String message;
    }
}
