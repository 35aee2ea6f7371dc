/*
 * Runs the migration as a separate JVM of the search application and checks the documents it
 * leaves in the index. Each test inserts rows into the scc database between two clock readings, so
 * the migration window [from, to] brackets them, then calls migrate with extra settings. The
 * settings choose direct indexing or Kafka publishing, the batch size, the domain and interaction
 * filters, and whether emails come from the email store. The test only goes on after the child
 * process has exited with code 0.
 */
package com.syratec.search;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The migration runs as its own process of the program, pages through the interactions of
 * a time window and exits with code 0; the documents it makes are read from Elasticsearch.
 */
class MigrationTest extends SearchTestSupport {

    /** Runs the migration of the interactions started in [from, to] and waits for its exit. */
    private void migrate(long from, long to, String... settings) throws Exception {
        // The child reuses this JVM's java binary, class path and trust store so it can reach the
        // same services over TLS; server.port=0 lets it take a free port instead of a fixed one.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
                "-Djavax.net.ssl.trustStorePassword=" + System.getProperty("javax.net.ssl.trustStorePassword"),
                "-cp", System.getProperty("java.class.path"), SearchApplication.class.getName(),
                "--app.services.search.migration.startMigrationProcess=true",
                "--app.services.search.migration.dbPollingInterval=500",
                "--app.services.search.migration.startTime=" + from, "--app.services.search.migration.stopTime=" + to,
                "--app.services.search.kafka.consumer_topics=" + topic, "--server.port=0"));
        // Test-specific settings are appended after the fixed arguments.
        command.addAll(List.of(settings));
        // Each run gets its own log under target, named by a unique id, so runs don't overwrite
        // each other and the assertion messages can point to it.
        File log = new File("target/" + uniqueId("migration") + ".log");
        // Merging stderr into the same file keeps all output in one log, and writing to a file
        // means no unread pipe can fill up and stall the child.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        boolean exited = process.waitFor(3, TimeUnit.MINUTES);
        // Called whatever waitFor answered, so a child still running after three minutes is killed
        // before the assertion below fails.
        process.destroyForcibly();
        assertTrue(exited, "migration did not exit, see " + log);
        // exitValue is reached only when the child exited in time; the assertion above stops the
        // test otherwise.
        assertEquals(0, process.exitValue(), "migration exit code, see " + log);
    }

    /** fullData as the SCC database keeps it: one plain-text body part. */
    private static String body(String text) {
        // The text is spliced in unescaped, so it must hold no quotes or backslashes; body("first
        // body") gives [{"bodyType":1,"textBodyPart":"first body"}].
        return "[{\"bodyType\":1,\"textBodyPart\":\"" + text + "\"}]";
    }

    private static void insertReply(String id, String parentId, String text) throws Exception {
        // Each reply is linked to its interaction by parentId and gets the title "Re: " plus its
        // text, e.g. "Re: reply one".
        sql("scc", "INSERT INTO socialitemsreplies (id, tenantId, parentId, title, replyText, toAddresses) VALUES (?, 1, ?, ?, ?, 'agent@example.com')",
                id, parentId, "Re: " + text, text);
    }


    @Test
    void migratesInteractionsWithTheirRepliesInPages() throws Exception {
        // Taken before the inserts, and to is taken after them, so the window brackets every row
        // of this test.
        long from = System.currentTimeMillis();
        // sorts first and has no domain: logged and passed over, so 4 rows give pages of 2, 2 and 0
        sql("scc", "INSERT INTO socialitems (id, tenantId, startTime) VALUES (?, 9, ?)", uniqueId("mig-0"), from);
        String first = uniqueId("mig-a");
        String second = uniqueId("mig-b");
        String third = uniqueId("mig-c");
        insertInteraction(first, "Invoice question", body("first body"));
        insertInteraction(second, "Delivery question", body("second body"));
        insertInteraction(third, "Refund question", body("third body"));
        // Both replies belong to the first interaction, which gives the reply counts of 2 and 0
        // checked below.
        insertReply(uniqueId("rep"), first, "reply one");
        insertReply(uniqueId("rep"), first, "reply two");
        long to = System.currentTimeMillis();

        // Without the search cluster the documents are read at once after the exit; the Kafka test
        // instead has to await indexing.
        migrate(from, to, "--app.services.search.migration.useSearchCluster=false", "--app.services.search.migration.dbBatchSize=2");

        JSONObject document = document(first);
        assertEquals("Invoice question", document.getString("title"));
        assertEquals(2, document.getInt("replyCount"));
        // The order of the reply texts is not fixed, only their set.
        assertThat(document.getJSONArray("replyTexts").toList()).containsExactlyInAnyOrder("reply one", "reply two");
        // summaryData carries the plain text of the body part, not the JSON array stored as
        // fullData.
        assertEquals("second body", document(second).getString("summaryData"));
        assertEquals(0, document(second).getInt("replyCount"));
        assertEquals("Refund question", document(third).getString("title"));
    }

    /** Without compatibility mode the emails come from the email store; the filters pick the rows. */
    @Test
    void migratesOnlyTheFilteredInteractionsFromTheEmailStore() throws Exception {
        long from = System.currentTimeMillis();
        String listed = uniqueId("mig-d");
        String unlisted = uniqueId("mig-e");
        insertInteraction(listed, "db title", "db body");
        insertInteraction(unlisted, "db title", "db body");
        long to = System.currentTimeMillis();
        String email = uniqueId("em");
        String reply = uniqueId("em");
        storeEmail(email, "Stored subject", "stored body", "stored.pdf");
        storeEmail(reply, "Stored reply", "stored reply text", "reply.pdf");
        // Each interaction's list file names both stored emails under "items": the first supplies
        // title and body, the second becomes the single reply.
        Path lists = Files.createDirectories(Paths.get(emailStore, "100", "interactions"));
        for (String id : List.of(listed, unlisted)) { // both in the store: only the filter keeps "unlisted" out
            Files.writeString(lists.resolve(id + ".json"), new JSONObject().put("items",
                    List.of(new JSONObject().put("id", email), new JSONObject().put("id", reply))).toString());
        }

        // The domain and interaction filters limit the run to the listed id, though both ids lie
        // in the window.
        migrate(from, to, "--app.services.search.migration.useSearchCluster=false", "--app.services.email.compatibilityMode=false",
                "--app.services.search.migration.domains=" + DOMAIN_ID, "--app.services.search.migration.interactions=" + listed);

        JSONObject document = document(listed);
        // The title comes from the stored email, not from the "db title" in the database row.
        assertEquals("Stored subject", document.getString("title"));
        assertEquals("stored body", document.getString("fullData"));
        assertEquals(3002, document.getLong("campaignId"));
        assertEquals(List.of("Stored reply"), document.getJSONArray("replyTitles").toList());
        assertEquals(List.of("stored reply text"), document.getJSONArray("replyTexts").toList());
        assertEquals(List.of("to@example.com"), document.getJSONArray("replyToEmails").toList());
        assertEquals(1, document.getInt("replyCount"));
        // The unlisted interaction has a list file in the store, yet no document exists for it.
        assertNull(document(unlisted));
    }

    /** Domains that all have no tenant select nothing: the migration ends and indexes nothing. */
    @Test
    void domainsWithoutTenantMigrateNothing() throws Exception {
        long from = System.currentTimeMillis();
        String id = uniqueId("mig-g");
        insertInteraction(id, "t", body("b"));
        long to = System.currentTimeMillis();

        migrate(from, to, "--app.services.search.migration.useSearchCluster=false", "--app.services.search.migration.domains=999");

        // The row lies inside the window, so only the domain filter can have kept it out.
        assertNull(document(id));
    }

    /** The migration publishes the events; this program (consuming the topic) indexes them. */
    @Test
    void publishesNewInteractionAndReplyEventsToKafka() throws Exception {
        long from = System.currentTimeMillis();
        String id = uniqueId("mig-f");
        insertInteraction(id, "Kafka question", body("kafka body"));
        insertReply(uniqueId("rep"), id, "kafka reply");
        long to = System.currentTimeMillis();

        // With the search cluster the migration only publishes events; the running program
        // consumes the topic and indexes them later.
        migrate(from, to, "--app.services.search.migration.useSearchCluster=true");

        JSONObject document = await(() -> {
            JSONObject found = document(id);
            // Waits for replyCount 1, not just for the document, because the reply may be indexed
            // after the interaction itself.
            return found != null && found.optInt("replyCount") == 1 ? found : null;
        });
        assertEquals("Kafka question", document.getString("title"));
        assertTrue(document.getJSONArray("replyTexts").toList().contains("kafka reply"));
    }
}
