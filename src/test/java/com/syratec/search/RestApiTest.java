/*
 * Exercises the program's https REST API against documents it has really indexed. Interactions are
 * inserted into scc, announced on the broker and awaited in the index before they are searched,
 * deleted or bulk deleted with an agent token or the delete token. query builds every search body
 * around a fixed media type, time window and ANY conditional. Search helpers poll, because a new
 * document becomes searchable only after the index refreshes. Refused requests are checked as
 * status 400 with the expected error text, and the last test reads the API description.
 */
package com.syratec.search;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syratec.text.common.MessageType;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** Search, delete and bulk delete over the program's https REST API, and its description. */
class RestApiTest extends SearchTestSupport {
    /**
     * Paths are relative to the API base that restPost adds; the format takes the minimalData flag
     * and the limit, and the offset is fixed at 0.
     */
    private static final String SEARCH = "/domain/100/agent/501/search?minimalData=%s&offset=0&limit=%d";
    private static final String BULK_DELETE = "/domain/100/interactions/bulkDelete";
    /**
     * Token the delete routes accept; the delete tests show they refuse the agent token.
     */
    private static final String DELETE_TOKEN = "delete-token";

    /** Inserts one interaction per title, has the program index them from the broker, and gives their ids. */
    private String[] indexed(String... titles) throws Exception {
        String[] ids = new String[titles.length];
        for (int i = 0; i < titles.length; i++) {
            ids[i] = uniqueId("rest");
            insertInteraction(ids[i], titles[i], "Body of " + titles[i]);
            // The program indexes the interaction only after this broker event, not from the
            // database row alone.
            publish(MessageType.MSG_SEARCH_NEW_INTERACTION, ids[i], null, null);
        }
        // Waits until every document exists before returning the ids, so callers can search or
        // delete at once.
        for (String id : ids) {
            await(() -> document(id));
        }
        return ids;
    }

    /** A word no other interaction holds (no hyphen, so the analyzer keeps it whole). */
    private static String uniqueWord() {
        return uniqueId("word").replace("-", "");
    }

    private static String query(String fields) {
        // The fields are spliced into the object's end: query("\"subject\":\"x\"") gives
        // {"mediaType":2000,"timeReceived":"LAST_2_YEARS","fieldConditional":"ANY","subject":"x"}.
        return "{\"mediaType\":2000,\"timeReceived\":\"LAST_2_YEARS\",\"fieldConditional\":\"ANY\"," + fields + "}";
    }

