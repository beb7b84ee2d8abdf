/*
 * Replacement for AndroidEventBus (org.simple.eventbus): the thread a subscriber method runs on.
 */
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main looper. */
    MAIN,
    /** On the thread that posts. */
    POST,
    /** On the bus's one background thread, in post order. */
    ASYNC
}
