/*
 * Tests the Kafka-to-Elasticsearch path end to end: most tests write rows into the SCC database or
 * an email into the email store, publish a SearchEvent of one type, and poll Elasticsearch until
 * the document reaches the expected state. indexed, awaitDocument and documents wrap the
 * publish-and-poll and multi-get steps the tests share. Each interaction id comes from uniqueId,
 * so tests do not read each other's documents. Two tests skip Kafka: one runs a LoggedProcessor on
 * a bare exchange, the other builds the nested batch aggregation strategy by reflection.
 */
package com.syratec.search;

import static com.syratec.text.common.MessageType.MSG_SEARCH_ASSIGNED_INTERACTION;
import static com.syratec.text.common.MessageType.MSG_SEARCH_DELETE_INTERACTION;
import static com.syratec.text.common.MessageType.MSG_SEARCH_DISPOSITIONED_INTERACTION;
import static com.syratec.text.common.MessageType.MSG_SEARCH_INTRX_AUTHOR_CHANGE;
import static com.syratec.text.common.MessageType.MSG_SEARCH_INTRX_TAGS_UPDATE;
import static com.syratec.text.common.MessageType.MSG_SEARCH_INTRX_WITH_AUTHOR_CHANGE;
import static com.syratec.text.common.MessageType.MSG_SEARCH_NEW_INTERACTION;
import static com.syratec.text.common.MessageType.MSG_SEARCH_PARK_EMAIL_INTERACTION;
import static com.syratec.text.common.MessageType.MSG_SEARCH_REPLY_2_EMAIL;
import static com.syratec.text.common.MessageType.MSG_SEARCH_TRANSFERRED_TO_AGENT_INTERACTION;
import static com.syratec.text.common.MessageType.MSG_SEARCH_TRANSFERRED_TO_GROUP_INTERACTION;
import static com.syratec.text.common.MessageType.MSG_SEARCH_UNPARK_EMAIL_INTERACTION;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.search.api.AssignedBody;
import com.syratec.search.api.DispositionedBody;
import com.syratec.search.api.IntrxAuthorChangeBody;
import com.syratec.search.api.NewBody;
import com.syratec.search.api.ParkBody;
import com.syratec.search.api.Reply2EmailBody;
import com.syratec.search.api.TagsUpdateBody;
import com.syratec.search.api.TransferedToAgentBody;
import com.syratec.search.api.TransferedToGroupBody;
import com.syratec.search.api.UnparkBody;
import com.syratec.search.builders.ElasticDeleteRequestBuilder;
import com.syratec.search.interfaces.IElasticRequest;
import com.syratec.search.logging.LoggedProcessor;
import com.syratec.search.services.search.ElasticService;
import com.syratec.text.common.MessageType;

import java.lang.reflect.Constructor;
import java.net.http.HttpRequest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.apache.camel.AggregationStrategy;
import org.apache.camel.Exchange;
import org.apache.camel.support.DefaultExchange;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.util.ReflectionTestUtils;

/** Events published to Kafka change the documents in Elasticsearch. */
class KafkaEventsTest extends SearchTestSupport {
    /** An html body part and one attachment, as the SCC database keeps an email's fullData. */
    private static final String FULL_DATA = "[{\"bodyType\":2,\"textBodyPart\":\"<p>Hello <b>there</b></p>\"},"
            + "{\"bodyType\":4,\"filename\":\"invoice.pdf\"}]";

    /**
     * Read from app.services.search.elastic.maxBatchSize, 200 if unset; the author test creates
     * maxBatchSize + 2 matching interactions, e.g. 202, so one batch of that size cannot hold them
     * all.
     */
    @Value("${app.services.search.elastic.maxBatchSize:200}")
    private int maxBatchSize;

    /**
     * Publishes a new-interaction event without an external email and waits for the document;
     * callers use the returned source as the expected state and change only the fields an event
     * should touch.
     */
    private JSONObject indexed(String id) {
        publish(MSG_SEARCH_NEW_INTERACTION, id, null, new NewBody());
        return await(() -> document(id));
    }