    /** Searches by subject until the hit is searchable (the index refreshes about once a second). */
    private JSONObject search(boolean minimalData, String subject) {
        // An empty items array yields null so await polls again; checked exceptions are wrapped
        // because the lambda cannot throw them.
        return await(() -> {
            try {
                HttpResponse<String> response = restPost(String.format(SEARCH, minimalData, 10), AGENT_TOKEN,
                        query("\"subject\":\"" + subject + "\",\"sort\":[\"_SCORE\"]"));
                // A failed assertion is an Error, so the catch below does not wrap it.
                assertEquals(200, response.statusCode(), response.body());
                JSONObject json = new JSONObject(response.body());
                return json.getJSONArray("items").isEmpty() ? null : json;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void assertError(HttpResponse<String> response, String error) {
        assertEquals(400, response.statusCode(), response.body());
        // Matches a fragment of the error text, not the whole message.
        assertThat(new JSONObject(response.body()).getString("error")).contains(error);
    }

    @Test
    void searchAnswersTheMatchingInteraction() throws Exception {
        String word = uniqueWord();
        String id = indexed(word + " invoice")[0];

        JSONObject response = search(false, word);
        // The unique word makes exactly one hit possible.
        assertEquals(1, response.getLong("total"));
        assertEquals(0, response.getInt("pageStart"));
        assertEquals(10, response.getInt("pageSize"));
        // totalItemCounts holds one count per media type; the query asks only for 2000.
        JSONObject count = response.getJSONArray("totalItemCounts").getJSONObject(0);
        assertEquals(2000, count.getInt("mediaType"));
        assertEquals(1, count.getLong("total"));
        JSONObject item = response.getJSONArray("items").getJSONObject(0);
        // Comparing through toString lets numeric JSON values such as the ids match the string
        // expectations.
        Map.of("id", id, "title", word + " invoice", "fullData", "Body of " + word + " invoice", "firstName", "Jane",
                "lastName", "Doe", "email", "jane.doe@example.com", "dispositionId", "41", "groupId", "4001", "profileId", "3001")
                .forEach((field, value) -> assertEquals(value, item.get(field).toString(), field));
    }

    @Test
    void minimalDataLeavesOutTheFullText() throws Exception {
        String word = uniqueWord();
        String id = indexed(word)[0];

        JSONObject item = search(true, word).getJSONArray("items").getJSONObject(0);
        assertEquals(id, item.getString("id"));
        assertFalse(item.has("fullData"), item.toString());
    }

    /** Under ANY, disposition ME keeps only what the agent itself disposed (workedByid 32 is agent 503). */
    @Test
    void dispositionMeUnderAnyKeepsTheAgentRestriction() throws Exception {
        // Seconds, not milliseconds: a random second between one day and about 347 days back, so
        // rows of other runs are unlikely to share it.
        long published = System.currentTimeMillis() / 1000 - ThreadLocalRandom.current().nextInt(86_400, 30_000_000);
        String mine = uniqueId("rest");
        String others = uniqueId("rest");
        for (String id : new String[] {mine, others}) {
            insertInteraction(id, "t", "b");
            sql("scc", "UPDATE socialitems SET datePublished = ?, workedByid = ? WHERE id = ?", published, id.equals(mine) ? 31 : 32, id);
            publish(MessageType.MSG_SEARCH_NEW_INTERACTION, id, null, null);
        }
        // query("%s") leaves a format slot for the condition field, and the CUSTOM window spans
        // exactly the published second, with customFrom equal to customTo.
        String window = query("%s").replace("LAST_2_YEARS\"",
                "CUSTOM\",\"customFrom\":\"" + published + "\",\"customTo\":\"" + published + "\"");
        // Both rows must be searchable before the ME check, otherwise a hit that was not yet
        // indexed would look like a filtered one.
        await(() -> searchIds(String.format(window, "\"queued\":\"NO\"")).size() == 2 ? true : null);
        assertEquals(List.of(mine), searchIds(String.format(window, "\"disposition\":\"ME\"")));
    }

    private List<Object> searchIds(String body) {
        try {
            HttpResponse<String> response = restPost(String.format(SEARCH, true, 10), AGENT_TOKEN, body);
            assertEquals(200, response.statusCode(), response.body());
            JSONArray items = new JSONObject(response.body()).getJSONArray("items");
            // Collects the ids in the order of the items array.
            return IntStream.range(0, items.length()).mapToObj(i -> items.getJSONObject(i).get("id")).collect(Collectors.toList());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each row gives token, limit, body and the error fragment expected: a missing timeReceived,
     * an unknown conditional, limit 201 (10 is accepted elsewhere), a custom window out of bounds,
     * a sort on title, and two refused tokens.
     */
    static Stream<Arguments> searchErrors() {
        String valid = query("\"subject\":\"any\"");
        return Stream.of(
                Arguments.of(AGENT_TOKEN, 10, "{\"mediaType\":2000,\"fieldConditional\":\"ANY\"}", "NotFoundSearchParameterInBody: timeReceived"),
                Arguments.of(AGENT_TOKEN, 10, valid.replace("\"ANY\"", "\"SOME\""), "Field 'fieldConditional' must have one of values"),
                Arguments.of(AGENT_TOKEN, 201, valid, "Parameters are not within range"),
                Arguments.of(AGENT_TOKEN, 10, valid.replace("LAST_2_YEARS\"", "CUSTOM\",\"customFrom\":\"1000\",\"customTo\":\"2000\""),
                        "Field customTo or customFrom has out of bound value"),
                Arguments.of(AGENT_TOKEN, 10, query("\"sort\":[\"title\"]"), "Field sort is not valid"),
                Arguments.of("unknown-token", 10, valid, "Not authorized"),
                Arguments.of("agent-token-200", 10, valid, "Not authorized"));
    }

    @ParameterizedTest
    @MethodSource("searchErrors")
    void searchAnswersTheErrorItBuilds(String token, int limit, String body, String error) throws Exception {
        assertError(restPost(String.format(SEARCH, false, limit), token, body), error);
    }

    @Test
    void searchWithoutTokenIsRefused() throws Exception {
        // Built by hand instead of with restPost so that the request carries no token.
        HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create("https://localhost:" + restPort + "/search_api/v1"
                + String.format(SEARCH, false, 10))).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(query("\"subject\":\"any\""))));
        assertError(response, "Not authorized");
    }

    @Test
    void deleteRemovesTheInteractionOnlyWithTheDeleteToken() throws Exception {
        String id = indexed(uniqueWord())[0];
        String path = "/domain/100/interaction/" + id + "/delete";

        // The refused attempt must leave the document in place.
        assertError(restPost(path, AGENT_TOKEN, ""), "Not authorized");
        assertNotNull(document(id));

        HttpResponse<String> response = restPost(path, DELETE_TOKEN, "");
        assertEquals(200, response.statusCode(), response.body());
        assertNull(document(id));
    }

    @Test
    void bulkDeleteRemovesEveryListedInteraction() throws Exception {
        String[] ids = indexed(uniqueWord(), uniqueWord());

        // An empty array of ids is refused before any deletion.
        assertError(restPost(BULK_DELETE, DELETE_TOKEN, "[]"), "Wrong parameters for body");

        // The body is a JSON array of the interaction ids as strings.
        HttpResponse<String> response = restPost(BULK_DELETE, DELETE_TOKEN, new JSONArray(ids).toString());
        assertEquals(200, response.statusCode(), response.body());
        assertNull(document(ids[0]));
        assertNull(document(ids[1]));
    }

    @Test
    void apiDocDescribesTheRoutes() throws Exception {
        // The description lies beside v1, not under it.
        HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create("https://localhost:" + restPort + "/search_api/api-doc")));
        assertEquals(200, response.statusCode());
        JSONObject doc = new JSONObject(response.body());
        assertEquals("Search service REST API", doc.getJSONObject("info").getString("title"));
        // The search route is listed with its trailing "?", and the check looks for substrings in
        // the key set's text.
        assertThat(doc.getJSONObject("paths").keySet().toString()).contains("/v1/domain/{domainId}/agent/{agentId}/search?",
                "/v1/domain/{domainId}/interaction/{interactionId}/delete", "/v1/domain/{domainId}/interactions/bulkDelete");
    }
}
