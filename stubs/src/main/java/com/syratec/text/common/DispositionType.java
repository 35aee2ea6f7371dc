// Stand-in for the outside text library's special disposition ids.
package com.syratec.text.common;

public enum DispositionType {
    DISPOSITION_NOT_DEFINED(-1),
    DISPOSITION_NO_DISPOSITION(0);

    private final long id;

    DispositionType(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
