/*
 * Represents a code node, marked SAME_CODE at construction, that keeps raw DNA XML text and a DNA
 * object holding its name, type and full path. setRawDNA stores the text and then decodes it into
 * whichever DNA object is current, so a later setDna call discards the decoded values.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class CodeTaskElement extends BaseSubmitableElement {
	private boolean includeWrapper = true;
	private boolean embedded = false;
	private String rawDNA = "";// store xml string of below DNA node
	private DNA dna = new DNA();

	public CodeTaskElement() {
		super.setNodeStatus(NodeStatus.SAME_CODE);
	}

	public boolean isIncludeWrapper() {
		return includeWrapper;
	}

	public void setIncludeWrapper(boolean includeWrapper) {
		this.includeWrapper = includeWrapper;
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public String getRawDNA() {
		return rawDNA;
	}

	public void setRawDNA(String rawDNA) {
		this.rawDNA = rawDNA;
		// Decoding runs on every call, and a tag missing from the new text leaves that DNA field
		// at its earlier value.
		decodeDNA();
	}

	public DNA getDna() {
		return dna;
	}

	public void setDna(DNA dna) {
		this.dna = dna;
	}

	/**
	 * Finds the first opening and closing tag by plain text search and skips the opening tag's
	 * length: 6 characters for <Name> and <Type>, 10 for <FullPath>. For example, with
	 * "<Name>abc</Name>" begin is 0, end is 9, and substring(6, 9) gives "abc".
	 */
	private void decodeDNA() {
		int beginIndex = -1;
		int endIndex = -1;

		if (rawDNA != null) {
			beginIndex = rawDNA.indexOf("<Name>");
			endIndex = rawDNA.indexOf("</Name>");
			if (beginIndex > -1 && endIndex > -1) {
				String name = rawDNA.substring(beginIndex + 6, endIndex);
				dna.setName(name);
			}

			beginIndex = rawDNA.indexOf("<Type>");
			endIndex = rawDNA.indexOf("</Type>");
			if (beginIndex > -1 && endIndex > -1) {
				String type = rawDNA.substring(beginIndex + 6, endIndex);
				dna.setType(type);
			}

			beginIndex = rawDNA.indexOf("<FullPath>");
			endIndex = rawDNA.indexOf("</FullPath>");
			if (beginIndex > -1 && endIndex > -1) {
				String fullPath = rawDNA.substring(beginIndex + 10, endIndex);
				dna.setFullPath(fullPath);
			}

		}
	}

	public class DNA {
		String type = "";
		String name = "";
		String fullPath = "";
		
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getFullPath() {
			return fullPath;
		}
		public void setFullPath(String fullPath) {
			this.fullPath = fullPath;
		}
	}
	
}/*
 * end of public class CodeTaskElement extends BaseSubmitableElement
 */
