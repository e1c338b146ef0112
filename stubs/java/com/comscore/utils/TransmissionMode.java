package com.comscore.utils;

/**
 * Stand-in for the comScore SDK's transmission modes (see README).
 */
public enum TransmissionMode {
    DEFAULT,
    DISABLED
}
