/*
 * Component names for the delete, query, new, update and clear-index operations on search-engine
 * interactions, parallel to ElasticComponentNames.
 */
package com.syratec.search.constants;

public class SearchComponentNames {
    public static final String DELETE = "searchengine_delete_interaction";
    public static final String QUERY = "searchengine_query_interaction";
    public static final String NEW = "searchengine_new_interaction";
    public static final String UPDATE = "searchengine_update_interaction";
    public static final String CLEAR_INDEX = "searchengine_clear_index";

    SearchComponentNames() {}
}
