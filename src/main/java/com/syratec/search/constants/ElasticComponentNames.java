/*
 * Component names for the delete, query, new, update and clear-index operations on Elasticsearch
 * interactions.
 */
package com.syratec.search.constants;

public class ElasticComponentNames {
    public static final String DELETE = "elastic_delete_interaction";
    public static final String QUERY = "elastic_query_interaction";
    public static final String NEW = "elastic_new_interaction";
    public static final String UPDATE = "elastic_update_interaction";
    public static final String CLEAR_INDEX = "elastic_clear_index";

    ElasticComponentNames() {}
}
