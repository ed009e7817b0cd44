/*
 * Maps each fixed URL path to a logical view name, with no model data and no use of the request,
 * so Spring's view resolver renders the page that matches the returned string.
 */
package com.ralnoro.ep.sascoder.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Handles requests for the application pages.
 */
@Controller
public class IndexController {

	/**
	 * Show the home page
	 * @return The logical name of the jsp page.
	 */
	@RequestMapping(value = {"/index", "/"}, method = RequestMethod.GET)
	public String showIndex() {
		// Both "/index" and "/" land here, so the root URL and "/index" render the same view.
		return "index";
	}

  @RequestMapping(value = {"/run"}, method = RequestMethod.GET)
	public String runReport() {
		return "run";
	}

	@RequestMapping(value = {"/report"}, method = RequestMethod.GET)
	public String showReport() {
		return "report";
	}

    @RequestMapping(value = {"/password"}, method = RequestMethod.GET)
    public String changePassword() {
        return "password";
    }

	@RequestMapping(value = {"/nosasfound"}, method = RequestMethod.GET)
	public String noSasFound() {
		return "nosasfound";
	}

	/**
	 * The returned "409" is a view name; this method sets no response status itself.
	 */
	@RequestMapping(value = {"/409"}, method = RequestMethod.GET)
	public String badConfig() {
		return "409";
	}

    /**
     * A POST to "/index" needs its own mapping because the GET mapping above accepts only GET;
     * without it Spring answers such a POST with 405.
     */
    @RequestMapping(value = {"/index"}, method = RequestMethod.POST)
    public String postIndex() {
        return "index";
    }

    @RequestMapping(value = {"/main"}, method = RequestMethod.GET)
    public String showMainPage() {
        return "main";
    }
    
    @RequestMapping(value = {"/not_supported"}, method = RequestMethod.GET)
    public String showNotSupported() {
        return "not_supported";
    }

    @RequestMapping(value = {"/no_access"}, method = RequestMethod.GET)
    public String showNoAccess() {
        return "no_access";
    }    
    
    @RequestMapping(value = {"/signout"}, method = RequestMethod.GET)
    public String showSignOut() {
        return "signout";
    }
    
    /**
     * Like most handlers here, the path and the view name are the same string, so renaming a page
     * means changing the string returned here as well.
     */
    @RequestMapping(value = {"/mobile"}, method = RequestMethod.GET)
    public String showMobile() {
        return "mobile";
    }

    @RequestMapping(value = {"/tablet"}, method = RequestMethod.GET)
    public String showTablet() {
        return "tablet";
    }
    
    @RequestMapping(value = {"/ctm"}, method = RequestMethod.GET)
    public String showCtm() {
        return "ctm";
    }

    @RequestMapping(value = {"/ctmHost"}, method = RequestMethod.GET)
    public String showCtmHost() {
        return "ctmHost";
    }
    
    @RequestMapping(value = {"/toobig"}, method = RequestMethod.GET)
    public String tooBig() {
        return "toobig";
    }
  
    @RequestMapping(value = {"/empty"}, method = RequestMethod.GET)
    public String empty() {
        return "empty";
    }
  
    @RequestMapping(value = {"/paas"}, method = RequestMethod.GET)
    public String getSession(HttpServletRequest nativeRequest, HttpServletResponse response) throws Exception {
        // "/paas" renders the same index view as "/" and "/index".
        return "index";
    }

}
