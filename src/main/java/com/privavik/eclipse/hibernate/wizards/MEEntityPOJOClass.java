/*
 * Decorates an entity for POJO generation so that it can be split into an abstract base named
 * Abstract plus its name and a concrete subclass extending it. The mode decides the declaration
 * name, adds the abstract modifier in abstract mode and chooses the superclass. Outside concrete
 * mode the configured base class is used when the mapping gives no superclass. A full constructor
 * is requested whenever there are properties for it, and Date and Calendar properties get a DATE
 * temporal annotation.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.Util;

import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.tool.hbm2x.Cfg2JavaTool;
import org.hibernate.tool.hbm2x.pojo.EntityPOJOClass;

public class MEEntityPOJOClass extends EntityPOJOClass {
	
	private String baseClass;
	/* 1: abstract base class, 2: class extending the abstract base class */
	private int mode;
	
	public MEEntityPOJOClass(PersistentClass clazz, Cfg2JavaTool cfg2JavaTool, String baseClass, int mode) {
		super(clazz, cfg2JavaTool);
		this.baseClass = baseClass;
		this.mode = mode;
	}
	
	/**
	 * In abstract mode a class Order is declared as AbstractOrder.
	 */
	public String getDeclarationName() {
		if (mode == MEPOJOExporter.ABSTRACT_CLASS_MODE)
			return "Abstract" + super.getDeclarationName(); //$NON-NLS-1$
		else
		    return super.getDeclarationName();
	}
	
	public String getClassModifiers() {
		String result = super.getClassModifiers();
		if (mode == MEPOJOExporter.ABSTRACT_CLASS_MODE &&  
			"class".equals(getDeclarationType())) { //$NON-NLS-1$
			// abstract is appended only once and only to classes, not interfaces.
			if (result.indexOf("abstract") == -1) //$NON-NLS-1$
			   result += " abstract"; //$NON-NLS-1$
		}
		return result;		
	}
	
	public String getExtends() {
		// In concrete mode Order extends AbstractOrder. Otherwise the mapped superclass is used,
		// else baseClass, else null when both are empty.
		if (mode != MEPOJOExporter.CONCRETE_CLASS_MODE) {
			String result = super.getExtends();
			if (Util.isNullOrEmpty(result)) {
			  if (!Util.isNullOrEmpty(baseClass))
			    result = baseClass;
			  else
			    result = null;
			}
			return result;
		} else {
			return "Abstract"  + getDeclarationName(); //$NON-NLS-1$
		}
	}
	
	public boolean needsFullConstructor() {
		/* a full ctor is needed whenever there are properties for it */
		if (getPropertyClosureForFullConstructor().isEmpty())
			return false;
		else
			return true;
	}

	public String generateBasicAnnotation(Property property) {
		if (property.getValue() instanceof SimpleValue) {
			SimpleValue sv = (SimpleValue) property.getValue();
			String typeName = sv.getTypeName();
			// Date and Calendar properties get @Temporal(TemporalType.DATE) in place of the
			// inherited annotation; other properties keep it.
			if ("java.util.Date".equals(typeName) || "java.util.Calendar".equals(typeName)) { //$NON-NLS-1$ //$NON-NLS-2$
				StringBuffer annotation = new StringBuffer();				
				buildTemporalAnnotation(annotation, "DATE"); //$NON-NLS-1$
				return annotation.toString();
			}
		}
		return super.generateBasicAnnotation(property);
		 
	}
	/* appends @Temporal(TemporalType.<temporalType>) to the buffer */
	private StringBuffer buildTemporalAnnotation(StringBuffer annotation, String temporalType) {
		
		String temporal = importType("javax.persistence.Temporal"); //$NON-NLS-1$
		String ttclass = importType("javax.persistence.TemporalType"); //$NON-NLS-1$
		
		annotation.append("@" + temporal + "(" + ttclass + "." + temporalType + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		
		return annotation;
	}
	
}
