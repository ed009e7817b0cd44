package com.ralnoro.workspace.imsmc.model;

public interface PropertyChangeConstants
{
	// property change area flags
	public static final int	PCA_ALL					= 65535;	// Something in Model changed
	public static final int	PCA_TABLES				= 0x00000008;	// Table list changed
	/**
	 * Value-kind tags that DataChangeInfo stores in valueType to say which old-value field is
	 * filled.
	 */
	public static final int RDC_INT_VALUE = 0;
	public static final int RDC_STRING_VALUE = 1;
	public static final int RDC_OBJECT_VALUE = 2;
	public static final int	PCA_JOINS				= 0x00000010;	// Join list changed
	public static final int	PCA_STORED_PROCESS		= 0x00000020;	// Stored Process selection changed
	public static final int	PCA_BRIEFMAP			= 0x00000040;	// Brief Map change (name or group) happened
	public static final int PCA_REPOSITORYFOLDER	= 0x00000080;   // Repository Folder changed
	public static final int PCA_FOLDERS         	= 0x00000100;   // Folder contents changed
	public static final int PCA_INFORMATIONMAP		= 0x00000200;	// Information Map selection changed
	/**
	 * Bit 0x800 is not assigned among the area flags.
	 */
	public static final int PCA_DATASOURCE			= 0x00000400;	// Data source changed
	public static final int PCA_FILTERS				= 0x00001000;	// List of filters changed
	public static final int PCA_PROMPTS				= 0x00002000;	// Filter/Prompt information changed
  /**
   * PCA_DATA_ITEMS is the highest area bit and still fits inside PCA_ALL.
   */
  public static final int PCA_PRESENTATION_ITEM	= 0x00004000;	// presentation items changed
  public static final int PCA_DATA_ITEMS			= 0x00008000;	// data items (column order) changed

	// Repository Change Area flags
	public static final int RCA_TABLES		= PCA_TABLES;
	public static final int RCA_JOINS				= PCA_JOINS;
	// property change constraint flags
	public static final int	PCC_ALL				= 0x00000001;	// Specified area and all children
	public static final int	PCC_ANY				= 0x00000002;	// Specified area or any children
	public static final int	PCC_STRUCTURE		= 0x00000004;	// Structural change, not a data change
	public static final int	PCC_DATA			= 0x00000008;	// Data change

	// Repository Change Constraint flags
	public static final int	RCC_ALL				= PCC_ALL;
	public static final int	RCC_ANY				= PCC_ANY;
	public static final int	RCC_STRUCTURE		= PCC_STRUCTURE;

	// property change type flags
	public static final int	PCT_ALL				= 65535;	// Anything at all
	public static final int	PCT_ADD				= 0x00000001;	// Add to list, etc.
	public static final int	PCT_DELETE			= 0x00000002;	// Delete from list, etc.
	public static final int	PCT_MOVE			= 0x00000004;	// Reorder lists, etc.
	public static final int	PCT_SELECTED		= 0x00000008;	// Selection changed
	public static final int	PCT_OTHER			= 0x00000010;	// Some other change
	public static final int PCT_FOCUS			= 0x00000020;	// Focus changed
	public static final int PCT_OPEN			= 0x00000040;	// Open
	public static final int PCT_CLOSE			= 0x00000080;	// Close

	// Repository Property Change Type flags
	public static final int RCT_ALL				= PCT_ALL;
	public static final int RCT_ADD				= PCT_ADD;
	public static final int RCT_DELETE			= PCT_DELETE;
	public static final int RCT_OTHER			= PCT_OTHER;

	/**
	 * Same values as the RDC_ constants.
	 */
	public static final int PDC_INT_VALUE = 0;
	public static final int PDC_STRING_VALUE = 1;
	public static final int PDC_OBJECT_VALUE = 2;

}
