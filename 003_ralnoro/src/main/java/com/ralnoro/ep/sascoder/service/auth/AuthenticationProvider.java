package com.ralnoro.ep.sascoder.service.auth;

import com.ralnoro.ep.sascoder.rest.representations.LoginRequest;
import com.ralnoro.ep.sascoder.utilities.Result;
import com.ralnoro.util.SasPasswordEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface AuthenticationProvider
{
	Result logon(HttpServletRequest request, LoginRequest loginRequest, HttpServletResponse response) throws SasPasswordEncodingException;
	void logout(String sessionId, HttpServletRequest request) throws Exception;
}
