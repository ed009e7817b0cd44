/*
 * Maps GET /projects2 to the view named projects2, which Spring's view resolver turns into the
 * rendered page.
 */
package com.ralnoro.ep.sascoder.web;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class Projects2Controller {
	
	@RequestMapping(value="/projects2", method=RequestMethod.GET)
	public String showProjects(){
		return "projects2";
	}
	
}
