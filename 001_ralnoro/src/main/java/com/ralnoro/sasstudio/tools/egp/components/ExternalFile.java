/*
 * Holds the identifying strings of an external file entry plus a nested DNA record whose fields
 * are filled by parsing a raw tag fragment. Calling DNA.setRaw immediately runs the decoder, which
 * copies each recognised tag's text into the DNA object that the enclosing ExternalFile's dna
 * field currently refers to. Each ExternalFile starts with its own DNA instance, so raw text can
 * be set through getDna() without first calling setDna.
 */
package com.ralnoro.sasstudio.tools.egp.components;

public class ExternalFile {


	private String id, label, type, shortcutId, fileType;
	/**
	 * Created eagerly so getDna does not return null unless setDna is given null; the decoder
	 * writes its results through this field.
	 */
	private DNA dna = new DNA();
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getShortcutId() {
		return shortcutId;
	}
	public void setShortcutId(String shortcutId) {
		this.shortcutId = shortcutId;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public DNA getDna() {
		return dna;
	}
	public void setDna(DNA dna) {
		this.dna = dna;
	}
	
	/**
	 * Non-static, so every DNA instance is bound to an enclosing ExternalFile, which is how
	 * decodeRaw reaches the outer dna field.
	 */
	public class DNA {
		private String raw;
		private String type, name, assembly, factory, fullPath;

		public String getRaw() {
			return raw;
		}
		public void setRaw(String raw) {
			this.raw = raw;
			// Decoding follows every assignment; a tag missing from the new text keeps whatever
			// value it held before, and null text changes nothing.
			decodeRaw();
		}
		public String getType() {
			return type;
		}
		// Pulls the tag values out of the raw DNA XML fragment
		private void decodeRaw(){
			int beginIndex = -1;
			int endIndex = -1;
			
			if (raw != null){
				// Only the first occurrence of each tag pair is used. For "<Type>F</Type>",
				// beginIndex is 0, the value starts at 0+6=6 and endIndex is 7, giving "F". If a
				// closing tag appears before its opening tag, substring throws
				// StringIndexOutOfBoundsException.
				beginIndex = raw.indexOf("<Type>");
				endIndex = raw.indexOf("</Type>");
				if(beginIndex > -1 && endIndex > -1){
					String type = raw.substring(beginIndex + "<Type>".length(), endIndex);
					dna.setType(type);
				}
				
				beginIndex = raw.indexOf("<Name>");
				endIndex = raw.indexOf("</Name>");
				if(beginIndex > -1 && endIndex > -1){
					String name = raw.substring(beginIndex + "<Name>".length(), endIndex);
					dna.setName(name);
				}
				
				beginIndex = raw.indexOf("<FullPath>");
				endIndex = raw.indexOf("</FullPath>");
				if(beginIndex > -1 && endIndex > -1){
					String fullPath = raw.substring(beginIndex + "<FullPath>".length(), endIndex);
					dna.setFullPath(fullPath);
				}
				
				beginIndex = raw.indexOf("<Assembly>");
				endIndex = raw.indexOf("</Assembly>");
				if(beginIndex > -1 && endIndex > -1){
					String assembly = raw.substring(beginIndex + "<Assembly>".length(), endIndex);
					dna.setAssembly(assembly);
				}
				
				beginIndex = raw.indexOf("<Factory>");
				endIndex = raw.indexOf("</Factory>");
				if(beginIndex > -1 && endIndex > -1){
					String factory = raw.substring(beginIndex + "<Factory>".length(), endIndex);
					dna.setFactory(factory);
				}
				
			}
			
			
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
		public String getAssembly() {
			return assembly;
		}
		public void setAssembly(String assembly) {
			this.assembly = assembly;
		}
		public String getFactory() {
			return factory;
		}
		public void setFactory(String factory) {
			this.factory = factory;
		}
		public String getFullPath() {
			return fullPath;
		}
		public void setFullPath(String fullPath) {
			this.fullPath = fullPath;
		}
		
		
	}
	
	
	

}
