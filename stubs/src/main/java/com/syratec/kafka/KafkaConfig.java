// Stand-in for the outside Kafka utility library's endpoint settings.
package com.syratec.kafka;

public class KafkaConfig {
    /** Comma-separated host:port list. */
    private String bootstrapServers;
    /** Comma-separated topic names. */
    private String topics;
    private int consumerThreads = 1;
    private String groupId;

    public String getBootstrapServers() {
        return bootstrapServers;
    }

    public void setBootstrapServers(String bootstrapServers) {
        this.bootstrapServers = bootstrapServers;
    }

    public String getTopics() {
        return topics;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public int getConsumerThreads() {
        return consumerThreads;
    }

    public void setConsumerThreads(int consumerThreads) {
        this.consumerThreads = consumerThreads;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
