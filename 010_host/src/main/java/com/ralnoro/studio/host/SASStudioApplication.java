/*
 * Starts an embedded Tomcat that serves the SAS Studio war over either HTTP or HTTPS. It first
 * copies up to three properties files from the config directory into the system properties, then
 * reads settings through the ConfigurationProperties instance. When Consul registration is on, it
 * also loads settings from Consul and Vault certificates. It then builds one connector, deploys
 * the war and adds valves, starts Tomcat, and registers with Consul and /SASLogon. Finally it
 * blocks the main thread. However main leaves its body, the outer finally ends the JVM with status
 * -2.
 */
package com.ralnoro.studio.host;

import com.ralnoro.studio.viya.ConfigurationProperties;
import com.ralnoro.studio.viya.consul.ConsulAgentDeregisterShutdownThread;
import com.ralnoro.studio.viya.consul.ConsulUtilities;
import com.ralnoro.studio.viya.logon.LogonUtilities;
import com.ralnoro.studio.viya.vault.VaultUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Properties;
import java.util.UUID;

import org.apache.catalina.Context;
import org.apache.catalina.Valve;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.valves.AccessLogValve;
import org.apache.catalina.valves.RemoteIpValve;

public class SASStudioApplication {
	public static void main(String[] args) {
		try{
			
			printSystemProperty("java.home");
			printSystemProperty("java.vendor");
			printSystemProperty("java.version");
			printSystemProperty("os.name");
			printSystemProperty("os.version");
			printSystemProperty("user.name");
			printSystemProperty("java.io.tmpdir");
			printSystemProperty("sasstudio.home");
			printSystemProperty("sasstudio.appserver.logdir");
			printSystemProperty("sasstudio.appserver.confdir");
			printSystemProperty("sasstudio.appserver.productid");
			printSystemProperty("sasstudio.appserver.instanceid");
			printSystemProperty("certframe.home");
			printSystemProperty("certframe.confdir");
			printSystemProperty("sas.url.httpd");
			
			// Null when the property is unset; in that case no properties file is copied and only
			// the existing system properties apply.
			String configDirectory = System.getProperty("sasstudio.appserver.confdir", null);
			if(null != configDirectory){
				File initProps = new File(configDirectory, "init.properties");
				File deployProps = new File(configDirectory, "init_deployment.properties");
				File usermodProps = new File(configDirectory, "init_usermods.properties");
				
				// Order matters because each file overwrites keys already set. If init.properties
				// sets a port of 8080 and init_usermods.properties sets 9090, the system property
				// ends as 9090.
				copyPropertiesToSystemProperties(initProps);
				copyPropertiesToSystemProperties(deployProps);
				copyPropertiesToSystemProperties(usermodProps);
			}else{
				System.out.println("Unable to find configuration directory.");
			}
			
			ConfigurationProperties configurationProperties = ConfigurationProperties.getInstance();
			
			printSystemProperty("sasstudio.appserver.contextpath");
			printSystemProperty("sasstudio.appserver.port");
			printSystemProperty("sasstudio.appserver.virtualhostname");
			printSystemProperty("sasstudio.appserver.consul.register");
			printSystemProperty("sasstudio.appserver.consul.scheme");
			printSystemProperty("sasstudio.appserver.consul.host");
			printSystemProperty("sasstudio.appserver.consul.port");
			printSystemProperty("sasstudio.appserver.consul.retries");
			printSystemProperty("sasstudio.appserver.consul.sleepseconds");
			printSystemProperty("sasstudio.appserver.consul.healthcheck");
			
			if( null != configurationProperties.getStudioConfigDirectory()){
				File logDirXML = new File(configurationProperties.getStudioConfigDirectory());
				File logFileXML = new File(logDirXML, "SASStudio-log4j.xml");
				
				printSystemProperty("studio.log4j.configuration");
	
				printSystemProperty("sasstudio.appserver.logdir");
				
				// Sets log4j.configurationFile to SASStudio-log4j.xml in the studio config
				// directory, given as a file: URL string.
				System.getProperties().setProperty("log4j.configurationFile", logFileXML.toURI().toURL().toExternalForm());
	
				printSystemProperty("log4j.configurationFile");
			}
			boolean useHttps = false;
			// With Consul, the HTTPS decision comes from the Vault integration flag, read after
			// Consul settings are loaded. Without Consul it comes from the local useHttps setting.
			if(configurationProperties.isRegisterWithConsul()){				
			
				System.out.println("Configuring trust store.");
				VaultUtilities.configureTrustStore(configurationProperties);
				
				System.out.println("Loading properties from consul.");
				ConsulUtilities.loadConfigurationFromConsul();
	
				System.out.println("Checking consul for TLS switch.");
				useHttps = configurationProperties.getVaultIntegrationEnabled();
				if(useHttps){
					VaultUtilities.configureCertificates(configurationProperties);
				}
				
				System.out.println("Disabling CAS administration link.");
				System.setProperty("webdms.showCasAdministration", "false");	
			}else{
				System.out.println("Consul support is disabled.");
				useHttps = configurationProperties.getUseHttps();			
			}
			
			// only use access log if logDirectory is specified.
			AccessLogValve accessLogValve = null;
			// The valve writes Tomcat's "common" log pattern to files ending in .log in the log
			// directory.
			if (null != configurationProperties.getLogDirectory()) {
				accessLogValve = new AccessLogValve();
				accessLogValve.setDirectory(configurationProperties.getLogDirectory());
				accessLogValve.setPattern("common");
				accessLogValve.setSuffix(".log");
			}
	
	        
	        // Only the port of the chosen scheme is probed, and the process exits with -1 before
	        // any Tomcat object is made. A port of 0 or less never counts as in use.
	        if ((false == useHttps && isLocalPortInUse(configurationProperties.getHttpPort())) || (useHttps && isLocalPortInUse(configurationProperties.getHttpsPort()))) {
	            System.out.println("ERROR: SAS Studio host port already in use.");
	            System.exit(-1);
	        }
			
			// A random UUID subdirectory of the temp directory serves as Tomcat's base directory,
			// so each run gets a fresh working area.
			final File tempDir = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString());
			final String tempDirString = tempDir.getAbsolutePath(); 
			final File warDir = new File(configurationProperties.getSasStudioHome(), "war");
			
			// jvmRoute takes the cluster instance id.
			System.setProperty("jvmRoute", configurationProperties.getClusterInstanceId());
	
			Tomcat tomcat = null;
			try{
				tomcat= new Tomcat();
				tomcat.setBaseDir(tempDirString);
							
				if(useHttps){
					printSystemProperty("sasstudio.appserver.https.sasMode");
					printSystemProperty("sasstudio.appserver.https.sslEnabledProtocols");
					printSystemProperty("sasstudio.appserver.https.ciphers");
					printSystemProperty("sasstudio.appserver.https.port");
					printSystemProperty("sasstudio.appserver.https.keystorefile");
					printSystemProperty("sasstudio.appserver.https.keyalias");
					
					// Both calls throw when the sasMode property holds an unknown value. The inner
					// catch prints the error, and the finally blocks stop Tomcat and exit with -2.
					String sslEnabledProtocols = EncryptionConfigurationHelper.getProtocols();
					String ciphers = EncryptionConfigurationHelper.getCiphers();
					
					System.out.println("sslEnabledProtocols: " + sslEnabledProtocols);
					System.out.println("ciphers: " + ciphers);
								
					// Tomcat 9 takes the protocol only through the constructor.
					Connector httpsConnector = new Connector("org.apache.coyote.http11.Http11NioProtocol");
					
					httpsConnector.setPort(configurationProperties.getHttpsPort());
					httpsConnector.setScheme("https");
					httpsConnector.setAttribute("keyAlias", configurationProperties.getKeyAlias());
					httpsConnector.setAttribute("keystorePass", configurationProperties.getKeystorePass());
					httpsConnector.setAttribute("keyPass", configurationProperties.getKeyPass());
					httpsConnector.setAttribute("keystoreFile", configurationProperties.getKeystoreFile());
					httpsConnector.setAttribute("clientAuth", false);
					httpsConnector.setAttribute("sslEnabledProtocols", sslEnabledProtocols);
					httpsConnector.setAttribute("SSLEnabled", true);
					// Makes the server pick the cipher by the order of the ciphers list rather
					// than the client's order.
					httpsConnector.setAttribute("useServerCipherSuitesOrder", true);
					httpsConnector.setAttribute("ciphers", ciphers);
					tomcat.getService().addConnector(httpsConnector);
					// Making this the Tomcat connector means getConnector() later returns it, so
					// Consul registration reports the HTTPS port.
					tomcat.setConnector(httpsConnector);
				}else{
					// Only the port is set here; the getConnector() call that follows builds the
					// HTTP connector with it.
					tomcat.setPort(configurationProperties.getHttpPort());
					// Tomcat 9 creates the default HTTP connector only when it is first asked for.
					tomcat.getConnector();
				}
	
				// Deploys the exploded war under the configured context path, using the war
				// directory of the SAS Studio home.
				Context context = tomcat.addWebapp(configurationProperties.getContextPath(), warDir.getAbsolutePath());
				System.out.println("SASStudio context " + context.getServletContext().getServerInfo() + " created.");
				
				System.out.println("Adding remote IP valve.");
				// Added to the host pipeline, so it applies to every request the host handles,
				// before the access log valve.
				tomcat.getHost().getPipeline().addValve(createRemoteIpValve(configurationProperties));
				
				if(null != accessLogValve){
					System.out.println("Adding access log valve.");
					tomcat.getHost().getPipeline().addValve(accessLogValve);
				}
	
				System.out.println("Starting tomcat.");
				tomcat.start();
				
				
				if(configurationProperties.isRegisterWithConsul()){
					System.out.println("Registering with consul...");
					// Registers the local port of the active connector, HTTPS or HTTP, as set
					// above.
					boolean success = ConsulUtilities.registerWithConsulWithRetry(tomcat.getConnector().getLocalPort());
					if(success){
						System.out.println("Adding deregister shutdown hook...");
						// The deregister hook is added only after a successful registration.
						Runtime.getRuntime().addShutdownHook(new ConsulAgentDeregisterShutdownThread(configurationProperties));
					}
				}else{
					System.out.println("Skipping consul registration.");
				}
				
				if(configurationProperties.isSasLogonEnabled()){
					System.out.println("Registering with /SASLogon");
					// The result is only printed; a failed registration leaves the server running.
					boolean success = LogonUtilities.bootstrapRegistrationWithLogonWithRetry();
					System.out.println("Result of registration: " + success);
				}else{
					System.out.println("/SASLogon integration disabled.");
				}
				
				// keep the main thread alive while tomcat serves requests
		         synchronized (tomcat) {
		             // Nothing in this code calls notify on tomcat, so the main thread blocks here
		             // until an exception or interruption ends the wait.
		             tomcat.wait();
		         }
			}catch (Exception e){
				e.printStackTrace();
			} catch (Throwable t) {
				t.printStackTrace();
			} finally{
				try {
					// Runs whenever the inner try ends, and errors from stop are only printed.
					tomcat.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch (Exception ce) {
			ce.printStackTrace();
		}
		finally{
			// Reached on every exit from main's body, so even a normal return ends the JVM with
			// status -2.
			System.exit(-2);
		}
		
	}

	
	/**
	 * Create and configure a remote ip valve.
	 * 
	 * @param configurationProperties
	 *            Properties of the application.
	 * @return Configured remote ip valve.
	 */
	private static Valve createRemoteIpValve(ConfigurationProperties configurationProperties) {
		// Sets the request scheme from the X-Forwarded-Proto header sent by a trusted proxy.
		RemoteIpValve valve = new RemoteIpValve();
		valve.setProtocolHeader("X-Forwarded-Proto");

		// only allow overrides if there are some
		String internalProxies = configurationProperties.getInternalProxies();
		// A null or empty setting leaves the valve's default internal-proxy pattern in place.
		if (null != internalProxies && internalProxies.length() > 0) {
			valve.setInternalProxies(internalProxies);
		}

		return valve;
	}
	
	private static void printSystemProperty(String propertyName){
		// Prints "name: value", where an unset property prints as null.
		System.out.print(propertyName);
		System.out.print(": ");
		System.out.println(System.getProperty(propertyName));
	}

	private static void copyPropertiesToSystemProperties(File propertiesFile){
		// A missing file is only reported; startup goes on without it.
		if (propertiesFile.exists()) {
			System.out.println("NOTE: Loading properties from: " + propertiesFile.getAbsolutePath());
						
			Properties initProperties = new Properties();
			Properties systemProperties = System.getProperties();
			try {
				// If loading throws, the error is printed and no keys from this file are copied.
				initProperties.load(new FileInputStream(propertiesFile));
				Enumeration<?> enumKeys = initProperties.propertyNames();
				while (enumKeys.hasMoreElements()) {
					String key = (String) enumKeys.nextElement();
					// Overwrites any system property with the same key, whether it was set on the
					// command line or by an earlier file.
					systemProperties.setProperty(key, initProperties.getProperty(key));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("NOTE: Unable to load config file.");
			System.out.println("NOTE: " + propertiesFile.getAbsolutePath() + " not found.");
		}
	}
	  /**
	    * Checks to see if the port is in use.
	    *
	    * @param port the local port to check; values of 0 or less are never reported as in use
	    * @return <code>true</code> if the port can not be bound; otherwise <code>false</code>
	    */
       private static boolean isLocalPortInUse(int port) {
           boolean isLocalPortInUse = false;

           // Ports of 0 or less skip the probe and return false.
           if (port > 0) {
               try {
                   // The port counts as free if a ServerSocket can bind to it; the socket is
                   // closed at once so Tomcat can bind later.
                   new ServerSocket(port).close();

               } catch (IOException e) {
                   // Any IOException on binding, not just address-in-use, makes the port count as
                   // in use.
                   isLocalPortInUse = true;
               }
           }

           return isLocalPortInUse;
       }
}
