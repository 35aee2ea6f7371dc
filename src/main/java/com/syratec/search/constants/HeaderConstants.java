/*
 * Names of the message header fields for domain, Elasticsearch cluster and URI, paging, action,
 * minimal data, interaction and agent.
 */
package com.syratec.search.constants;

public class HeaderConstants {

    public static final String DOMAIN_ID = "domainId";
    public static final String ELASTIC_CLUSTER = "elasticCluster";
    public static final String ELASTIC_URI = "elasticUri";
    public static final String OFFSET = "offset";
    public static final String LIMIT = "limit";
    public static final String ACTION = "action";
    public static final String MINIMAL_DATA = "minimalData";
    public static final String INTERACTION_ID = "interactionId";
    public static final String AGENT_ID = "agentId";

    /**
     * Builds the string "${header.domainId}" from DOMAIN_ID, so a rename of that header also
     * changes this expression.
     */
    public static final String HEADER_DOMAIN_ID = "${header." + DOMAIN_ID + "}";

    private HeaderConstants() {}
}
