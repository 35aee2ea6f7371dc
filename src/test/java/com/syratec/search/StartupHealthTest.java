package com.syratec.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.foundation.farm_manager.domain.Domain;
import com.syratec.search.health.ElasticHealthIndicator;
import com.syratec.search.model.ElasticConfig;
import com.syratec.search.services.DbConfigurationService;
import com.syratec.search.services.search.ElasticCombinedComponentsService;
import com.syratec.search.services.search.ElasticComponentConfigChangeListener;
import com.syratec.search.utils.UriUtils;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.Status;
import org.springframework.test.util.ReflectionTestUtils;

/** The program starts, loads domain 100 from the farm tables, keeps its Elasticsearch component and reports its health. */
class StartupHealthTest extends SearchTestSupport {
    @Autowired
    private DbConfigurationService dbConfigurationService;
    @Autowired
    private ElasticHealthIndicator elasticHealthIndicator;

    private HttpResponse<String> actuator(String path) throws Exception {
        return send(HttpRequest.newBuilder(URI.create("http://localhost:" + actuatorPort + "/actuator/" + path)));
    }

    @Test
    void loadsTheDomainAndReportsHealthUp() throws Exception {
        assertTrue(dbConfigurationService.getElasticEnabledDomains().stream().map(Domain::getId).anyMatch(id -> id == DOMAIN_ID));
        assertEquals("localhost:8443", dbConfigurationService.getDomainApiHost(String.valueOf(DOMAIN_ID)));

        JSONObject components = new JSONObject(actuator("health").body()).getJSONObject("components");
        for (String indicator : new String[] {"elastic", "kafka", "searchDatabase"}) {
            assertEquals("UP", components.getJSONObject(indicator).getString("status"), indicator);
        }
        assertEquals("UP", components.getJSONObject("kafka").getJSONObject("details").getString("localhost:9092"));
        assertEquals(200, actuator("prometheus").statusCode());
        assertEquals(403, actuator("env").statusCode());
    }

    @Test
    void elasticIndicatorIsDownOnAClosedPort() {
        Object host = ReflectionTestUtils.getField(elasticHealthIndicator, "elasticConfigHost");
        ReflectionTestUtils.setField(elasticHealthIndicator, "elasticConfigHost", "localhost:1");
        try {
            Health health = elasticHealthIndicator.health();
            assertEquals(Status.DOWN, health.getStatus());
            assertEquals("DOWN", health.getDetails().get("localhost:1"));
        } finally {
            ReflectionTestUtils.setField(elasticHealthIndicator, "elasticConfigHost", host);
        }
    }

    /** A listener whose config went away releases its component then, and not a second time on stop. */
    @Test
    void componentListenerReleasesItsComponentOnce() {
        DbConfigurationService configurations = mock(DbConfigurationService.class);
        ElasticCombinedComponentsService components = mock(ElasticCombinedComponentsService.class);
        ElasticConfig config = new ElasticConfig();
        when(configurations.getElasticConfigSettings(7)).thenReturn(config);
        ElasticComponentConfigChangeListener listener = new ElasticComponentConfigChangeListener(7);
        ReflectionTestUtils.setField(listener, "dbDomainConfigurationService", configurations);
        ReflectionTestUtils.setField(listener, "elasticCombinedComponentsService", components);

        listener.start();
        listener.onConfigChange(null);
        listener.stop();
        verify(components).removeComponent(UriUtils.getElasticEndpointUri(config.hashCode()));
    }
}
