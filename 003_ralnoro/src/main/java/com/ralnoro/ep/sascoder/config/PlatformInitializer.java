package com.ralnoro.ep.sascoder.config;

import com.ralnoro.ep.sascoder.servlets.CsrfTokenResponseHeaderBindingFilter;
import com.ralnoro.studio.viya.ConfigurationProperties;
import com.ralnoro.studio.viya.consul.ConsulUtilities;

import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterRegistration;
import javax.servlet.MultipartConfigElement;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.annotation.MultipartConfig;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.security.web.csrf.CsrfFilter;
import org.springframework.security.web.csrf.HttpSessionCsrfTokenRepository;
import org.springframework.security.web.csrf.LazyCsrfTokenRepository;
import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.ServletContextResource;

public class PlatformInitializer implements WebApplicationInitializer {

    // Attribute name in application context used for storing list of user-defined listeners.
    private final String _listenerListName = "platform-listeners";

    // Attribute name in application context used for storing map of user-defined filters to be installed.
    private final String _filterName = "platform-filters";

    // Attribute name in application context used for storing map of user-defined servlets to be installed.
    private final String _servletMapName = "platform-servlets";

    // For logging output
    private static final Logger _logger = Logger.getLogger(PlatformInitializer.class);

    public PlatformInitializer() {
        _logger.info("Creating PlatformInitializer");
    }

