// Stand-in for the outside foundation library's cluster (a row of the cluster table).
package com.syratec.foundation.farm_manager.farm;

public class Cluster {
    private final long id;

    Cluster(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
