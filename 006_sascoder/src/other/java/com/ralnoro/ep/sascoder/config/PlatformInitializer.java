package com.ralnoro.ep.sascoder.config;

import com.ralnoro.ep.sascoder.utilities.StringUtil;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.Filter;
import jakarta.servlet.FilterRegistration;
import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.Servlet;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRegistration;
import jakarta.servlet.annotation.MultipartConfig;

import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.ContextLoader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.ServletContextResource;

/**
 * Create servletContext, listeners, servlets, and filters based on the platform.
 * <p>
 * The platform is a string that can be any name, but is typically one of {standalone, integrated,
 * wip}. We attempt to get that string through one of two mechanisms. First, we use it if it is
 * specified as a system property. Second, we look in the properties for the application, which
 * should be stored under config/config.properties. Search the properties for the key
 * "webdms.platform", otherwise default to "integrated".
 * <p>
 * Configure the ServletContext with a XML configuration called
 * "WEB-INF/spring-config/platform-PLATNAME.xml", where PLATNAME is the platform name as described
 * in the previous paragraph. You will probably want to define beans in this file to create the
 * listeners, servlets, and filter for starting up. Note that the Spring bean names need to match
 * what is stored in the Servlet Context.
 * <p>
 * Listeners are iterated over and arbitrarily added to the Servlet Context. Create a bean named
 * "platform-listeners" that contains a List of Listener class names for this. Note that each
 * Listener is created anew based on the list.
 * <p>
 * Filters are iterated over and arbitrarily added to the Servlet Context. Create a bean named
 * "platform-filters." The name of each filter is taken from the Map key. This Map can consist of
 * name:urlpattern, where urlpattern is an optional value for filters. The value contains the Filter
 * instance. Each map is added to the servlet context with a URL mapping of either its urlpattern,
 * or "/*" by default. Note that each filter is used as a singleton.
 * <p>
 * Servlets are iterated over and arbitrarily added to the Servlet Context. Create a bean named
 * "platform-servlets" that contains a Map of the servlet name to an instance of its
 * Servlet. Each servlet is used as a singleton.
 */
public class PlatformInitializer implements WebApplicationInitializer {

	private final String _listenerListName = "platform-listeners";
	private final String _filterName = "platform-filters";
	private final String _servletMapName = "platform-servlets";
	
    private static final Logger _logger = LogManager.getLogger(PlatformInitializer.class);

    public PlatformInitializer() {
        System.out.println("Creating PlatformInitializer");
    }

    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        // Later lookups take priority: config.properties overrides the system property, which
        // overrides "integrated".
        String platform = "integrated";
        
        // Determine the platform.

        try {
            platform = System.getProperty("webdms.platform", platform);
        } catch (SecurityException ex) {
            System.out.println(
                    "webdms.platform property not found in system properties. Defaulting to integrated: " + ex.toString());
        }

        try {
        	ServletContextResource resource = new ServletContextResource(servletContext, "config/config.properties");
            Properties props = PropertiesLoaderUtils.loadProperties(resource);
            // Keeps the previous value when the key is absent.
            platform = props.getProperty("webdms.platform", platform);
        } catch (IOException ex) {
            System.out.println(
                    "webdms.platform property not found in config.properties. Defaulting to integrated: " + ex.toString());
        }
        // Configure logging.
        configureLogging(servletContext);

        _logger.info("Using platform: " + platform);

        // Configure a few generic things, including the spring config file.
        if ("wip".equalsIgnoreCase(platform))
        {
        	configureWip(servletContext);
        }
        else
        {
        	configureGeneric(servletContext, platform);
        }

        // Need this temporary context to get at the beans.
        ContextLoader loader = new ContextLoader();

        // Uses the context parameters set just above, so configureWip or configureGeneric must run
        // first.
        WebApplicationContext appContext = loader.initWebApplicationContext(servletContext);

        // Add listeners.

        try {
            @SuppressWarnings("unchecked")
            List<String> listeners = appContext.getBean(_listenerListName, List.class);
            if (null != listeners)
            {
            	for (String typeName : listeners)
            	{
            		servletContext.addListener(typeName);
            	}
            }
        } catch (NoSuchBeanDefinitionException ex) {
            // Do nothing if this condition is true - it means that we have no listeners defined.
        }