    public void onStartup(ServletContext servletContext) throws ServletException {

        String platform = "integrated";

        // First we need to know the platform, get it from Java system properties
        try {

            // The system property is consulted first and only serves as the fallback for
            // config.properties below.
            platform = System.getProperty("webdms.platform", platform);

        } catch (SecurityException ex) {

            // Deliberately swallow exception
            _logger.info("webdms.platform property not found in sysem properties. Defaulting to integrated", ex);

        }

        // A value in config.properties, if present, takes precedence
        try {

            // Read after the system property so that a value in config.properties overrides it; if
            // the file is missing, the system property or "integrated" stands.
            ServletContextResource resource = new ServletContextResource(servletContext, "config/config.properties");

            Properties props = PropertiesLoaderUtils.loadProperties(resource);
            platform = props.getProperty("webdms.platform", platform);

        } catch (IOException ex) {

            // Deliberately swallow exception
            _logger.info("webdms.platform property not found in config.properties. Defaulting to integrated", ex);

        }

        _logger.info("Using platform: " + platform);

        // Only "wip", in any letter case, gets the parent-context settings; any other value,
        // including an unknown one, is used as-is to build the name of a Spring config file.
        if ("wip".equalsIgnoreCase(platform)) {

            configureWip(servletContext);

        } else {

            configureGeneric(servletContext, platform);

        }

        // Load context
        ContextLoader loader = new ContextLoader();
        // Must run after configureWip/configureGeneric, because the context reads the
        // contextConfigLocation init parameter set there.
        WebApplicationContext appContext = loader.initWebApplicationContext(servletContext);

        // Install any listeners found in spring config
        try {

            // An absent bean is not an error; the catch below treats it as "nothing to install".
            @SuppressWarnings("unchecked")
            List<String> listeners = appContext.getBean(_listenerListName, List.class);

            if (null != listeners) {

                for (String typeName : listeners) {
                    servletContext.addListener(typeName);
                }
            }
        } catch (NoSuchBeanDefinitionException ex) {
            // Don't have any listeners, nothing to do.
        }

        // Install any filters found in spring config
        try {

            //CSRF protection
            if (isCsrfEnabled())
            {
                HttpSessionCsrfTokenRepository httpSessionCsrfTokenRepository = new HttpSessionCsrfTokenRepository();
                LazyCsrfTokenRepository lazyCsrfTokenRepository = new LazyCsrfTokenRepository(httpSessionCsrfTokenRepository);

                CsrfFilter csrfFilter = new CsrfFilter(lazyCsrfTokenRepository);

                //Set up synchronizer token filter
                FilterRegistration.Dynamic dynamicCsrf = servletContext.addFilter("csrfSynchronizerTokenFilter",
                        csrfFilter);
                // The CSRF filters are registered before the custom filters with isMatchAfter
                // true, so the CSRF check runs first for every dispatcher type.
                dynamicCsrf.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), true,
                        new String[] { "/*" });

                CsrfTokenResponseHeaderBindingFilter csrfTokenResponseHeaderBindingFilter = new CsrfTokenResponseHeaderBindingFilter();

                //Set up header filter
                FilterRegistration.Dynamic dynamicHeader = servletContext.addFilter("csrfHeaderFilter",
                        csrfTokenResponseHeaderBindingFilter);
                // The header filter is registered after the synchronizer filter, so it runs after
                // the token has been checked or created.
                dynamicHeader.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), true,
                        new String[] { "/*" });
            }

            // Add any custom filters, they come after the CSRF filters
            @SuppressWarnings("unchecked")
            Map<String, Filter> filters = appContext.getBean(_filterName, Map.class);

            if (null != filters) {

                // Add each filter, but sort out location first!
                for (Map.Entry<String, Filter> bean : filters.entrySet()) {

                    // Default value for filter location applies these filters to all the servlets.
                    String urlPattern = "/*";

                    // Key is the filter name, optionally followed by ':' and a URL pattern
                    String[] parts = bean.getKey().split(":");
                    String name = parts[0];
                    if (parts.length > 1) {
                        urlPattern = parts[1];
                    }

                    // A filter name already registered makes addFilter return null, so the next
                    // line would throw.
                    FilterRegistration.Dynamic dynamic = servletContext.addFilter(name, bean.getValue());
                    dynamic.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), true,
                            new String[] { urlPattern });
                }
            }
        } catch (NoSuchBeanDefinitionException ex) {
            // Don't have any filters, nothing to do.
        }

        // Install any servlets
        try {

            @SuppressWarnings("unchecked")
            Map<String, Servlet> servlets = appContext.getBean(_servletMapName, Map.class);

            if (null != servlets) {

                for (Map.Entry<String, Servlet> bean : servlets.entrySet()) {

                    // The map key is used both as the servlet name and as its URL mapping, so keys
                    // must be valid URL patterns.
                    ServletRegistration.Dynamic dynamic = servletContext.addServlet(bean.getKey(), bean.getValue());

                    // Multipart settings come only from the annotation on the servlet class
                    // itself; without it, multipart requests are not parsed.
                    if (bean.getValue().getClass().isAnnotationPresent(MultipartConfig.class)) {
                        dynamic.setMultipartConfig(new MultipartConfigElement(bean.getValue().getClass().getAnnotation(MultipartConfig.class)));
                    }

                    dynamic.addMapping(bean.getKey());
                }
            }
        } catch (NoSuchBeanDefinitionException ex) {
            // Not critical, nothing to do
        }

        // This runs last, after every listener, filter and servlet has been registered.
        if (ConfigurationProperties.getInstance().isRegisterWithConsul())
        {
            System.out.println("Loading properties from consul.");
            ConsulUtilities.loadConfigurationFromConsul();
        }
    }

    private boolean isCsrfEnabled()
    {
        String csrfEnabled = System.getProperty("webdms.csrf.token.enabled", "true");
        System.out.println("CSRF enabled: " + csrfEnabled);
        // Any value other than "true", in any letter case, turns CSRF off; an unset property
        // leaves it on.
        return "true".equalsIgnoreCase(csrfEnabled);
    }

    private void configureGeneric(ServletContext servletContext, String name) {

        // Example: platform "integrated" gives /WEB-INF/spring-config/platform-integrated.xml.
        String configPath = String.format("/WEB-INF/spring-config/platform-%s.xml", name);

        // Set up app context to include the applicable configuration
        servletContext.setInitParameter("contextConfigLocation", configPath);
    }

    private void configureWip(ServletContext servletContext) {
        // These parameters let the context loader look up a shared parent context before the
        // platform config is loaded.
        servletContext.setInitParameter("locatorFactorySelector", "classpath:beanRefContext.xml");
        servletContext.setInitParameter("parentContextKey", "config.context");

        configureGeneric(servletContext, "wip");
    }
}
