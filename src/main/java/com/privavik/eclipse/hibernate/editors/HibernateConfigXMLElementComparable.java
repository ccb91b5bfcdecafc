/*
 * Ranks session-factory child elements by a fixed order, and compareTo returns the difference of
 * two ranks. createElement uses that difference to find the first child ranked after a new
 * element.
 */
package com.privavik.eclipse.hibernate.editors;

import com.privavik.eclipse.core.util.Util;

import java.util.HashMap;

public class HibernateConfigXMLElementComparable {
	static final int NOT_FOUND_VALUE = -1;

	private static String[] SESSION_FACTORY_ELEMENT_NAMES = new String[] {
			"property", "mapping", "jcs-class-cache", "jcs-collection-cache",
			"class-cache", "collection-cache", "listener" };

	/**
	 * Built once from the array, so each name's rank is its array position.
	 */
	private static HashMap SESSION_FACTORY_INDEX_MAP = new HashMap();
	static {
		for (int i = 0; i < SESSION_FACTORY_ELEMENT_NAMES.length; i++) {
			SESSION_FACTORY_INDEX_MAP.put(SESSION_FACTORY_ELEMENT_NAMES[i],
					new Integer(i));
		}
	}

	private int baseIndex;

	public HibernateConfigXMLElementComparable(String baseName) {
		baseIndex = indexOf(baseName);
	}

	/**
	 * For example, a base of property (rank 0) compared with mapping (rank 1) gives 1. A
	 * non-string gives −1, and an unknown name gives −1 minus the base rank.
	 */
	public int compareTo(Object compareObject) {
		int returnValue = -1;
		if (compareObject instanceof String) {
			returnValue = indexOf((String) compareObject) - baseIndex;
		}
		return returnValue;
	}

	/**
	 * Trims and lower-cases the name, so " Mapping " ranks 1. A null or empty name returns −1.
	 */
	protected int indexOf(String elementName) {
		int returnValue = NOT_FOUND_VALUE;
		if (Util.isNullOrEmpty(elementName))
			return returnValue;
		String key = elementName.trim().toLowerCase();

		Integer mappedValue = (Integer) SESSION_FACTORY_INDEX_MAP.get(key);

		if (mappedValue != null) {
			returnValue = mappedValue.intValue();
		}

		return returnValue;
	}

}
