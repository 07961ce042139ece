package com.soltebex.util;

/**
 * Logging of the mediation code: the same switch and calls as the in-house SDK's log.
 */
public class MNGDebugLog extends com.soltebex.sdk.util.MNGDebugLog {
}
