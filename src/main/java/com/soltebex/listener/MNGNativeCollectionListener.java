package com.soltebex.listener;

/**
 * Listener of native ad collection requests; no ad network in the mediation serves collections, so
 * nothing is called on it.
 */
public interface MNGNativeCollectionListener {
}
