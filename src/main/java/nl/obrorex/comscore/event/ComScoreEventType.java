/*
 * Kinds of comScore event; ComScoreService.sendEvent sends VIEW through comScore.view and START
 * through comScore.start.
 */
package nl.obrorex.comscore.event;

public enum ComScoreEventType {
    START,
    VIEW
}
