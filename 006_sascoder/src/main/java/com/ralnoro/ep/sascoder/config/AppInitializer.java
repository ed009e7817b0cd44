package com.ralnoro.ep.sascoder.config;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;

import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.support.ServletContextResource;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Registers Spring's DispatcherServlet on "/" and sets its multipart upload limits.
 */
public class AppInitializer implements WebApplicationInitializer  {

	private static final Logger _logger = LogManager.getLogger(AppInitializer.class.getName());

    @Override
    public void onStartup(ServletContext servletContext) throws ServletException {
        // Register and map dispatcher servlet
        DispatcherServlet dispatcherServlet = new DispatcherServlet();
        ServletRegistration.Dynamic registration =
                servletContext.addServlet("dispatcherServlet", dispatcherServlet);
        registration.setLoadOnStartup(1);
        registration.addMapping("/");
        registration.setAsyncSupported(true);
        String loc = "/WEB-INF/spring-config/coderServlet/servlet-context.xml";
        registration.setInitParameter("contextConfigLocation", loc);
        
        long maxFileSize = 10485760L;
        // Defaults to five times the file limit: 10485760 * 5 = 52428800 bytes.
        long maxRequestSize = 1 * maxFileSize * 5;
        
        /*
         * Instantiate a location for temporary storage of uploaded files; rely on
         * the default, standard location provided by the servlet container.
         */
        String location = System.getProperty("java.io.tmpdir");
        
        
        // Override the defaults with values from the properties file, if present
        String mb = ""; 
        String mrs = "";
        
        try {
            // Open the property file
            ServletContextResource resource = new ServletContextResource(servletContext, "config/config.properties");
            Properties props = PropertiesLoaderUtils.loadProperties(resource);
            mb = props.getProperty("webdms.maxUploadSize");
            mrs = props.getProperty("webdms.maxRequestSize");
            // An empty or missing property keeps the default; a value that is not a number throws
            // NumberFormatException, which is not caught here.
            maxFileSize = mb != null && !mb.isEmpty() ? Long.parseLong(mb) : maxFileSize;
            maxRequestSize = mrs != null && !mrs.isEmpty() ? Long.parseLong(mrs) : maxRequestSize;
        } 
        catch (IOException ex) {
            // Only IOException is handled, for example when config/config.properties is missing.
            _logger.warn("Error fetching maxUploadSize or maxRequestSize from properties. Using default values.", ex);
        }
        
        /*
         * Threshold in bytes at which we want the file to be stored on disk.
         * i.e. if we have a chart with size = 4MB. The file will be written 
         * to disk if the threshold is set to 1MB.
         */
        
        int threshold = 1024 * 1024 * 2; // 2MB
        // Parts larger than the threshold are written to the temp directory; smaller ones stay in
        // memory.
        MultipartConfigElement multipartConfigElement = 
                new MultipartConfigElement(location, maxFileSize, maxRequestSize, threshold);
        registration.setMultipartConfig(multipartConfigElement);
    }

}
