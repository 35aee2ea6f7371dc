// Stand-in for the outside Kafka utility library's endpoint builder: Camel kafka component URIs.
package com.syratec.kafka;

/**
 * Builds camel-kafka endpoint URIs. Keys and values go as Strings (the component's default
 * (de)serializers).
 */
public final class KafkaUtils {

    private KafkaUtils() {
    }

    /**
     * A group starting with no committed offset reads its topics from the beginning.
     */
    public static String getConsumerEP(KafkaConfig config) {
        return "kafka:" + config.getTopics() + "?brokers=" + config.getBootstrapServers() + "&groupId=" + config.getGroupId()
                + "&consumersCount=" + config.getConsumerThreads() + "&autoOffsetReset=earliest";
    }

    public static String getProducerEP(KafkaConfig config) {
        return "kafka:" + config.getTopics() + "?brokers=" + config.getBootstrapServers();
    }
}
