package com.ralnoro.util.transforms;

public class ObjectArrayToStringArrayTransform implements TransformInputOutputInterface {
    public static final String RB_KEY = "ObjectArrayToStringArrayTransform.";

    public static final ObjectArrayToStringArrayTransform defaultInstance = new ObjectArrayToStringArrayTransform();

	public ObjectArrayToStringArrayTransform()
	{
		super();
	}

	/**
	 * Copies the elements of an Object array into a new String array.
	 * @param object 	An array of Objects.
	 * @return A String array result.
	 */
	public Object transform (Object object) {
		if (object instanceof Object[]) {
			Object a[] = (Object[]) object;
			String sa[] = new String[a.length];
			// arraycopy checks each element's type, so any element that is not a String or null
			// throws ArrayStoreException; it does not convert values to strings.
			System.arraycopy(a, 0, sa, 0, a.length); 
			return sa;
		} else
			throw new IllegalArgumentException(RB.getStringResource(RB_KEY, "notAnInstance.txt"));
	}

	public Class getInputClass() {
		return Object[].class;
	}

	public Class getOutputClass() {
		return String[].class;
	}
}
