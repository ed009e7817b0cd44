package com.ralnoro.workspace;

/**
 * A mapping between a source index and a target index, with optional data.
 */
public class WsMapping {
	// The data!
	private int 		m_iSource;
	private int			m_iTarget;
	private Object		m_oData;
	private boolean		m_bVisible;
	private boolean		m_bTemporary;

	/**
	 * WsMapping constructor.
	 * @param iSource The mapping source by index.
	 * @param iTarget The mapping target by index.
	 */
	public WsMapping(int iSource, int iTarget){
		// The null is cast to Object, so this chains to the data constructor rather than the
		// boolean one.
		this(iSource, iTarget, null);
	}
	
	/**
	 * WsMapping constructor.
	 * @param iSource The mapping source by index.
	 * @param iTarget The mapping target by index.
	 * @param bTemporary Whether the mapping is temporary.
	 */
	public WsMapping(int iSource, int iTarget, boolean bTemporary){
		m_iSource = iSource;
		m_iTarget = iTarget;
		m_bTemporary = bTemporary;
		m_oData = null;
		m_bVisible = true;
	}

	/**
	 * WsMapping constructor.
	 * @param iSource The mapping source by index.
	 * @param iTarget The mapping target by index.
	 * @param oData The object bound to the mapping.
	 */
	public WsMapping(int iSource, int iTarget, Object oData){
		m_iSource = iSource;
		m_iTarget = iTarget;
		m_oData = oData;
		m_bTemporary = false;
		m_bVisible = true;		
	}
	
	public boolean equals(Object other){
		if (!(other instanceof WsMapping))
			return false;
		
		WsMapping mapping = (WsMapping)other;
		// Equality uses source and target only; data, visibility and the temporary flag are
		// ignored. hashCode is not overridden, so hash-based collections do not treat equal
		// mappings as the same key.
		return ((m_iSource == mapping.m_iSource) && (m_iTarget == mapping.m_iTarget));
	}
	
	public String toString(){
		return "WsMapping(" + m_iSource + "," + m_iTarget + ":" + m_oData + ")";
	}
	
	/**
	 * Get the index associated with the source.
	 * @return The index of the source.
	 */
	public int getSource(){
		return m_iSource;
	}
	
	/**
	 * Set the index associated with the source.
	 * @param iSource The index to associate with the source.
	 */
	public void setSource(int iSource){
		m_iSource = iSource;		
	}

	/**
	 * Get the index associated with the target.
	 * @return The index of the target.
	 */
	public int getTarget(){
		return m_iTarget;
	}
	
	/**
	 * Set the index associated with the target.
	 * @param iTarget The index to associate with the target.
	 */
	public void setTarget(int iTarget){
		m_iTarget = iTarget;		
	}

	/**
	 * true selects the source index, false the target index; setValue uses the same rule.
	 */
	public int getValue(boolean bSource){
		return bSource ? m_iSource : m_iTarget;
	}
	
	public void setValue(boolean bSource, int iValue){
		if (bSource)
			m_iSource = iValue;
		else
			m_iTarget = iValue;
	}
	
	/**
	 * Get the object bound to the mapping.
	 * @return The object bound to the mapping.
	 */
	public Object getDataObject(){
		return m_oData;
	}
	
	/**
	 * Set the object to bind to the mapping.
	 * @param oData The object to bind.
	 */
	public void setDataObject(Object oData){
		m_oData = oData;
	}
	

	/**
	 * Set whether or not the mapping is visible
	 * @param bVisible Whether the mapping is visible.
	 */
	public void setVisible(boolean bVisible){ 
		m_bVisible = bVisible; 
	}

	/**
	 * Determine whether the mapping is visible.
	 * @return True if the mapping is visible.
	 */
	public boolean isVisible(){ 
		return m_bVisible; 
	}


	/**
	 * Set whether the mapping is temporary or not
	 * @param bTemporary Whether temporary or not
	 */
	public void setTemporary(boolean bTemporary){
		m_bTemporary = bTemporary;
	}

	/**
	 * Determine whether the mapping is temporary or not
	 * @return True if temporary.
	 */
	public boolean isTemporary(){
		return m_bTemporary;
	}

}
