// Stand-in for the outside foundation library's call context.
package com.syratec.foundation.db;

/**
 * Who a database call is made for. The database itself is chosen by each Query's entity type.
 */
public class DBContext {
    private final long domainId;
    private final long tenantId;

    public DBContext() {
        this(-1L, -1L);
    }

    public DBContext(long domainId) {
        this(domainId, -1L);
    }

    public DBContext(long domainId, long tenantId) {
        this.domainId = domainId;
        this.tenantId = tenantId;
    }

    @Override
    public String toString() {
        return "DBContext[domainId=" + domainId + ", tenantId=" + tenantId + "]";
    }
}
