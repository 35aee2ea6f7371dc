/*
 * Keeps a Kafka consumer connected to the current text-messaging cluster members. Spring calls
 * init, which runs start: it registers for membership changes of that role, then fetches the
 * current members and, if there are any, builds a consumer config and starts the service. Each
 * later change stops the service and restarts it with a fresh config unless the new set is empty.
 * The start, stop and change methods are synchronized and share the isStopped flag, so changes
 * that arrive after stop are ignored.
 */
package com.syratec.search.services;

import com.syratec.foundation.farm_manager.farm.ClusterMember;
import com.syratec.foundation.farm_manager.farm.ClusterRole;
import com.syratec.kafka.KafkaConfig;
import com.syratec.search.interfaces.IFarmClustersListener;
import com.syratec.search.utils.UriUtils;

import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class KafkaConfigChangeListener implements IFarmClustersListener {
    private final static Logger LOG = LoggerFactory.getLogger(KafkaConfigChangeListener.class);

    /**
     * When true, the bootstrap servers come from kafkaHost and the cluster member list is ignored.
     */
    @Value(value = "${app.services.search.vccdb.useFakeDbConfig:false}")
    boolean useFakeDb;

    @Autowired
    DbConfigurationService dbConfigurationService;

    @Autowired
    ApplicationContext applicationContext;
    /**
     * Fetched from the context in start rather than injected, so stop and change handling depend
     * on start having run.
     */
    KafkaService kafkaService;

    @Value("${app.services.search.kafka.consumer_threads:20}")
    int kafkaConsumerThreads;

    @Value("${app.services.search.kafka.consumer_topics:}")
    String kafkaConsumerTopic;

    @Value("${app.services.search.kafka.host:localhost:9092}")
    String kafkaHost;

    /**
     * Starts true so that change callbacks are dropped until start has finished.
     */
    volatile boolean isStopped = true;

    @PostConstruct
    public void init() {
        start();
    }

    public synchronized void start() {
        LOG.debug("Starting KafkaConfigChangeListener...");
        kafkaService = applicationContext.getBean(KafkaService.class);

        dbConfigurationService.registerFarmClustersListener(ClusterRole.TEXT_MESSAGING, this);
        Set<ClusterMember> clusterMembers = dbConfigurationService.getClusterMembers(ClusterRole.TEXT_MESSAGING);
        // With no members the service stays unstarted, and a later change that brings members will
        // start it.
        if (clusterMembers != null && !clusterMembers.isEmpty()) {
            kafkaService.setKafkaConsumerConfig(getKafkaConsumerConfig(clusterMembers));
            kafkaService.start();
        }

        isStopped = false;
        LOG.debug("Started KafkaConfigChangeListener");
    }

    public synchronized void stop() {
        LOG.debug("Stopping KafkaConfigChangeListener...");
        dbConfigurationService.unregisterFarmClustersListener(ClusterRole.TEXT_MESSAGING, this);
        kafkaService.stop();
        isStopped = true;
        LOG.debug("Stopped KafkaConfigChangeListener");
    }

    @Override
    public synchronized void onClusterMembersChanged(final Set<ClusterMember> clusterMembers) {
        LOG.debug("cluster members changed, count:[{}], isStopped:[{}]", clusterMembers.size(), isStopped);
        if (isStopped) {
            return;
        }
        // The service is stopped even when the new set is empty, so consuming stops until members
        // return.
        kafkaService.stop();
        if (!clusterMembers.isEmpty()) {
            kafkaService.setKafkaConsumerConfig(getKafkaConsumerConfig(clusterMembers));
            kafkaService.start();
        }
    }

    private KafkaConfig getKafkaConsumerConfig(final Set<ClusterMember> clusterMembers) {
        KafkaConfig kafkaConfig = new KafkaConfig();
        if (useFakeDb) {
            kafkaConfig.setBootstrapServers(kafkaHost);
        } else {
            kafkaConfig.setBootstrapServers(UriUtils.getServersList(clusterMembers));
        }
        kafkaConfig.setTopics(kafkaConsumerTopic);
        kafkaConfig.setConsumerThreads(kafkaConsumerThreads);
        // A fixed group id puts every instance of this listener into one consumer group.
        kafkaConfig.setGroupId("SEARCH_LISTENER");

        return kafkaConfig;
    }
}
