/*
 * Reports, as a Spring Boot health check, whether the configured Elasticsearch address accepts a
 * TCP connection. health() splits the host:port setting and tries one socket connect with a
 * ten-second timeout. On success it reports UP with the address as a detail, and otherwise DOWN.
 */
package com.syratec.search.health;

import java.net.InetSocketAddress;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.actuate.health.Status;
import org.springframework.stereotype.Component;

@Component
public class ElasticHealthIndicator implements HealthIndicator {
    
    private static final Logger LOG = LoggerFactory.getLogger(ElasticHealthIndicator.class);

    @Value("${app.services.search.elastic.url:''}")
    private String elasticConfigHost;

    private static final int ASSERTION_TIMEOUT = 10_000;

    private ElasticHealthIndicator() { }


    @Override
    public Health health() {

        Health.Builder status = Health.down();

        // The setting must be exactly host:port. A value without a colon fails at host[1], and
        // that failure, like a bad port number, is caught below and reported DOWN.
        String[] host = elasticConfigHost.split(":");

        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host[0], Integer.parseInt(host[1])), ASSERTION_TIMEOUT);
            status.up();
            status.withDetail(elasticConfigHost, Status.UP.toString());
        } catch (Exception e) {
            status.withDetail(elasticConfigHost, Status.DOWN.toString());
            LOG.debug("Exception", e);
        }

        return status.build();
    }
}
