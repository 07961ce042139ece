// Stand-in for the AR library's com.zenbetra.augmented_reality.data.DataSource (the first commit
// holds only LocalDataSource; no registry serves the library): a source of markers. Written from
// its callers.
package com.zenbetra.augmented_reality.data;

import com.zenbetra.augmented_reality.ui.Marker;

import java.util.List;

public abstract class DataSource {
    public abstract List<Marker> getMarkers();
}
