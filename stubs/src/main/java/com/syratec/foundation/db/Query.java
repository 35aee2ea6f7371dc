// Stand-in for the outside foundation library's named SQL query.
package com.syratec.foundation.db;

import com.syratec.foundation.db.data.EntityType;

/**
 * SQL text with optional named parameters (:name) and the database it runs against. Made as a
 * bean in queries.xml or with the Builder.
 */
public class Query {
    private String name;
    private String sql;
    private EntityType entityType;

    public String getName() {
        return name;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public static class Builder {
        private final Query query = new Query();

        public Builder(String name) {
            query.name = name;
        }

        public Builder sql(String sql) {
            query.sql = sql;
            return this;
        }

        public Builder entityType(EntityType entityType) {
            query.entityType = entityType;
            return this;
        }

        public Query build() {
            return query;
        }
    }
}
