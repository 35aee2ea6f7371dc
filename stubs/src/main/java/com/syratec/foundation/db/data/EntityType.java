// Stand-in for the outside foundation library's database selector.
package com.syratec.foundation.db.data;

/**
 * The database a Query runs against.
 */
public enum EntityType {
    SCC_DB,
    VCC_DB
}
