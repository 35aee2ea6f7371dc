package com.syratec.search;

import com.syratec.kafka.SerializerUtil;
import com.syratec.search.api.SearchEvent;
import com.syratec.text.common.MessageType;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Supplier;

import org.apache.camel.CamelContext;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.autoconfigure.actuate.metrics.AutoConfigureMetrics;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;

/**
 * Runs the program itself against the hosts of stubs/hosts (MariaDB, Elasticsearch behind its
 * https front, Kafka, the sign-in stand-in). Every test class extends this one, so all of them share
 * one application context. Data is made by the tests with unique ids.
 */
@AutoConfigureMetrics // the program's MetricsHealthIndicator needs the Prometheus registry
@SpringBootTest(classes = SearchApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class SearchTestSupport {
    protected static final long DOMAIN_ID = 100;
    protected static final long TENANT_ID = 1;
    protected static final String AGENT_TOKEN = "agent-token-100";
    protected static final String ELASTIC = "https://localhost:9200/";
    protected static final HttpClient HTTP = HttpClient.newHttpClient();

    @LocalServerPort
    protected int actuatorPort;
    @Value("${app.services.search.rest.httpsPort}")
    protected int restPort;
    @Value("${app.services.search.kafka.consumer_topics}")
    protected String topic;
    @Value("${app.services.search.elastic.index}")
    protected String index;
    @Value("${app.services.email.store.path}")
    protected String emailStore;
    @Autowired
    protected CamelContext camelContext;

    /** The routes start once the farm poll has loaded the domains. */
    @BeforeEach
    void awaitRoutes() {
        await(() -> camelContext.getRoute("Kafka_TO_Search") != null
                && camelContext.getRoute("Rest_Api_Delete_TO_rest_delete_interaction") != null ? true : null);
    }

    protected static String uniqueId(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString().substring(0, 8);
    }

    protected static Connection db(String name) throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://localhost:3306/" + name, "search", "search");
    }

    protected static void sql(String database, String sql, Object... params) throws SQLException {
        try (Connection connection = db(database); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            statement.executeUpdate();
        }
    }

    /** An email interaction of tenant 1 received now, by the seeded person, campaign 11, group 21, agent 31. */
    protected static void insertInteraction(String id, String title, String fullData) throws SQLException {
        long now = System.currentTimeMillis();
        sql("scc", "INSERT INTO socialitems (id, tenantId, mediatype, profileId, personId, startTime, datePublished,"
                + " workedByid, groupId, topicName, dispositionId, title, fullData) VALUES (?, 1, 2000, 11, 'person-1', ?, ?,"
                + " 31, 21, 'billing', 41, ?, ?)", id, now, now / 1000, title, fullData);
    }

    protected <T> void publish(MessageType type, String interactionId, String externalEmailId, T body) {
        SearchEvent<T> event = new SearchEvent<>();
        event.setTenantId(TENANT_ID);
        event.setEventType(type);
        event.setInteractionId(interactionId);
        event.setMediaType(2000);
        event.setExternalEmailId(externalEmailId);
        event.setBody(body);
        Properties properties = new Properties();
        properties.put("bootstrap.servers", "localhost:9092");
        try (KafkaProducer<String, String> producer = new KafkaProducer<>(properties, new StringSerializer(), new StringSerializer())) {
            producer.send(new ProducerRecord<>(topic, interactionId, SerializerUtil.serialize(event)));
        }
    }

    /** Stores an email (html content, one attachment) the way the EmailApiClient stand-in reads it. */
    protected void storeEmail(String emailId, String subject, String html, String attachment) throws Exception {
        Path folder = Paths.get(emailStore, String.valueOf(DOMAIN_ID), emailId);
        Files.createDirectories(folder.resolve("attachments"));
        Files.createDirectories(folder.resolve("contents"));
        Files.writeString(folder.resolve("email.json"), new JSONObject().put("subject", subject).put("campaignId", "3002")
                .put("contentTypes", List.of("text/html")).put("attachments", List.of(Map.of("id", "a1")))
                .put("to", List.of(Map.of("email", "to@example.com"))).put("cc", List.of(Map.of("email", "cc@example.com"))).toString());
        Files.writeString(folder.resolve("attachments/a1.json"), new JSONObject().put("fileName", attachment).toString());
        Files.writeString(folder.resolve("contents/text_html"), html);
    }

    protected static HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A request to the domain's index through the Elasticsearch front. */
    protected HttpRequest.Builder elastic(String path) {
        return HttpRequest.newBuilder(URI.create(ELASTIC + index + path))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("elastic:elastic-pass".getBytes()));
    }

    /** The indexed document's source, or null while it is not there. */
    protected JSONObject document(String id) {
        try {
            HttpResponse<String> response = send(elastic("/_doc/" + id));
            JSONObject json = new JSONObject(response.body());
            return json.optBoolean("found") ? json.getJSONObject("_source") : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected HttpResponse<String> restPost(String path, String token, String body) throws Exception {
        return send(HttpRequest.newBuilder(URI.create("https://localhost:" + restPort + "/search_api/v1" + path))
                .header("Authorization", "Bearer " + token).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)));
    }

    /** Polls for up to 60 s until the supplier gives a value. */
    protected static <T> T await(Supplier<T> supplier) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            T value = supplier.get();
            if (value != null) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
