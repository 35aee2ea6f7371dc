/*
 * Publishes serialized SearchEvent messages to a Kafka topic through a Camel ProducerTemplate.
 * getKafkaEndpoint rebuilds the endpoint URI on each send from the configured topic and a
 * bootstrap host list. That host list is either a fixed host from configuration or the
 * text-messaging cluster members, read from DbConfigurationService and then cached. init must have
 * started the template before sendMessageToQueue is used, and Spring calls it after injection.
 */
package com.syratec.search.services.migration.impl;

import com.syratec.foundation.farm_manager.farm.ClusterMember;
import com.syratec.foundation.farm_manager.farm.ClusterRole;
import com.syratec.kafka.KafkaConfig;
import com.syratec.kafka.KafkaUtils;
import com.syratec.kafka.SerializerUtil;
import com.syratec.search.api.SearchEvent;
import com.syratec.search.services.DbConfigurationService;
import com.syratec.search.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.camel.CamelContext;
import org.apache.camel.ProducerTemplate;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SearchKafkaDispatcher {

    private static final Logger LOG = LoggerFactory.getLogger(SearchKafkaDispatcher.class);

    @Autowired
    DbConfigurationService dbConfigurationService;

    @Autowired
    CamelContext camelContext;

    @Autowired
    ProducerTemplate producerTemplate;

    /**
     * Topic for outgoing events; it is empty when the property is absent.
     */
    @Value("${app.services.search.kafka.consumer_topics:}")
    String kafkaProducerTopic;

    @Value("${app.services.search.vccdb.useFakeDbConfig:false}")
    private boolean useFakeDb;

    @Value("${app.services.search.kafka.host:localhost:9092}")
    private String fakeKafkaHost;

    /**
     * Host list cached by getKafkaClusterHost; it stays unset until a non-blank value is found.
     */
    private String kafkaClusterHost;


    @PostConstruct
    void init() {
        producerTemplate.start();
    }

    public void sendMessageToQueue(final SearchEvent<?> searchEvent) {
        // A blank endpoint means no producer URI could be formed, so the event is logged and
        // dropped; the endpoint is built a second time for the actual send.
        if (!StringUtils.isBlank(getKafkaEndpoint())) {
            send(getKafkaEndpoint(), searchEvent);
        } else {
            LOG.error("SearchKafkaDispatcher::sendMessageToQueue message[{}] event[{}] was not sent due to unknown Kafka cluster",
                searchEvent.getEventType(), searchEvent);
        }
    }

    private void send(final String endpoint, final SearchEvent<?> searchEvent) {
        Map<String, Object> headers = new HashMap<>();
        // Camel's Kafka component takes kafka.KEY as the record key, so events for the same
        // interaction id share a key.
        headers.put("kafka.KEY", searchEvent.getInteractionId());
        headers.put("eventType", searchEvent.getEventType());
        // The body is the serialized event, and eventType travels as a separate header.
        producerTemplate.sendBodyAndHeaders(endpoint, SerializerUtil.serialize(searchEvent), headers);
    }

    private String getKafkaEndpoint() {
        KafkaConfig kafkaConfig = new KafkaConfig();
        kafkaConfig.setBootstrapServers(getKafkaClusterHost());
        // With the fake setting on, the configured host replaces the cluster value set just above.
        if (useFakeDb) {
            kafkaConfig.setBootstrapServers(fakeKafkaHost);
        } else {
            kafkaConfig.setBootstrapServers(getKafkaClusterHost());
        }
        kafkaConfig.setTopics(kafkaProducerTopic);
        return KafkaUtils.getProducerEP(kafkaConfig);
    }

    private String getKafkaClusterHost() {
        // A blank cached value is not reused, so the members are queried again on each call until
        // one yields hosts.
        if (!StringUtils.isBlank(kafkaClusterHost)) {
            return kafkaClusterHost;
        }
        Set<ClusterMember> members = dbConfigurationService.getClusterMembers(ClusterRole.TEXT_MESSAGING);
        // Each member becomes host:port, so a member named kafka1 on port 9092 gives
        // "kafka1:9092".
        kafkaClusterHost = Utils.getStringForSet(members, member -> member.getHost() + ":" + member.getPort());
        return kafkaClusterHost;
    }
}