    /** Waits until the document equals the expected one; on time-out shows the difference. */
    private void awaitDocument(String id, JSONObject expected) {
        try {
            // The supplier answers null rather than false while the document differs, as await
            // treats a non-null result as done; similar compares by content, so key order does not
            // matter.
            await(() -> expected.similar(document(id)) ? true : null);
        } catch (AssertionError e) {
            JSONObject doc = document(id);
            assertEquals(expected.toString(2), doc == null ? null : doc.toString(2));
        }
    }


    @Test
    void newInteractionIsIndexedWithTheValuesMappedFromTheDatabase() throws Exception {
        String id = uniqueId("new");
        insertInteraction(id, "Invoice question", FULL_DATA);
        // Set after the insert, so these two columns must reach the document as sentiment 3.0 and
        // spam 0.25.
        sql("scc", "UPDATE socialitems SET manualSentiment = 3, spamScore = 0.25 WHERE id = ?", id);

        JSONObject doc = indexed(id);
        // None of these values are set in this test; they come from the rows insertInteraction
        // writes.
        assertEquals(TENANT_ID, doc.getLong("tenantId"));
        assertEquals(3001, doc.getLong("campaignId"));
        assertEquals(4001, doc.getLong("skillId"));
        assertEquals(501, doc.getLong("workedByid"));
        assertEquals("7001", doc.getString("five9ContactId"));
        assertEquals("Jane Doe jane.doe@example.com", doc.getString("firstName") + " " + doc.getString("lastName") + " " + doc.getString("email"));
        assertEquals(41, doc.getLong("dispositionId"));
        assertEquals(1, doc.getInt("isCloseDisposition"));
        assertEquals(501, doc.getLong("lastDispositionByWorkedById"));
        assertEquals(3.0, doc.getDouble("sentiment"));
        assertEquals(0.25, doc.getDouble("spam"));
        assertEquals("billing", doc.getString("topicName"));
        assertEquals("Invoice question", doc.getString("title"));
        // The html part of FULL_DATA loses its tags: "<p>Hello <b>there</b></p>" becomes "Hello
        // there".
        assertEquals("Hello there", doc.getString("sanitizedFullData"));
        assertEquals(List.of("invoice.pdf"), doc.getJSONArray("attachmentNames").toList());
    }

    @Test
    void newInteractionWithExternalEmailTakesItsContentFromTheEmailStore() throws Exception {
        String id = uniqueId("ext");
        String emailId = uniqueId("email");
        insertInteraction(id, "Title in the database", FULL_DATA);
        storeEmail(emailId, "Subject in the store", "<div>Stored <i>body</i></div>", "contract.pdf");

        publish(MSG_SEARCH_NEW_INTERACTION, id, emailId, new NewBody());
        JSONObject doc = await(() -> document(id));
        // Title, text and attachments come from the stored email, not from the database row, whose
        // title differs.
        assertEquals("Subject in the store", doc.getString("title"));
        assertEquals("Stored body", doc.getString("sanitizedFullData"));
        assertEquals(List.of("contract.pdf"), doc.getJSONArray("attachmentNames").toList());
        // 3002 is the stored email's campaign, while workedByid is still the database's 501.
        assertEquals(3002, doc.getLong("campaignId"));
        assertEquals(501, doc.getLong("workedByid"));

        // an email with no campaign keeps the campaign of the interaction's profile
        String noCampaign = uniqueId("ext");
        String noCampaignEmail = uniqueId("email");
        insertInteraction(noCampaign, "Title in the database", FULL_DATA);
        storeEmail(noCampaignEmail, "Subject without campaign", "<p>No campaign</p>", "none.pdf");
        // Rewrites the stored file at emailStore/domain/email id/email.json without its
        // campaignId, so the document must fall back to the profile's campaign 3001.
        Path email = Paths.get(emailStore, String.valueOf(DOMAIN_ID), noCampaignEmail, "email.json");
        JSONObject stored = new JSONObject(Files.readString(email));
        stored.remove("campaignId");
        Files.writeString(email, stored.toString());
        publish(MSG_SEARCH_NEW_INTERACTION, noCampaign, noCampaignEmail, new NewBody());
        JSONObject noCampaignDoc = await(() -> document(noCampaign));
        assertEquals("Subject without campaign", noCampaignDoc.getString("title"));
        assertEquals(3001, noCampaignDoc.getLong("campaignId"));
    }

