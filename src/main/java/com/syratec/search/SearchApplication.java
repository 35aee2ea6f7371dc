/*
 * Boots the Spring application: it loads application.properties and two XML bean definition files,
 * scans four packages, enables scheduling and binds CoreLibProperties. Spring Boot's servlet
 * security auto-configuration is excluded, so web security comes only from configuration classes
 * in the scanned packages, such as ActuatorSecurity. It also defines the database access bean,
 * started as soon as it is built, and the farm manager bean that depends on it.
 */
package com.syratec.search;

import com.syratec.foundation.db.F9DBAccess;
import com.syratec.foundation.farm_manager.F9CoreFarmManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.security.servlet.SecurityAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ImportResource;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(exclude = SecurityAutoConfiguration.class)
@PropertySource("classpath:application.properties")
@ImportResource({"classpath:queries.xml", "classpath:config.xml"})
@EnableConfigurationProperties(CoreLibProperties.class)
@EnableScheduling
@ComponentScan({"com.syratec.service.clients", "com.syratec.search", "com.syratec.foundation", "com.syratec.db"})
public class SearchApplication {

	public static void main(String[] args) {
		SpringApplication.run(SearchApplication.class, args);
	}

	@Bean
    public F9DBAccess f9DBAccessComponent(@Autowired CoreLibProperties appProperties) {
        // The object is started before it is returned, so every bean that receives it gets an
        // instance that has already started.
        F9DBAccess f9DBAccess = new F9DBAccess(appProperties.getF9DBAccessConfig());
        f9DBAccess.start();
        return f9DBAccess;
    }

    @Bean
    public F9CoreFarmManager f9FarmManager(@Autowired F9DBAccess f9DBAccess, @Autowired CoreLibProperties appProperties) {
        // Taking F9DBAccess as a parameter makes Spring create and start that bean before the farm
        // manager is built.
        return new F9CoreFarmManager(f9DBAccess, appProperties.getF9CoreFarmManagerConfig());
    }
}
