// Stand-in for the outside foundation library's domain (a row of the domain table).
package com.syratec.foundation.farm_manager.domain;

import java.util.Optional;

public class Domain {
    private long id;
    private String name;
    private Optional<Boolean> enabled;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null when the enabled flag was not read.
     */
    public Optional<Boolean> getEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = Optional.of(enabled);
    }
}
