package com.ralnoro.security;

/**
 * Base of the classes that give privileged access to services (resources, threads, reflection,
 * sockets) in a way that works with or without a SecurityManager.
 */
abstract class BaseSecuritySupport {
}
