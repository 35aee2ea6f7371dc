/*
 * Static string helpers that name Camel endpoints, routes and Elasticsearch components, and that
 * format server lists, base URLs and JSON.
 */
package com.syratec.search.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.foundation.farm_manager.farm.ClusterMember;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UriUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private UriUtils() {
    }

    public static String composeDirectComponentName(final String name) {
        return "direct:" + name;
    }

    public static String composeRouteId(final String from, final String to) {
        // For example, from "a" and "b" the route id is "a_TO_b".
        return from + "_TO_" + to;
    }

    public static String serializeToJson(final Object object) {
        // Jackson first turns the object into a map of its properties, and org.json then renders
        // that map as JSON text.
        final Map<String, Object> map = MAPPER.convertValue(object, Map.class);
        return new JSONObject(map).toString();
    }

    public static String getServersList(final Set<ClusterMember> clusterMembers) {
        if (clusterMembers.isEmpty()) {
            return "";
        }

        Iterator<ClusterMember> iterator = clusterMembers.iterator();
        // Seeds the builder with the first member so that commas go only between entries; the
        // order follows the set's iterator.
        StringBuilder allServers = new StringBuilder(getServer(iterator.next()));
        while (iterator.hasNext()) {
            allServers.append(',').append(getServer(iterator.next()));
        }

        return allServers.toString();
    }

    private static String getServer(final ClusterMember clusterMember) {
        return clusterMember.getHost() + ':' + clusterMember.getPort();
    }

    public static String getBaseUrl(final String fullUrl) throws MalformedURLException {
        URL url = new URL(fullUrl);
        // Keeps only the scheme and host, so any port, path or query is dropped; an unparsable URL
        // throws MalformedURLException.
        return url.getProtocol() + "://" + url.getHost();
    }

    public static String getEndpointPattern(final String endpointName) {
        // A regular expression that matches every endpoint URI using the name as its scheme;
        // removeComponent passes it to removeEndpoints.
        return endpointName + ":.*";
    }

    /** Generate Elastic component URI from the configuration hash.
     * @param hash hash code value for the Elastic configuration.
     * @return Elastic component URI segment
     */
    public static String getElasticEndpointUri(int hash) {
        // Equal configurations hash alike and so share one component name; a negative hash yields
        // a double hyphen, such as "elasticsearch-rest--7".
        return  "elasticsearch-rest-"+hash;
    }
}