    /** A processor that throws still clears the logging context of its thread. */
    @Test
    void loggingContextIsClearedWhenAProcessorThrows() {
        // An anonymous subclass whose loggedProcess always throws, so only the handling around it
        // is tested.
        LoggedProcessor failing = new LoggedProcessor() {
            @Override
            public void loggedProcess(Exchange exchange) {
                throw new IllegalStateException("failed");
            }
        };
        Exchange exchange = new DefaultExchange(camelContext);
        // Gives the exchange a domainId, so there is a value the processor could have put in the
        // MDC.
        exchange.getIn().setHeader("domainId", String.valueOf(DOMAIN_ID));
        assertThrows(IllegalStateException.class, () -> failing.process(exchange));
        // Passes only if that entry is gone after the throw; process runs on the test's own
        // thread, so this MDC read sees the processor's entries.
        assertNull(MDC.get("domainId"));
    }

    /** unified id with the open flag; an external id before the own one; own id NOT_DEFINED; NO_DISPOSITION. */
    @Test
    void dispositionIsTakenFromTheUnifiedTheExternalOrTheOwnId() throws Exception {
        // Each row: is_unified_disposition, dispositionIdExt, dispositionId, then the expected
        // dispositionId and isCloseDisposition; e.g. {0, 42, 41, 42, 0} expects the external 42
        // over the own 41.
        long[][] cases = {{1, 52, 41, 52, 0}, {0, 42, 41, 42, 0}, {0, -1, -1, -1, 0}, {0, 0, 0, 0, 1}};
        List<String> ids = new ArrayList<>();
        for (long[] c : cases) {
            String id = uniqueId("disp");
            insertInteraction(id, "t", FULL_DATA);
            sql("scc", "UPDATE socialitems SET is_unified_disposition = ?, dispositionIdExt = ?, dispositionId = ? WHERE id = ?", c[0], c[1], c[2], id);
            // All four events are published before any is awaited, so they are handled while the
            // others are in flight.
            publish(MSG_SEARCH_NEW_INTERACTION, id, null, new NewBody());
            ids.add(id);
        }
        for (int i = 0; i < cases.length; i++) {
            String id = ids.get(i);
            JSONObject doc = await(() -> document(id));
            // Joining id and flag as "42/0" checks both in one assertion, and the case index names
            // the failing row.
            assertEquals(cases[i][3] + "/" + cases[i][4], doc.getLong("dispositionId") + "/" + doc.getInt("isCloseDisposition"), "case " + i);
        }
        // Case 2, with both ids -1, also gives lastDispositionByWorkedById -1.
        assertEquals(-1, document(ids.get(2)).getLong("lastDispositionByWorkedById"));
    }