        try {
            @SuppressWarnings("unchecked")
            Map<String, Filter> filters = appContext.getBean(_filterName, Map.class);
            if (null != filters) {
                for (Map.Entry<String, Filter> bean : filters.entrySet()) {
                    String urlPattern = "/*";
                    String[] parts = bean.getKey().split(":");
                    String name = parts[0];
                    if (parts.length > 1) {
                        urlPattern = parts[1];
                    }
                    FilterRegistration.Dynamic dynamic = servletContext.addFilter(name, bean.getValue());
                    // true places each mapping after filters already declared; it covers every
                    // dispatcher type.
                    dynamic.addMappingForUrlPatterns(EnumSet.allOf(DispatcherType.class), true, urlPattern);
                }
            }
        } catch (NoSuchBeanDefinitionException ex) {
            // Do nothing if this condition is true - it means that we have no filters defined.
        }

        try {
            @SuppressWarnings("unchecked")
            Map<String, Servlet> servlets = appContext.getBean(_servletMapName, Map.class);
            if (null != servlets) {
                for (Map.Entry<String, Servlet> bean : servlets.entrySet()) {
                    // The map key is both the servlet name and its URL mapping.
                    ServletRegistration.Dynamic dynamic = servletContext.addServlet(bean.getKey(), bean.getValue());
                    if (bean.getValue().getClass().isAnnotationPresent(MultipartConfig.class))
                    {
                    	// Dynamic registration does not read the annotation, so it is copied here
                    	// by hand.
                    	dynamic.setMultipartConfig(new MultipartConfigElement(bean.getValue().getClass().
                    																getAnnotation(MultipartConfig.class)));
                    
                    }
                    dynamic.addMapping(bean.getKey());
                }
            }
        } catch (NoSuchBeanDefinitionException ex) {
            // Do nothing if this condition is true - it means that we have no servlets defined.
        }

    }

    private void configureLogging(ServletContext servletContext) {
        // Get the log configuration directory from the system property. If it is not set,
        // the default logging configuration is left in place.
        String logConfigURL = System.getProperty("com.ralnoro.log.config.url", "");

        if (!StringUtil.isNullOrBlank(logConfigURL)) {
            // Treat the configured URL as a directory.
            if (!logConfigURL.endsWith("/")) {
                // Without a trailing slash, resolve would replace the last path segment instead of
                // appending the file name.
                logConfigURL += "/";
            }
            // Resolve the log4j configuration file within that directory.
            logConfigURL = logConfigURL.replace("\\", "/");
            URI baseURI = URI.create(logConfigURL);
            URI configURI = baseURI.resolve("SASStudio-log4j.xml");

            // Now that we have the URI, use it like a log4j 2.x log config file.
            LoggerContext context = (LoggerContext) LogManager.getContext(null, false,
                    servletContext, configURI, servletContext.getServletContextName());
            context.setConfigLocation(configURI);
            context.reconfigure();
        }
    }
    
    /**
     * Configure the platform based on a generic setup where the spring config location is stored in
     * /WEB-INF/spring-config/platform-NAME.xml.
     * 
     * @param servletContext the servlet context to configure
     * @param name the platform name
     */
    private void configureGeneric(ServletContext servletContext, String name) {
       
    	// Example: the platform "standalone" gives
    	// "/WEB-INF/spring-config/platform-standalone.xml".
    	String configPath = String.format("/WEB-INF/spring-config/platform-%s.xml", name);
    	servletContext.setInitParameter("contextConfigLocation", configPath);
    	
       
    }

    /**
     * Configure wip behavior. Specifically, source the bean ref context.
     * @param servletContext the servlet context to configure
     */
    private void configureWip(ServletContext servletContext) {
        // Configure the spring context to load from beanRefContext.xml.
        servletContext.setInitParameter("locatorFactorySelector", "classpath:beanRefContext.xml");
        // These keys are read by ContextLoader when it sets up a parent context for the wip
        // platform.
        servletContext.setInitParameter("parentContextKey", "config.context");
      
 
        
        configureGeneric(servletContext, "wip");
    }
}
