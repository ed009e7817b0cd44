package com.ralnoro.studio.viya.consul;

import com.ralnoro.studio.viya.ConfigurationProperties;

/**
 * Shutdown hook that removes the service's registration from the Consul agent when the JVM
 * ends, so Consul stops routing to an instance that is gone.
 */
public class ConsulAgentDeregisterShutdownThread extends Thread {

	private final ConfigurationProperties _configurationProperties;

	/**
	 * Only the object is kept; the service id is read when the hook runs, so a value loaded from
	 * Consul later is used.
	 */
	public ConsulAgentDeregisterShutdownThread(ConfigurationProperties configurationProperties) {
		_configurationProperties = configurationProperties;
	}

	@Override
	public void run() {
		System.out.println("Deregistering from consul...");
		// A failure is only printed, since the JVM is already shutting down.
		boolean success = ConsulUtilities.deregisterFromConsul(_configurationProperties);
		System.out.println("Result of deregistration: " + success);
	}
}
