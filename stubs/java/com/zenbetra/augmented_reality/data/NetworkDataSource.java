// Stand-in for the AR library's com.zenbetra.augmented_reality.data.NetworkDataSource (no registry
// serves the library): a source of markers fetched from a server. The app only names the type and
// makes none, so it has no members of its own.
package com.zenbetra.augmented_reality.data;

public abstract class NetworkDataSource extends DataSource {
}
