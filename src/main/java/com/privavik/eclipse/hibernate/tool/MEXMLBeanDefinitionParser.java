/*
 * Parses Spring XML bean elements like the default parser, except that a bean element whose
 * parsing throws any exception yields a null definition instead of an error.
 */
package com.privavik.eclipse.hibernate.tool;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.xml.DefaultXmlBeanDefinitionParser;
import org.w3c.dom.Element;

public class MEXMLBeanDefinitionParser extends DefaultXmlBeanDefinitionParser {
	
	protected BeanDefinition parseBeanDefinitionElement(Element ele, String namespaceUri) throws BeanDefinitionStoreException {
		BeanDefinition bd = null;
		try {
			bd = super.parseBeanDefinitionElement(ele, namespaceUri);
		}
		catch (Exception e) {
			bd = null;
		}
		return bd;
	}
}
