// Stand-in for the outside foundation library's database access: runs Queries over JDBC.
package com.syratec.foundation.db;

import com.syratec.foundation.db.data.EntityType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.function.Function;

/**
 * Runs Queries against the SCC or the VCC database, picked by each Query's entity type. Every
 * select opens its own connection.
 */
public class F9DBAccess {
    private final F9DBAccessConfig config;

    public F9DBAccess(F9DBAccessConfig config) {
        this.config = config;
    }

    /**
     * Checks that both databases are configured.
     */
    public void start() {
        if (config == null || config.getSccUrl() == null || config.getVccUrl() == null) {
            throw new IllegalStateException("f9core-lib.f9DBAccessConfig.sccUrl and .vccUrl must be set");
        }
    }

    /**
     * Runs the work with an entity that selects on this access; SQL errors come out as
     * IllegalStateException.
     */
    public <T> T execute(DBContext context, Function<SQLDataEntity, T> work) {
        return work.apply(new SQLDataEntity(this));
    }

    Connection connect(EntityType entityType) throws SQLException {
        String url = entityType == EntityType.VCC_DB ? config.getVccUrl() : config.getSccUrl();
        return DriverManager.getConnection(url, config.getUser(), config.getPassword());
    }
}
