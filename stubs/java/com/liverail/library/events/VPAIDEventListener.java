package com.liverail.library.events;

/**
 * Stand-in for the LiveRail video ad SDK's VPAIDEventListener.
 */
public interface VPAIDEventListener {
    void onEvent(VPAIDEvent event);
}
