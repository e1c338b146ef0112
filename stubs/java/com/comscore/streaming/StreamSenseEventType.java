package com.comscore.streaming;

/**
 * Stand-in for the comScore SDK's StreamSense event types (see README).
 */
public enum StreamSenseEventType {
}
