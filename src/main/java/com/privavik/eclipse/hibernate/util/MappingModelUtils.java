/*
 * Tests whether a DOM node is a text node holding only whitespace; null and other node kinds give
 * false.
 */
package com.privavik.eclipse.hibernate.util;

import org.w3c.dom.Node;

public class MappingModelUtils
{

	private MappingModelUtils()
	{
	}

	public static boolean isWhitespaceTextNode(Node n)
	{
		if((n != null) && (n.getNodeType() == Node.TEXT_NODE)
			&& (n.getNodeValue().trim().length() == 0))
			return true;
		return false;
	}
}
