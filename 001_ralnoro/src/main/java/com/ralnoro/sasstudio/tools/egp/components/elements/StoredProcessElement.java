/*
 * Element for a stored process that starts in node status EMPTY_NOT_SUPPORTED and keeps a
 * serialization flag, a parent string and one nested StoredProcess. StoredProcess takes a raw
 * string through setRawDNA and at once copies the text between each known open and close tag into
 * its own fields. The element creates its StoredProcess when built and returns it by reference, so
 * callers can fill it in place or replace it with setStoredProcess.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class StoredProcessElement extends BaseSubmitableElement {

    private boolean hasSerializationError=false;
    private String parent="";
    /**
     * Created along with the element because StoredProcess is an inner class and needs an
     * enclosing instance; getStoredProcess returns this same object.
     */
    private StoredProcess storedProcess=new StoredProcess();

    public StoredProcessElement() {
        super.setNodeStatus(NodeStatus.EMPTY_NOT_SUPPORTED); 
    }
    
    public String getParent() {
        return parent;
    }
    
    public void setParent(String parent) {
        this.parent = parent;
    }
    
    @Override
    public boolean isHasSerializationError() {
        return hasSerializationError;
    }
    
    @Override
    public void setHasSerializationError(boolean hasSerializationError) {
        this.hasSerializationError = hasSerializationError;
    }
    
    public StoredProcess getStoredProcess() {
        return storedProcess;
    }
    
    public void setStoredProcess(StoredProcess storedProcess) {
        this.storedProcess = storedProcess;
    }
    
    
    public class StoredProcess {
        
        /**
         * These fields are package-private, so code in this package can assign raw directly; doing
         * so skips decodeDna and leaves the decoded fields unchanged.
         */
        String raw="";
        String name="";
        /**
         * Starts empty, unlike DNA in OMDataElement, whose version starts at "1".
         */
        String version="";
        String assembly="";
        String factory="";
        String parentName="";
        String displayName="";
        String SBIP="";
        String path="";
        public String getRawDNA() {
            return raw;
        }
        /**
         * Stores the raw text first, then decodes it; with null, the text is stored and every
         * decoded field keeps its old value.
         */
        public void setRawDNA(String rawDNA) {
            this.raw = rawDNA;
            decodeDna();
        }
        
        /**
         * Each tag uses the first "<Tag>" and the first "</Tag>" in raw, skipping the open tag by
         * its length: 6 for Name, 9 for Version, 10 for Assembly, 9 for Factory, 12 for
         * ParentName, 13 for DisplayName, and 6 for SBIP and Path. Example: "<Path>/a/b</Path>"
         * gives beginIndex 0, endIndex 10 and path "/a/b". A missing tag leaves its field
         * unchanged. A close tag before its open tag makes substring throw and stops the remaining
         * tags.
         */
        private void decodeDna() {
            int beginIndex=-1;
            int endIndex=-1;
            if (raw != null) {
                
                beginIndex=raw.indexOf("<Name>");
                endIndex=raw.indexOf("</Name>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String name=raw.substring(beginIndex+6, endIndex);
                    setName(name);
                }
                
                beginIndex=raw.indexOf("<Version>");
                endIndex=raw.indexOf("</Version>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String version=raw.substring(beginIndex+9, endIndex);
                    setVersion(version);
                }
                
                beginIndex=raw.indexOf("<Assembly>");
                endIndex=raw.indexOf("</Assembly>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String ass=raw.substring(beginIndex+10, endIndex);
                    setAssembly(ass);
                }
                
                beginIndex=raw.indexOf("<Factory>");
                endIndex=raw.indexOf("</Factory>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String factory=raw.substring(beginIndex+9, endIndex);
                    setFactory(factory);
                }
                
                beginIndex=raw.indexOf("<ParentName>");
                endIndex=raw.indexOf("</ParentName>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String parentName=raw.substring(beginIndex+12, endIndex);
                    setParentName(parentName);
                }
                
                beginIndex=raw.indexOf("<DisplayName>");
                endIndex=raw.indexOf("</DisplayName>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String displayName=raw.substring(beginIndex+13, endIndex);
                    setDisplayName(displayName);
                }
                
                beginIndex=raw.indexOf("<SBIP>");
                endIndex=raw.indexOf("</SBIP>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String sbip=raw.substring(beginIndex+6, endIndex);
                    setSBIP(sbip);
                }
                
                beginIndex=raw.indexOf("<Path>");
                endIndex=raw.indexOf("</Path>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String path=raw.substring(beginIndex+6, endIndex);
                    setPath(path);
                }
                
            }
        }
        public String getName() {
            return name;
        }
        /**
         * The plain setters only store their value and do not update raw, so getRawDNA may no
         * longer match the fields.
         */
        public void setName(String name) {
            this.name = name;
        }
        public String getVersion() {
            return version;
        }
        public void setVersion(String version) {
            this.version = version;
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
        public String getParentName() {
            return parentName;
        }
        public void setParentName(String parentName) {
            this.parentName = parentName;
        }
        public String getDisplayName() {
            return displayName;
        }
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
        public String getSBIP() {
            return SBIP;
        }
        public void setSBIP(String sBIP) {
            SBIP = sBIP;
        }
        public String getPath() {
            return path;
        }
        public void setPath(String path) {
            this.path = path;
        }
        
        
    }
    

}
