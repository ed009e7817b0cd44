/*
 * Holds a data node's state: a serialization error flag, several state strings, a parent reference
 * and two nested value objects. DNA and DataModel each take one raw string. As soon as that string
 * is set, they copy the text between known open and close tags into their own fields using indexOf
 * and substring. The element creates one of each when built and returns them by reference, so
 * callers fill them in place or swap them with the setters. The state names shared by the element
 * and DataModel are separate fields, so writing one does not change the other.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

public class OMDataElement extends BaseShortCutElement{

    /**
     * Starts false and changes only through setHasSerializationError; nothing in this class sets
     * it when decoding runs into a problem.
     */
    private boolean hasSerializationError=false;
    /**
     * These strings start empty, not null, so callers can read them before any setter runs;
     * dataSourceState, tableState and memberType here are independent of the same-named fields
     * inside DataModel.
     */
    private String dataSourceState="";
    private String tableState="";
    private String memberType="";
    /**
     * Parent is kept as a plain string; nothing here resolves it to another element.
     */
    private String parent="";
    
    /**
     * The instance initializers for dna and dataModel run before this body even though they are
     * declared below it, so both objects already exist when the node status is set.
     */
    public OMDataElement() {
        super.setNodeStatus(NodeStatus.NO_NODE);
    }
    
    /**
     * DNA is an inner, non-static class, so each instance is bound to the element that created it;
     * building one elsewhere needs an element, as in element.new DNA().
     */
    private DNA dna = new DNA();
    /**
     * Starts with every field empty; it is either replaced whole by setDataModel or filled through
     * its own setters.
     */
    private DataModel dataModel = new DataModel(); 
    
    public boolean isHasSerializationError() {
        return hasSerializationError;
    }
    public void setHasSerializationError(boolean hasSerializationError) {
        this.hasSerializationError = hasSerializationError;
    }
    public String getDataSourceState() {
        return dataSourceState;
    }
    public void setDataSourceState(String dataSourceState) {
        this.dataSourceState = dataSourceState;
    }
    public String getTableState() {
        return tableState;
    }
    public void setTableState(String tableState) {
        this.tableState = tableState;
    }
    public String getMemberType() {
        return memberType;
    }
    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }
    public String getParent() {
        return parent;
    }
    public void setParent(String parent) {
        this.parent = parent;
    }
    /**
     * Returns the live DNA object, not a copy, so changes a caller makes to it are seen through
     * this element.
     */
    public DNA getDna() {
        return dna;
    }
    /**
     * Accepts any DNA, including null or one bound to another element; getDna then returns that
     * same reference.
     */
    public void setDna(DNA dna) {
        this.dna = dna;
    }
    
    public DataModel getDataModel() {
        return dataModel;
    }
    public void setDataModel(DataModel dataModel) {
        this.dataModel = dataModel;
    }


    /**
     * Keeps the raw text exactly as given, and copies each known tag found in it into a field of
     * its own.
     */
    public class DNA {
        
        private String raw="";
        private String name="";
        /**
         * Starts at "1" rather than empty, so getVersion returns "1" until a raw string with a
         * Version tag, or setVersion, changes it.
         */
        private String version="1";
        private String assembly="";
        private String factory="";
        private String parentName="";
        private String displayName="";
        private String SBIP="";
        private String path="";
        
        public String getRawDna() {
            return raw;
        }
        /**
         * Stores the text before decoding so that decodeRaw reads the new value; setting the same
         * text again simply decodes it again.
         */
        public void setRawDna(String rawDna) {
            this.raw = rawDna;
            decodeRaw();
        }
        
        /**
         * For each tag, takes the position of the first "<Tag>" and the first "</Tag>", then
         * copies the text between them, skipping the open tag by its character count. Example: raw
         * "<Name>abc</Name>" gives beginIndex 0 and endIndex 9, so substring(0+6, 9) is "abc". If
         * a tag is missing from raw or has no close tag, that field keeps its old value, so values
         * from an earlier raw string can survive. If a close tag comes before its open tag,
         * substring throws StringIndexOutOfBoundsException and the later tags are not decoded.
         */
        private void decodeRaw() {
            int beginIndex=-1;
            int endIndex=-1;
            
            // A null raw string skips all decoding and leaves every field unchanged.
            if (raw != null) {
                beginIndex=raw.indexOf("<Name>");
                endIndex=raw.indexOf("</Name>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String name=raw.substring(beginIndex+6, endIndex);
                    // The setters called here act on this DNA object, so the decoded values land
                    // in it whether or not the enclosing element holds it yet.
                    setName(name);
                }
                
                beginIndex=raw.indexOf("<Version>");
                endIndex=raw.indexOf("</Version>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    // 9 is the length of "<Version>".
                    String version=raw.substring(beginIndex+9, endIndex);
                    setVersion(version);
                }
                
                beginIndex=raw.indexOf("<Assembly>");
                endIndex=raw.indexOf("</Assembly>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    // 10 is the length of "<Assembly>".
                    String ass=raw.substring(beginIndex+10, endIndex);
                    setAssembly(ass);
                }
                
                beginIndex=raw.indexOf("<Factory>");
                endIndex=raw.indexOf("</Factory>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    // 9 is the length of "<Factory>".
                    String factory=raw.substring(beginIndex+9, endIndex);
                    setFactory(factory);
                }
                
                beginIndex=raw.indexOf("<ParentName>");
                endIndex=raw.indexOf("</ParentName>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    // 12 is the length of "<ParentName>".
                    String parentName=raw.substring(beginIndex+12, endIndex);
                    setParentName(parentName);
                }
                
                beginIndex=raw.indexOf("<DisplayName>");
                endIndex=raw.indexOf("</DisplayName>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    // 13 is the length of "<DisplayName>".
                    String displayName=raw.substring(beginIndex+13, endIndex);
                    setDisplayName(displayName);
                }
                
                beginIndex=raw.indexOf("<SBIP>");
                endIndex=raw.indexOf("</SBIP>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    // 6 is the length of "<SBIP>".
                    String sbip=raw.substring(beginIndex+6, endIndex);
                    setSBIP(sbip);
                }
                
                beginIndex=raw.indexOf("<Path>");
                endIndex=raw.indexOf("</Path>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    // 6 is the length of "<Path>"; as with every tag here, only the first Path
                    // pair in raw is used.
                    String path=raw.substring(beginIndex+6, endIndex);
                    setPath(path);
                }
            }
            
            
        }
        
        public String getName() {
            return name;
        }
        /**
         * Plain setters like this one only store the value and never touch raw, so after a direct
         * set getRawDna can disagree with the decoded fields.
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
    
    /**
     * Some fields are filled by decoding rawActiveDataSourceState. The rest (activeDataSource,
     * table, dataSourceState, memberType and tableState) change only through their own setters.
     */
    public class DataModel {
        
        private String server="";
        private String activeDataSource="";
        private String displayName="";
        private String table="";
        /**
         * Empty until set; setting it decodes tagged values into type, name, version, assembly,
         * factory, parentName, displayName, server and library.
         */
        private String rawActiveDataSourceState="";
        private String type="";
        private String name="";
        /**
         * Unlike DNA, version here starts empty rather than "1".
         */
        private String version="";
        private String assembly="";
        private String factory="";
        private String parentName="";
        private String library="";
        private String dataSourceState="";
        private String memberType="";
        private String tableState="";
                
        public String getServer() {
            return server;
        }
        public void setServer(String server) {
            this.server = server;
        }
        public String getActiveDataSource() {
            return activeDataSource;
        }
        public void setActiveDataSource(String activeDataSource) {
            this.activeDataSource = activeDataSource;
        }
        public String getDisplayName() {
            return displayName;
        }
        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
        public String getTable() {
            return table;
        }
        public void setTable(String table) {
            this.table = table;
        }
        public String getRawActiveDataSourceState() {
            return rawActiveDataSourceState;
        }
        /**
         * Stores first, then decodes, in the same order as DNA.setRawDna; a null value is stored
         * and decoding then does nothing.
         */
        public void setRawActiveDataSourceState(String rawActiveDataSourceState) {
            this.rawActiveDataSourceState = rawActiveDataSourceState;
            decodeRaw();
        }
        
        /**
         * Uses the same scan as DNA.decodeRaw, first open tag and first close tag, over a
         * different tag set. Example: "<Server>srv</Server><Library>lib</Library>" gives server
         * "srv" (beginIndex 0 plus 8, endIndex 11) and library "lib" (beginIndex 20 plus 9 is 29,
         * endIndex 32). Absent tags keep their old values. A close tag placed before its open tag
         * makes substring throw, and the remaining tags are not decoded.
         */
        private void decodeRaw() {
            int beginIndex=-1;
            int endIndex=-1;
            
            if (rawActiveDataSourceState != null) {
                beginIndex=rawActiveDataSourceState.indexOf("<Type>");
                endIndex=rawActiveDataSourceState.indexOf("</Type>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    // 6 is the length of "<Type>".
                    String type=rawActiveDataSourceState.substring(beginIndex+6, endIndex);
                    setType(type);
                }
                
                beginIndex=rawActiveDataSourceState.indexOf("<Name>");
                endIndex=rawActiveDataSourceState.indexOf("</Name>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    // The search for "<Name>" does not match inside "<DisplayName>" or
                    // "<ParentName>", because those have other characters between the bracket and
                    // "Name".
                    String name=rawActiveDataSourceState.substring(beginIndex+6, endIndex);
                    setName(name);
                }
                beginIndex=rawActiveDataSourceState.indexOf("<Version>");
                endIndex=rawActiveDataSourceState.indexOf("</Version>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String version=rawActiveDataSourceState.substring(beginIndex+9, endIndex);
                    setVersion(version);
                }
                
                beginIndex=rawActiveDataSourceState.indexOf("<Assembly>");
                endIndex=rawActiveDataSourceState.indexOf("</Assembly>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String ass=rawActiveDataSourceState.substring(beginIndex+10, endIndex);
                    setAssembly(ass);
                }
                
                beginIndex=rawActiveDataSourceState.indexOf("<Factory>");
                endIndex=rawActiveDataSourceState.indexOf("</Factory>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String factory=rawActiveDataSourceState.substring(beginIndex+9, endIndex);
                    setFactory(factory);
                }
                
                beginIndex=rawActiveDataSourceState.indexOf("<ParentName>");
                endIndex=rawActiveDataSourceState.indexOf("</ParentName>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String parentName=rawActiveDataSourceState.substring(beginIndex+12, endIndex);
                    setParentName(parentName);
                }
                
                beginIndex=rawActiveDataSourceState.indexOf("<DisplayName>");
                endIndex=rawActiveDataSourceState.indexOf("</DisplayName>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    String displayName=rawActiveDataSourceState.substring(beginIndex+13, endIndex);
                    setDisplayName(displayName);
                }
                
                
                beginIndex=rawActiveDataSourceState.indexOf("<Server>");
                endIndex=rawActiveDataSourceState.indexOf("</Server>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    // 8 is the length of "<Server>".
                    String server=rawActiveDataSourceState.substring(beginIndex+8, endIndex);
                    setServer(server);
                }
                
                beginIndex=rawActiveDataSourceState.indexOf("<Library>");
                endIndex=rawActiveDataSourceState.indexOf("</Library>");
                if ((beginIndex>-1) && (endIndex>-1)) {
                    // 9 is the length of "<Library>".
                    String library=rawActiveDataSourceState.substring(beginIndex+9, endIndex);
                    setLibrary(library);
                }
                
            }
            
            
        }
        
        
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
        public String getLibrary() {
            return library;
        }
        public void setLibrary(String library) {
            this.library = library;
        }
        
        /**
         * Never set by decodeRaw, and separate from the enclosing element's own dataSourceState.
         */
        public String getDataSourceState() {
            return dataSourceState;
        }
        
        public void setDataSourceState(String dataSourceState) {
            this.dataSourceState = dataSourceState;
        }
        
        public String getMemberType() {
            return memberType;
        }
        
        public void setMemberType(String memberType) {
            this.memberType = memberType;
        }
        
        public String getTableState() {
            return tableState;
        }
        
        public void setTableState(String tableState) {
            this.tableState = tableState;
        }
        
    }
    
}
