// Stand-in for the outside text library's media types.
package com.syratec.text.common;

public enum MediaType {
    EMAIL(2000);

    private final int id;

    MediaType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
