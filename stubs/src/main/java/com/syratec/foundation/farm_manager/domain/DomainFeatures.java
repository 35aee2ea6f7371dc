// Stand-in for the outside foundation library's domain features (rows of the features table).
package com.syratec.foundation.farm_manager.domain;

public class DomainFeatures {
    private final long domainId;

    DomainFeatures(long domainId) {
        this.domainId = domainId;
    }

    public long getDomainId() {
        return domainId;
    }
}