    @Test
    void updateEventsChangeExactlyTheirFields() throws Exception {
        String id = uniqueId("upd");
        insertInteraction(id, "t", FULL_DATA);
        // Starts from the freshly indexed source, so every field not put below must stay exactly
        // as it was.
        JSONObject expected = indexed(id);

        AssignedBody assigned = new AssignedBody();
        assigned.setVccUserId(503);
        DispositionedBody dispositioned = new DispositionedBody();
        dispositioned.setDispositionId(42);
        dispositioned.setIsClose(0);
        dispositioned.setVccOwnerId(503);
        TagsUpdateBody tags = new TagsUpdateBody();
        tags.setSentiment(2.5);
        tags.setSpam(0.5);
        tags.setTopicName("refund");
        IntrxAuthorChangeBody author = new IntrxAuthorChangeBody();
        author.setContactId("7002");
        author.setContactEmail("john.roe@example.com");
        author.setContactFirstName("John");
        author.setContactLastName("Roe");
        // The expected changes of these four events touch different fields, so the awaited state
        // does not depend on the order in which they are applied.
        publish(MSG_SEARCH_ASSIGNED_INTERACTION, id, null, assigned);
        publish(MSG_SEARCH_DISPOSITIONED_INTERACTION, id, null, dispositioned);
        publish(MSG_SEARCH_INTRX_TAGS_UPDATE, id, null, tags);
        publish(MSG_SEARCH_INTRX_AUTHOR_CHANGE, id, null, author);
        // The assigned agent 503 is appended to the history after the initial 501, and the
        // disposition owner 503 becomes lastDispositionByWorkedById.
        expected.put("workedByid", 503).put("workedByidHistory", List.of(501, 503))
                .put("dispositionId", 42).put("isCloseDisposition", 0).put("lastDispositionByWorkedById", 503)
                .put("sentiment", 2.5).put("spam", 0.5).put("topicName", "refund")
                .put("five9ContactId", "7002").put("email", "john.roe@example.com").put("firstName", "John").put("lastName", "Roe");
        awaitDocument(id, expected);

        TransferedToAgentBody toAgent = new TransferedToAgentBody();
        toAgent.setToVccUserId(504);
        ParkBody park = new ParkBody();
        park.setDispositionId(41L);
        park.setIsClose(1);
        park.setVccOwnerId(504L);
        park.setIsParked(1);
        park.setParkStartTime(1700000000L);
        park.setParkEndTime(1700003600L);
        publish(MSG_SEARCH_TRANSFERRED_TO_AGENT_INTERACTION, id, null, toAgent);
        publish(MSG_SEARCH_PARK_EMAIL_INTERACTION, id, null, park);
        // Transfer to 504 extends the history to 501, 503, 504; the park event sets the
        // disposition back to 41, closed, and records its owner 504 as parkedByWorkedById.
        expected.put("workedByid", 504).put("workedByidHistory", List.of(501, 503, 504))
                .put("dispositionId", 41).put("isCloseDisposition", 1).put("parkedByWorkedById", 504)
                .put("isParked", 1).put("parkStartTime", 1700000000L).put("parkEndTime", 1700003600L);
        awaitDocument(id, expected);

        TransferedToGroupBody toGroup = new TransferedToGroupBody();
        toGroup.setToSkillId(4002);
        UnparkBody unpark = new UnparkBody();
        unpark.setVccOwnerId(505L);
        unpark.setIsParked(0);
        unpark.setParkStartTime(0L);
        unpark.setParkEndTime(1700001000L);
        publish(MSG_SEARCH_TRANSFERRED_TO_GROUP_INTERACTION, id, null, toGroup);
        publish(MSG_SEARCH_UNPARK_EMAIL_INTERACTION, id, null, unpark);
        // A group transfer sets workedByid to 0 and skillId to 4002 but leaves the history as it
        // was; the unpark's owner 505 becomes unParkedByWorkedById and its park values are copied,
        // start time 0 included.
        expected.put("workedByid", 0).put("skillId", 4002)
                .put("isParked", 0).put("parkStartTime", 0).put("parkEndTime", 1700001000L).put("unParkedByWorkedById", 505);
        awaitDocument(id, expected);
    }

    @Test
    void authorChangeUpdatesEveryInteractionOfTheAuthorPageByPage() throws Exception {
        String person = uniqueId("person");
        // Taken from nanoTime so each run writes a new contact id.
        String contactId = String.valueOf(System.nanoTime());
        sql("scc", "INSERT INTO persons (id, tenantId, email, firstName, lastName, five9Id) VALUES (?, 1, 'old@example.com', 'Old', 'Name', ?)",
                person, contactId);
        List<String> ids = new ArrayList<>();
        // maxBatchSize + 2 ids, 202 with the default, all of the same person.
        for (int i = 0; i < maxBatchSize + 2; i++) {
            ids.add(uniqueId("author"));
        }
        // One prepared statement collects every row with addBatch and inserts them in one
        // executeBatch call.
        try (Connection connection = db("scc"); PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO socialitems (id, tenantId, profileId, personId, groupId, dispositionId, title) VALUES (?, 1, 11, ?, 21, 41, 'old')")) {
            for (String id : ids) {
                statement.setString(1, id);
                statement.setString(2, person);
                statement.addBatch();
            }
            statement.executeBatch();
        }
        // An interaction of the fixture author, which must keep its email after the change.
        String other = uniqueId("other");
        insertInteraction(other, "t", FULL_DATA);
        ids.add(other);
        ids.forEach(id -> publish(MSG_SEARCH_NEW_INTERACTION, id, null, new NewBody()));
        // Waits until every document exists, so the author change cannot overtake the indexing.
        await(() -> documents(ids).stream().allMatch(doc -> doc != null) ? true : null);

        IntrxAuthorChangeBody author = new IntrxAuthorChangeBody();
        author.setContactId(contactId);
        author.setContactEmail("new@example.com");
        author.setContactFirstName("New");
        author.setContactLastName("Name");
        // Sent for the first interaction only, yet with the with-author-change type the check
        // below needs every interaction of the person changed.
        publish(MSG_SEARCH_INTRX_WITH_AUTHOR_CHANGE, ids.get(0), null, author);
        // other is dropped so the all-match check covers only the person's interactions.
        ids.remove(other);
        await(() -> documents(ids).stream().allMatch(doc -> "new@example.com".equals(doc.optString("email"))
                && "New".equals(doc.optString("firstName")) && contactId.equals(doc.optString("five9ContactId"))) ? true : null);
        // The fixture author's interaction keeps its old email, so the update reaches only the
        // person's interactions.
        assertEquals("jane.doe@example.com", document(other).getString("email"));
    }

