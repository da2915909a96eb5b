/*
 * Gives a host a single untyped hook for receiving its plugin object.
 */
package com.zenrotor.gamesdk.dl;

/** A host component that a plugin object is attached to, which then gets the host's calls. */
public interface DLAttachable {
    void attach(Object proxy);
}
