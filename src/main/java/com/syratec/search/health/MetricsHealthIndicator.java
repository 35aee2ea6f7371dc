/*
 * Exposes a fixed list of Micrometer meters as health details and always reports UP. health()
 * filters the Prometheus registry down to meters whose names appear in the static list. addStatus
 * then turns each meter's measurements into a map from statistic to value and places it under the
 * meter's name.
 */
package com.syratec.search.health;

import io.micrometer.core.instrument.Measurement;
import io.micrometer.core.instrument.Meter;
import io.micrometer.prometheus.PrometheusMeterRegistry;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.camel.CamelContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.stereotype.Component;

@Component
public class MetricsHealthIndicator implements HealthIndicator {

    /**
     * Names are matched exactly against each meter id's name, and tags are ignored.
     */
    private static List<String> micrometerNames = new LinkedList<>();

    static {
        micrometerNames.add("kafka.consumer.io-wait-time-avg");
        micrometerNames.add("kafka.consumer.io-time-avg");
        micrometerNames.add("kafka.consumer.heartbeat.rate");
        micrometerNames.add("kafka.consumer.connection.count");
        micrometerNames.add("process.cpu.usage");
        micrometerNames.add("http.server.requests");
    }

    @Autowired
    CamelContext camelContext;

    @Autowired
    PrometheusMeterRegistry prometheusMeterRegistry;

    @Override
    public Health health() {
        final Health.Builder statusBuilder = Health.up();

        // A listed name that has no registered meter is simply absent from the details.
        List<Meter> meters = prometheusMeterRegistry.getMeters().stream().filter(item -> micrometerNames.contains(item.getId().getName())).collect(Collectors.toList());
        addStatus(statusBuilder, meters);

        return statusBuilder.build();
    }

    private void addStatus(final Health.Builder builder, final List<Meter> list) {
        for (Meter meter : list) {
            Map<String, Object> map = new HashMap<>();
            for (Measurement measurement : meter.measure()) {
                    map.put(measurement.getStatistic().toString(), measurement.getValue());
            }
            // Meters that share a name, such as one per tag set, write the same detail key, so the
            // last one added wins. For example, a timer measuring COUNT, TOTAL_TIME and MAX gives
            // a map with those three keys.
            builder.withDetail(meter.getId().getName(), map);
        }
    }
}
