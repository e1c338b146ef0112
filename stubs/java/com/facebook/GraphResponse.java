package com.facebook;

/**
 * Stand-in for the Facebook sign-in service (see README): the stand-in graph never fails, so
 * the response carries nothing.
 */
public class GraphResponse {
}
