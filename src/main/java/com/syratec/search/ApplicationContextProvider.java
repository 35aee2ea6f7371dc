package com.syratec.search;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code that Spring does not create (processors, route builders) access to the context.
 * As a BeanFactoryPostProcessor it is created before any ordinary bean, so the context is held
 * before the first route is built from a @PostConstruct method.
 */
@Component
public class ApplicationContextProvider implements ApplicationContextAware, BeanFactoryPostProcessor {
    private static ApplicationContext applicationContext;

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
        // nothing to change; implemented only to be created early
    }
}