    /** The sources of the given documents in order, null for a missing one. */
    private List<JSONObject> documents(List<String> ids) {
        try {
            // One _mget request with the ids array fetches all documents in the order given.
            JSONArray docs = new JSONObject(send(elastic("/_mget").header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(new JSONObject().put("ids", ids).toString()))).body()).getJSONArray("docs");
            List<JSONObject> sources = new ArrayList<>();
            for (int i = 0; i < docs.length(); i++) {
                // A missing document has no _source, so optJSONObject puts null in its place.
                sources.add(docs.getJSONObject(i).optJSONObject("_source"));
            }
            return sources;
        } catch (Exception e) {
            // Wrapped unchecked so documents can be called inside the await lambdas without a
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    void deleteEventRemovesTheDocument() throws Exception {
        String id = uniqueId("del");
        insertInteraction(id, "t", FULL_DATA);
        indexed(id);
        // A delete needs only the id, so the body is null.
        publish(MSG_SEARCH_DELETE_INTERACTION, id, null, null);
        // Done once the lookup returns null.
        await(() -> document(id) == null ? true : null);
    }

    @Test
    void replyFromTheDatabaseAndFromTheEmailStoreIsAddedToItsParent() throws Exception {
        String parent = uniqueId("parent");
        String reply = uniqueId("reply");
        String emailId = uniqueId("email");
        insertInteraction(parent, "t", FULL_DATA);
        indexed(parent);
        // A reply row whose parentId is the parent, with to, cc and bcc addresses and the
        // attachment text "[notes.txt]".
        sql("scc", "INSERT INTO socialitemsreplies (id, tenantId, parentId, title, replyText, toAddresses, ccAddresses, bccAddresses, attachments)"
                + " VALUES (?, 1, ?, 'Re: t', '<p>Thanks</p>', 'jane.doe@example.com', 'boss@example.com', 'audit@example.com', '[notes.txt]')",
                reply, parent);
        storeEmail(emailId, "Re: t again", "<p>More</p>", "more.pdf");

        // Published under the reply's own id, yet the document that grows is the parent's.
        publish(MSG_SEARCH_REPLY_2_EMAIL, reply, null, new Reply2EmailBody());
        // Waiting for the first reply fixes the order of all reply lists before the second is
        // sent.
        await(() -> document(parent).optInt("replyCount") == 1 ? true : null);
        // Published under the parent's id together with the stored email's id.
        publish(MSG_SEARCH_REPLY_2_EMAIL, parent, emailId, new Reply2EmailBody());
        JSONObject doc = await(() -> document(parent).optInt("replyCount") == 2 ? document(parent) : null);
        assertEquals(List.of(reply, emailId), doc.getJSONArray("replyTextIds").toList());
        assertEquals(List.of("<p>Thanks</p>", "<p>More</p>"), doc.getJSONArray("replyTexts").toList());
        assertEquals(List.of("Thanks", "More"), doc.getJSONArray("sanitizedReplyTexts").toList());
        assertEquals(List.of("Re: t", "Re: t again"), doc.getJSONArray("replyTitles").toList());
        // The database text stays "[notes.txt]", and the stored attachment shows up in the same
        // bracketed form, "[more.pdf]".
        assertEquals(List.of("[notes.txt]", "[more.pdf]"), doc.getJSONArray("replyAttachments").toList());
        // The second to and cc addresses come from the email written by storeEmail; it adds no bcc
        // address, so that list has one entry.
        assertEquals(List.of("jane.doe@example.com", "to@example.com"), doc.getJSONArray("replyToEmails").toList());
        assertEquals(List.of("boss@example.com", "cc@example.com"), doc.getJSONArray("replyCCEmails").toList());
        assertEquals(List.of("audit@example.com"), doc.getJSONArray("replyBCCEmails").toList());
    }

    @Test
    void updateOfAnInteractionMissingInElasticsearchReindexesItFromTheDatabase() throws Exception {
        String id = uniqueId("missing");
        insertInteraction(id, "Only in the database", FULL_DATA);
        AssignedBody assigned = new AssignedBody();
        assigned.setVccUserId(503);
        publish(MSG_SEARCH_ASSIGNED_INTERACTION, id, null, assigned);

        // The event's 503 is not in the document: it is rebuilt from the database row, whose
        // workedByid is 501.
        JSONObject doc = await(() -> document(id));
        assertEquals("Only in the database", doc.getString("title"));
        assertEquals(501, doc.getLong("workedByid"));
    }

    @Test
    void unknownEventsAndInteractionsNotInTheDatabaseAreSkippedAndTheConsumerGoesOn() throws Exception {
        String notInDb = uniqueId("nodb");
        String unknown = uniqueId("unknown");
        String after = uniqueId("after");
        insertInteraction(unknown, "t", FULL_DATA);
        insertInteraction(after, "t", FULL_DATA);
        // notInDb has no row, unknown has a row but an UNKNOWN event type, and after is a normal
        // event published last.
        publish(MSG_SEARCH_NEW_INTERACTION, notInDb, null, new NewBody());
        publish(MessageType.UNKNOWN, unknown, null, new NewBody());
        publish(MSG_SEARCH_NEW_INTERACTION, after, null, new NewBody());
        // after is published last, so once it is indexed the consumer has moved past the two
        // events before it.
        await(() -> document(after));
        assertNull(document(notInDb));
        assertNull(document(unknown));
    }

    /** The batch of Elasticsearch requests closes early once its JSON passes the size limit. */
    @Test
    void aggregationClosesTheBatchPastTheSizeLimit() throws Exception {
        // Created with new, outside Spring; only elasticBatchBodyMaxSizeMb is set on it below.
        ElasticService service = new ElasticService();
        // The ElasticRouteBuilder constructor takes an ElasticService, and the
        // BatchAggregationStrategy constructor in turn takes the route builder.
        Class<?> routeBuilder = Class.forName(ElasticService.class.getName() + "$ElasticRouteBuilder");
        Constructor<?> builderConstructor = routeBuilder.getDeclaredConstructor(ElasticService.class);
        // setAccessible lets newInstance call these constructors even when they are not public.
        builderConstructor.setAccessible(true);
        Constructor<?> strategyConstructor = Class.forName(routeBuilder.getName() + "$BatchAggregationStrategy")
                .getDeclaredConstructor(routeBuilder);
        strategyConstructor.setAccessible(true);
        AggregationStrategy strategy = (AggregationStrategy) strategyConstructor.newInstance(builderConstructor.newInstance(service));

        for (int limitMb : new int[] {1, 0}) {
            ReflectionTestUtils.setField(service, "elasticBatchBodyMaxSizeMb", limitMb);
            // The first call gets null as the old exchange; each exchange holds one delete with a
            // 600-character id.
            Exchange batch = strategy.aggregate(null, deletes("a".repeat(600)));
            batch = strategy.aggregate(batch, deletes("b".repeat(600)));
            // Both deletes end up in one list whatever the limit; only the completion flag
            // differs.
            assertEquals(2, batch.getIn().getBody(List.class).size());
            // about 1.2 KB of JSON: under 1 MB, over 0 MB
            assertEquals(limitMb == 0, batch.getProperty(Exchange.AGGREGATION_COMPLETE_CURRENT_GROUP, false, Boolean.class));
        }
    }

    private Exchange deletes(String id) {
        ElasticDeleteRequestBuilder delete = new ElasticDeleteRequestBuilder();
        delete.setInteractionId(id);
        Exchange exchange = new DefaultExchange(camelContext);
        // Wrapped in an ArrayList so the body list is mutable, which the one from List.of is not.
        exchange.getIn().setBody(new ArrayList<IElasticRequest>(List.of(delete)));
        return exchange;
    }
}
