// Stand-in for com.ralnoro.svcs.authentication.helper.FoundationServicesUserSessionFactory of the maker's
// authentication services: the user session factory of the platform's foundation services.
package com.ralnoro.svcs.authentication.helper;

public class FoundationServicesUserSessionFactory extends UserSessionFactory {
}
