/*
 * Checks, as a Spring Boot health check, that the hosts of the text-messaging cluster accept TCP
 * connections. start() subscribes to membership changes and seeds the host set from the current
 * members. onClusterMembersChanged replaces that set, or, with the fake-database flag, swaps in
 * the single configured host. health() reads the set and answers UNKNOWN when it is null or empty.
 * Otherwise it tries a ten-second socket connect to each member and records UP or DOWN in a
 * host:port detail. start() must run before health() can see any hosts.
 */
package com.syratec.search.health;

import com.syratec.foundation.farm_manager.farm.ClusterMember;
import com.syratec.foundation.farm_manager.farm.ClusterRole;
import com.syratec.search.interfaces.IFarmClustersListener;
import com.syratec.search.services.DbConfigurationService;
import com.google.common.base.Joiner;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.actuate.health.Status;
import org.springframework.stereotype.Component;

@Component
public class KafkaHealthIndicator implements HealthIndicator, IFarmClustersListener {

    private static final Logger LOG = LoggerFactory.getLogger(KafkaHealthIndicator.class);

    @Value("${app.services.search.vccdb.useFakeDbConfig:false}")
    private boolean useFakeDb;

    @Value("${app.services.search.kafka.host:localhost:9092}")
    private String fakeKafkaConfigHost;

    private static final int ASSERTION_TIMEOUT = 10_000;

    /**
     * Null until start() or a membership change assigns it, and read by health() on each call.
     */
    private Set<ClusterMember> hosts;

    @Autowired
    private DbConfigurationService dbDomainConfigurationService;

    private KafkaHealthIndicator() { }

    public synchronized void start() {

        LOG.debug("Starting...");

        // register to the farm cluster membership changes
        dbDomainConfigurationService.registerFarmClustersListener(ClusterRole.TEXT_MESSAGING, this);
        // Seeds the set from the members known now, using the same path that later membership
        // changes take.
        onClusterMembersChanged(dbDomainConfigurationService.getClusterMembers(ClusterRole.TEXT_MESSAGING));

        if(useFakeDb) {
            // The default localhost:9092 splits into host localhost and port 9092. A value without
            // a colon throws here.
            String[] host = fakeKafkaConfigHost.split(":");
            ClusterMember cm = new ClusterMember();
            cm.setHost(host[0]);
            cm.setPort(Integer.parseInt(host[1]));
            hosts.add(cm);
        }

        LOG.debug("Started");
    }

    @Override
    public Health health() {

        if (hosts == null || hosts.isEmpty()) {
            return Health.unknown().build();
        }

        Health.Builder status = Health.down();

        for (ClusterMember host : hosts) {
            // Hosts are probed one after another, so each unreachable host can hold the call for
            // the ten-second connect timeout.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host.getHost(), host.getPort()), ASSERTION_TIMEOUT);
                status.up();
                status.withDetail(String.format("%s:%s", host.getHost(), host.getPort()), Status.UP.toString());
            } catch (Exception e) {
                status.withDetail(String.format("%s:%s", host.getHost(), host.getPort()), Status.DOWN.toString());
                LOG.error("Exception", e);
            }
        }

        status.up();

        return status.build();
    }

    @Override
    public void onClusterMembersChanged(Set<ClusterMember> clusterMembers) {
        try {
            // A null member set is logged as the text null instead of failing the join.
            String members = clusterMembers == null ? "null" : Joiner.on(", ").join(clusterMembers);
            LOG.debug("Changed cluster members:[{}]", members);
            if (useFakeDb) {
                hosts = new HashSet<>(1);
                String fakeKafkaHost = fakeKafkaConfigHost.split(":")[0];
                int fakeKafkaPort = Integer.parseInt(fakeKafkaConfigHost.split(":")[1]);
                ClusterMember member = new ClusterMember();
                member.setHost(fakeKafkaHost);
                member.setPort(fakeKafkaPort);
                hosts.add(member);
                LOG.debug("Using fake db:[{}]", member);
            } else {
                // Stores the given set itself, so a null set makes later health() calls answer
                // UNKNOWN.
                hosts = clusterMembers;
            }
        } catch (Exception ex) {
            LOG.error("Exception", ex);
        }
    }
}
