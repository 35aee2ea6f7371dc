/*
 * Reports database health by running two test queries through F9DBAccess, one for the SCC main
 * connection and one for the VCC main connection. Each query runs in its own try block, so a
 * failure in one does not skip the other. A failure logs the error, marks that connection DOWN in
 * the details and turns the overall status DOWN. A success adds an UP detail.
 */
package com.syratec.search.health;

import com.syratec.foundation.db.DBContext;
import com.syratec.foundation.db.F9DBAccess;
import com.syratec.foundation.db.Query;
import com.syratec.foundation.db.RowData;
import com.syratec.foundation.db.SQLDataEntity;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.actuate.health.Status;
import org.springframework.stereotype.Component;

@Component
public class SearchDatabaseHealthIndicator implements HealthIndicator {

    private static final Logger log = LoggerFactory.getLogger(SearchDatabaseHealthIndicator.class);

    @Autowired
    private F9DBAccess f9DBAccess;

    @Resource
    private Query testSccMainConnection;

    @Resource
    private Query testVccMainConnection;

    @Override
    public Health health() {

        final Health.Builder status = Health.up();

        try {
            // Only whether the call throws matters, because the returned count is discarded.
            f9DBAccess.execute(new DBContext(), (SQLDataEntity sqlDataEntity) -> {
                final EntityLong entity = new EntityLong();
                // A lambda cannot assign a local variable, so the row's count column is written
                // into a mutable holder.
                sqlDataEntity.simpleSelect(testSccMainConnection, (RowData rs) -> entity.count = rs.getLong("count"));
                return entity.count;
            });
            status.withDetail("SCC_DB_MAIN", Status.UP.toString());
        } catch (Exception e) {
            log.error("SCC connection failed", e);
            status.withDetail("SCC_DB_MAIN", Status.DOWN.toString());
            status.down();
        }

        try {
            f9DBAccess.execute(new DBContext(), (SQLDataEntity sqlDataEntity) -> {
                final EntityLong entity = new EntityLong();
                sqlDataEntity.simpleSelect(testVccMainConnection, (RowData rs) -> entity.count = rs.getLong("count"));
                return entity.count;
            });
            status.withDetail("VCC_DB_MAIN", Status.UP.toString());
        } catch (Exception e) {
            log.error("VCC connection failed", e);
            status.withDetail("VCC_DB_MAIN", Status.DOWN.toString());
            status.down();
        }

        return status.build();
    }

    /**
     * Holds the selected count, which stays at -1 unless the row callback runs.
     */
    private static final class EntityLong {
        private long count = -1L;
    }
}
