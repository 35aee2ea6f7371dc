/*
 * Supplies the executor that Spring uses for @Async methods, a scheduled thread pool sized by the
 * configChangeThreadPoolSize property. That property has no default, so startup fails if it is
 * absent.
 */
package com.syratec.search;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurer;

@Configuration
public class ConfigChangeTaskExecutor implements AsyncConfigurer {

    @Value("${app.services.search.vccdb.configuration.configChangeThreadPoolSize}")
    private int corePoolSize;

    @Override
    public ScheduledExecutorService getAsyncExecutor() {
        return Executors.newScheduledThreadPool(corePoolSize);
    }

    public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
        // Returning null keeps Spring's default handling of exceptions thrown by void @Async
        // methods.
        return null;
    }
}
