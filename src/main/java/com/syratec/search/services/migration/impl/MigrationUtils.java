/*
 * Reads interaction rows (id and tenant) from the socialitems table and reply rows from
 * socialitemsreplies, building each MySQL query as text. getInteractions has getBuilder assemble a
 * query on time range and media type. The query can be narrowed to the tenants of the requested
 * domains and to given interaction ids, and is paged with ORDER BY id and LIMIT offset, count. Ids
 * are quoted through escapeSqlLiteral, and tenant ids come from DomainAndTenantIdProvider lookups.
 * Each row becomes an InteractionObject, collected in row order.
 */
package com.syratec.search.services.migration.impl;

import com.syratec.foundation.db.DBContext;
import com.syratec.foundation.db.F9DBAccess;
import com.syratec.foundation.db.Query;
import com.syratec.foundation.db.data.EntityType;
import com.syratec.search.cache.DomainAndTenantIdProvider;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationUtils {

    private static final Logger LOG = LoggerFactory.getLogger(MigrationUtils.class);

    /**
     * Property key for the media type; SearchClusterMigrator reads it with a default of 2000.
     */
    public static final String ENV_SEARCH_MIGRATION_MEDIATYPE = "app.services.search.migration.mediatype";

    private MigrationUtils() { }

    /**
     * Runs one select inside f9DBAccess.execute and returns the list its callback built; the row
     * callback appends one InteractionObject per row, so an empty result gives an empty list.
     */
    public static List<InteractionObject> getInteractions(final F9DBAccess f9DBAccess,
            final DomainAndTenantIdProvider domainAndTenantIdProvider, final IndexInteractionsParameters parameterObject, final long mediaType) {
        return f9DBAccess.execute(new DBContext(), sqlDataEntity -> {
            List<InteractionObject> ids = new LinkedList<>();
            Query.Builder builder = getBuilder(domainAndTenantIdProvider, parameterObject, mediaType);
            sqlDataEntity.select(builder.build(), null, data -> {
                InteractionObject intrx = new InteractionObject();
                intrx.id = data.getString("id");
                intrx.tenantId = data.getLong("tenantId");
                ids.add(intrx);
            });
            LOG.debug("Got [{}] interactions", ids.size());
            return ids;
        });
    }

    private static Query.Builder getBuilder(final DomainAndTenantIdProvider domainAndTenantIdProvider,
            final IndexInteractionsParameters parameterObject, final long mediaType) {
        Query.Builder builder = new Query.Builder("MySql query");
        StringBuilder stringBuilder = new StringBuilder();
        // Start time, stop time and media type are written in by their toString form through %s;
        // both time bounds are inclusive.
        stringBuilder.append(
                String.format(
                        "SELECT id, tenantId FROM socialitems WHERE startTime >= %s AND startTime <= %s AND mediatype = %s ",
                        parameterObject.getStartTime(), parameterObject.getStopTime(), mediaType));

        // A null or empty domain list adds no tenant filter, so rows of all tenants are selected.
        // Domains that all have no tenant give IN (NULL), which selects no row.
        if ((parameterObject.getDomains() != null) && !parameterObject.getDomains().isEmpty()) {
            stringBuilder.append(" AND tenantId IN (");
            String tenants = getDomainsString(domainAndTenantIdProvider, parameterObject);
            stringBuilder.append(tenants.isEmpty() ? "NULL" : tenants);
            stringBuilder.append(")");
        }
        if ((parameterObject.getInteractions() != null) && !parameterObject.getInteractions().isEmpty()) {
            stringBuilder.append(" AND id IN (");
            stringBuilder.append(getInteractionsString(parameterObject));
            stringBuilder.append(")");
        }
        // Sorting by id gives a fixed row order, so calls with offsets 0, 100 and 200 and limit
        // 100 read consecutive pages; MySQL's LIMIT a, b skips a rows and returns at most b.
        stringBuilder.append(
                String.format(
                        " ORDER BY id LIMIT %s, %s", parameterObject.getOffset(), parameterObject.getLimit()));
        LOG.debug("DB query:[{}]", stringBuilder);
        builder.sql(stringBuilder.toString());
        builder.entityType(EntityType.SCC_DB);
        return builder;
    }

    /**
     * Maps each domain to its tenant and joins the tenant ids with commas; a domain whose lookup
     * throws ExecutionException is logged and left out. Example: for domains [1, 2], where 1 maps
     * to 10 and 2 fails, the text becomes "10," before the failed lookup and "10" after the trim;
     * if every lookup fails the result is empty.
     */
    private static String getDomainsString(final DomainAndTenantIdProvider domainAndTenantIdProvider,
            final IndexInteractionsParameters parameterObject) {
        StringBuilder domainStringBuilder = new StringBuilder();
        for (long domainId : parameterObject.getDomains()) {
            if (domainStringBuilder.length() > 0) {
                domainStringBuilder.append(',');
            }
            try {
                domainStringBuilder.append(domainAndTenantIdProvider.getTenantByDomainId(domainId));
            } catch (ExecutionException e) {
                // The comma was appended before the lookup, so it is removed here; when nothing
                // was appended yet the length is zero and nothing is trimmed.
                if (domainStringBuilder.length() > 0) {
                    domainStringBuilder.setLength(domainStringBuilder.length() - 1);
                }
                LOG.warn("No tenant exists for domain[{}]. It has SCC disabled", domainId);
            }
        }
        return domainStringBuilder.toString();
    }

    /**
     * Wraps each id in double quotes after escaping and joins them with commas; the ids a and b"c
     * give "a","b""c".
     */
    private static String getInteractionsString(final IndexInteractionsParameters parameterObject) {
        StringBuilder interactionStringBuilder = new StringBuilder();
        for (String interactionId : parameterObject.getInteractions()) {
            if (interactionStringBuilder.length() > 0) {
                interactionStringBuilder.append(',');
            }
            interactionStringBuilder.append('"');
            interactionStringBuilder.append(escapeSqlLiteral(interactionId, '"'));
            interactionStringBuilder.append('"');
        }
        return interactionStringBuilder.toString();
    }

    /**
     * Fetches the replies of one parent interaction within one tenant; the parent id is escaped
     * for a single-quoted literal, so it's becomes it''s.
     */
    public static List<InteractionObject> getReplies(final F9DBAccess f9DBAccess, final String parentId, final long tenantId) {
        return f9DBAccess.execute(new DBContext(), sqlDataEntity -> {

            List<InteractionObject> ids = new LinkedList<>();
            Query.Builder builder = new Query.Builder("MySql query");
            builder.sql(
                    String.format(
                            "SELECT id, tenantId FROM socialitemsreplies WHERE parentId = '%s' AND tenantId = %s",
                            escapeSqlLiteral(parentId, '\''), tenantId));
            builder.entityType(EntityType.SCC_DB);
            sqlDataEntity.select(builder.build(), null, data -> {
                InteractionObject intrx = new InteractionObject();
                intrx.id = data.getString("id");
                intrx.tenantId = data.getLong("tenantId");
                ids.add(intrx);
            });
            return ids;
        });
    }

    // Escapes backslashes and the enclosing quote so the value cannot leave its SQL string literal
    private static String escapeSqlLiteral(final String value, final char quote) {
        // A null value passes through unchanged, and String.format then writes it as the text
        // null.
        if (value == null) {
            return null;
        }
        String q = String.valueOf(quote);
        return value.replace("\\", "\\\\").replace(q, q + q);
    }

    /**
     * Holder for one row: id and tenantId are read from the columns of the same names, and the
     * package-visible fields are set directly.
     */
    static class InteractionObject {
        String id;
        long tenantId;
    }
}
