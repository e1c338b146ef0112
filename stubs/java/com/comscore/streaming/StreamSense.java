package com.comscore.streaming;

import android.util.Log;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Stand-in for the comScore StreamSense SDK (see README): each event is written to the log (tag
 * "comScore") with its position and labels; nothing is sent.
 */
public class StreamSense {

    public void notify(StreamSenseEventType type, HashMap<String, String> labels, long position) {
        Log.i("comScore", "streamsense " + type + " position=" + position + " " + new TreeMap<String, String>(labels));
    }
}
