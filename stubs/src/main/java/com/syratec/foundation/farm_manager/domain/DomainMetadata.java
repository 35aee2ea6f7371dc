// Stand-in for the outside foundation library's domain metadata (a row of the metadata table).
package com.syratec.foundation.farm_manager.domain;

public class DomainMetadata {
    private final String apiHostUrl;

    DomainMetadata(String apiHostUrl) {
        this.apiHostUrl = apiHostUrl;
    }

    public String getApiHostUrl() {
        return apiHostUrl;
    }
}
