/*
 * Opens each actuator endpoint listed in management.endpoints.web.exposure.include to
 * unauthenticated requests and requires authentication for every other request. Spring calls
 * configure while it builds the filter chain, and the configured names are turned into paths under
 * /actuator/ at that point.
 */
package com.syratec.search;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;

/**
 * Security config for the exposed actuator endpoints
 *
 *
 */
@Configuration
@EnableWebSecurity
public class ActuatorSecurity extends WebSecurityConfigurerAdapter {

    private static final String ACTUATOR = "/actuator/";

    @Value("${management.endpoints.web.exposure.include:''}")
    private String[] endpoints;

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // For example, endpoints health and info become the Ant patterns /actuator/health and
        // /actuator/info.
        String[] actuatorEndpoints =
        Stream.of(endpoints).map(
                e -> ACTUATOR.concat(e)).collect(Collectors.toList()).toArray(new String[0]);

        // Rules are matched in the order declared, so the permitted actuator patterns must come
        // before anyRequest.
        http.authorizeRequests()
                .antMatchers(actuatorEndpoints)
                .permitAll()
                .anyRequest()
                .authenticated();
    }
}
