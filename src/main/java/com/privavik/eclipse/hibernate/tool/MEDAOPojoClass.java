/*
 * Extends entity POJO generation with two helpers for DAO templates: a list of the properties
 * whose Java type is a primitive, a wrapper or String, and a conversion of camel-case names into
 * upper-case constant names.
 */
package com.privavik.eclipse.hibernate.tool;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.tool.hbm2x.Cfg2JavaTool;
import org.hibernate.tool.hbm2x.pojo.EntityPOJOClass;

public class MEDAOPojoClass extends EntityPOJOClass {

	/**
	 * Matches each run of upper-case letters; this one matcher is reused by every call through
	 * reset.
	 */
	Matcher matcher =  Pattern.compile("\\p{Lu}+").matcher(""); 

	private static final Set PRIMITIVES = new HashSet();
	static {
		PRIMITIVES.add("Character"); //$NON-NLS-1$
		PRIMITIVES.add("Byte"); //$NON-NLS-1$
		PRIMITIVES.add("Short"); //$NON-NLS-1$
		PRIMITIVES.add("Integer"); //$NON-NLS-1$
		PRIMITIVES.add("Long"); //$NON-NLS-1$
		PRIMITIVES.add("Boolean"); //$NON-NLS-1$
		PRIMITIVES.add("Float"); //$NON-NLS-1$
		PRIMITIVES.add("Double"); //$NON-NLS-1$
		PRIMITIVES.add("String"); //$NON-NLS-1$
		PRIMITIVES.add("char"); //$NON-NLS-1$
		PRIMITIVES.add("byte"); //$NON-NLS-1$
		PRIMITIVES.add("short"); //$NON-NLS-1$
		PRIMITIVES.add("int"); //$NON-NLS-1$
		PRIMITIVES.add("long"); //$NON-NLS-1$
		PRIMITIVES.add("boolean"); //$NON-NLS-1$
		PRIMITIVES.add("float"); //$NON-NLS-1$
		PRIMITIVES.add("double"); //$NON-NLS-1$
	}

	public MEDAOPojoClass(PersistentClass persistentClass, Cfg2JavaTool cfg2jav) {
		super(persistentClass, cfg2jav);
		this.clazz = persistentClass; 
	}
	
	private PersistentClass clazz;

	/**
	 * Keeps properties in iteration order, only those whose Java type name is in PRIMITIVES.
	 */
	public Iterator getFindByIterator() { 
		List retval = new ArrayList();
		
		Iterator iter = clazz.getPropertyIterator();
		while (iter.hasNext()) {
			Property property = (Property) iter.next();
			String type = getJavaTypeName(property, false);
			if (PRIMITIVES.contains(type)) {
				retval.add(property);
			}
		}
		
		return retval.iterator();
	}	
	
	
	public String getConstantString(String in) {
    	StringBuffer retval = new StringBuffer(in);
    	
    	matcher.reset(in);
    	int offset = 0;
    	// Each insertion shifts later match positions one place right, hence offset: aBcD gets
    	// underscores at 1 and then 3+1, giving a_Bc_D and then A_BC_D.
    	while (matcher.find()) {
    		retval.insert(matcher.start() + (offset++), "_"); //$NON-NLS-1$
    	}
    	
    	String string = retval.toString().toUpperCase();
    	// When uppercasing changes nothing, as for 123, an underscore is prefixed, giving _123;
    	// URL already becomes _URL above and is kept.
    	if (string.equals(in)) {
    		string = "_" + in; //$NON-NLS-1$
    	}
    	
	    return string;
    }

}
