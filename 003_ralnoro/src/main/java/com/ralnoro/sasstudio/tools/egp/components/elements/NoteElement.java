/*
 * Models a flow note as a base element made of two parts, its text and the layout of its box. The
 * constructor sets the node status to NO_NODE at once, replacing the NOT_SET default of the base
 * element. Both parts are created together with the note and can be swapped out through the
 * setters.
 */
package com.ralnoro.sasstudio.tools.egp.components.elements;

/**
 * A note of a process flow: its text and how the note box is shown. Notes are not converted, so
 * the node status is NO_NODE.
 */
public class NoteElement extends BaseElement {

	private String type = "";
	/**
	 * Both parts are non-static inner classes, so each instance is bound to an enclosing
	 * NoteElement; code elsewhere must create one as note.new TextElement() or note.new Note().
	 */
	private TextElement textElement = new TextElement();
	private Note note = new Note();

	public NoteElement() {
		super.setNodeStatus(NodeStatus.NO_NODE);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public TextElement getTextElement() {
		return textElement;
	}

	public void setTextElement(TextElement textElement) {
		this.textElement = textElement;
	}

	public Note getNote() {
		return note;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	/**
	 * The text of the note.
	 */
	public class TextElement {
		/**
		 * The fields are package-private, so code in this package can set them directly and bypass
		 * the setters.
		 */
		String text = "";
		boolean readOnly = false;
		String defExt = "";

		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public boolean isReadOnly() {
			return readOnly;
		}
		public void setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;
		}
		public String getDefExt() {
			return defExt;
		}
		public void setDefExt(String defExt) {
			this.defExt = defExt;
		}
	}

	/**
	 * How the note box is shown.
	 */
	public class Note {
		String parent = "";
		/**
		 * Word wrap starts on; the other box flags start off, and the size starts at 0 by 0.
		 */
		boolean wordWrap = true;
		boolean collapsed = false;
		boolean pinned = false;
		int height = 0;
		int width = 0;

		public String getParent() {
			return parent;
		}
		public void setParent(String parent) {
			this.parent = parent;
		}
		public boolean isWordWrap() {
			return wordWrap;
		}
		public void setWordWrap(boolean wordWrap) {
			this.wordWrap = wordWrap;
		}
		public boolean isCollapsed() {
			return collapsed;
		}
		public void setCollapsed(boolean collapsed) {
			this.collapsed = collapsed;
		}
		public boolean isPinned() {
			return pinned;
		}
		public void setPinned(boolean pinned) {
			this.pinned = pinned;
		}
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		public int getWidth() {
			return width;
		}
		public void setWidth(int width) {
			this.width = width;
		}
	}
}
