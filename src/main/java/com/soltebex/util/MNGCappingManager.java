/*
 * Keeps in-memory capping state per placement id: a maximum, a current index, and a weak reference
 * to the factory that last locked the placement. setMaxCapping is the only method that creates an
 * entry, seeding the index from cappingShift; the index setters and Lock do nothing for a
 * placement without one. Getters return -1 (max) and 1 (index) for unknown placements. isLock
 * reports whether a different, still-living factory that says it is busy holds the placement.
 */
package com.soltebex.util;

import com.soltebex.SolteBexFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MNGCappingManager {
    private HashMap<String, Capping> mMNGCappingMap;

    private class Capping {
        private int mMaxCapping;
        private int mCurrentCappingIndex;
        private WeakReference<SolteBexFactory> mMNGAdWeakReference;

        public Capping(int capping, int currentCappingIndex) {
            mMaxCapping = -1;
            this.mMaxCapping = capping;
            this.mCurrentCappingIndex = currentCappingIndex;
        }

        public int getMaxCapping() {
            return mMaxCapping;
        }

        public void setMaxCapping(int capping) {
            this.mMaxCapping = capping;
        }

        public int getCurrentCappingIndex() {
            return mCurrentCappingIndex;
        }

        public void setCurrentCappingIndex(int currentCappingIndex) {
            this.mCurrentCappingIndex = currentCappingIndex;
        }

        public WeakReference<SolteBexFactory> getmMNGAdWeakReference() {
            return mMNGAdWeakReference;
        }

        public void setmMNGAdWeakReference(WeakReference<SolteBexFactory> mMNGAdWeakReference) {
            this.mMNGAdWeakReference = mMNGAdWeakReference;
        }
    }

    /**
     * Creates the map on first access so every lookup can go through this method.
     */
    private HashMap<String, Capping> getInstance() {
        if (mMNGCappingMap == null) {
            mMNGCappingMap = new HashMap<String, Capping>();
        }
        return mMNGCappingMap;
    }

    public int getMaxCapping(String placmentId) {
        Capping capping = getInstance().get(placmentId);
        // -1 is what isLock reads as "no capping configured".
        return capping != null ? capping.getMaxCapping() : -1;
    }

    public int getCurrentCappingIndex(String placmentId) {
        Capping capping = getInstance().get(placmentId);
        return capping != null ? capping.getCurrentCappingIndex() : 1;
    }

    /**
     * There is no lower bound, so repeated calls can drive the index below zero.
     */
    public void decreaseCurrentCappingIndex(String placmentId) {
        Capping capping = getInstance().get(placmentId);
        if (capping != null) {
            capping.setCurrentCappingIndex(capping.getCurrentCappingIndex() - 1);
        }
    }

    public void setCurrentCappingIndex(String placmentId, int currentCapping) {
        Capping capping = getInstance().get(placmentId);
        if (capping != null) {
            capping.setCurrentCappingIndex(currentCapping);
        }
    }

    public void setMaxCapping(String placmentId, int maxCapping, int cappingShift) {
        Capping capping = getInstance().get(placmentId);
        if (capping != null) {
            capping.setMaxCapping(maxCapping);
        } else {
            // A new entry starts its index at the shift value, e.g. shift 2 gives index 2.
            int currentCappingIndex = cappingShift;
            capping = new Capping(maxCapping, currentCappingIndex);
            // The field can be used directly here because getInstance() above has already created
            // the map.
            mMNGCappingMap.put(placmentId, capping);
        }
    }

    public boolean isLock(String placmentId, SolteBexFactory solteBexFactory) {
        boolean isLocked = false;
        Capping capping = getInstance().get(placmentId);
        // Locking applies only to placements with a non-negative maximum.
        if (capping != null && capping.getMaxCapping() >= 0) {
            try {
                // If Lock was never called the reference is null and get() throws; the empty catch
                // turns that into "not locked".
                SolteBexFactory adsFactory = capping.getmMNGAdWeakReference().get();
                // The caller's own factory never locks itself out, and a factory that has been
                // garbage-collected yields null and releases the placement.
                if (adsFactory != null && !solteBexFactory.equals(adsFactory)
                        && adsFactory.isBusy()) {
                    isLocked = true;
                }
            } catch (Exception ex) {
            }
        }
        return isLocked;
    }

    /**
     * Held weakly so this map does not keep the factory alive.
     */
    public void Lock(String placmentId, SolteBexFactory solteBexFactory) {
        Capping capping = getInstance().get(placmentId);
        if (capping != null) {
            capping.setmMNGAdWeakReference(new WeakReference<SolteBexFactory>(solteBexFactory));
        }
    }

}
