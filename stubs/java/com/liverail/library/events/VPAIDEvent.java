package com.liverail.library.events;

/**
 * Stand-in for the LiveRail video ad SDK's VPAIDEvent: an event of the ad by its VPAID name.
 */
public class VPAIDEvent {

    private final String mType;

    public VPAIDEvent(String type) {
        mType = type;
    }

    @Override
    public String toString() {
        return "VPAIDEvent[" + mType + "]";
    }
}
