package com.ralnoro.ep.sascoder.rest.representations.paas;

import com.ralnoro.ep.sascoder.rest.representations.Link;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One output of a submission; its "contents" link is where the output itself is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaasSubmissionOutput {
	private List<Link> links;

	public List<Link> getLinks() {
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}

	/**
	 * The href of the "contents" link, or null when the output has none.
	 */
	public String getContentsLinkHref() {
		if (links != null) {
			// The first "contents" link wins, and any later ones are ignored.
			for (Link link : links) {
				// The constant comes first in equals, so a link with a null rel is skipped rather
				// than throwing.
				if ("contents".equals(link.getRel()))
					return link.getHref();
			}
		}
		return null;
	}
}
