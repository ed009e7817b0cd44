package com.ralnoro.text;

/**
 * What a format instance was created with: its table entry, base name and width.
 */
class Info {

	/**
	 * All fields are final, so an Info never changes once the format has been created.
	 */
	protected final TableEntry entry;

	protected final String baseFormat;

	protected final int width;

	Info(TableEntry entry, String baseFormat, int width) {
		this.entry = entry;
		this.baseFormat = baseFormat;
		this.width = width;
	}

	public TableEntry getEntry() {
		return entry;
	}

	public String getBaseFormat() {
		return baseFormat;
	}

	public int getWidth() {
		return width;
	}
}
