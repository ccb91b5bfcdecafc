/*
 * Adapts component POJO generation so one mapped component can be emitted as an abstract ancestor
 * (mode 1) or as a concrete class extending that ancestor (mode 2), and gives Date and Calendar
 * properties a JPA temporal annotation. The mode set at construction steers the declared name, the
 * modifiers and the extends clause together: for a component named Address, mode 1 yields an
 * abstract AbstractAddress, and mode 2 yields Address extends AbstractAddress.
 */
package com.privavik.eclipse.hibernate.tool;

import com.privavik.eclipse.core.util.Util;

import java.util.Collection;

import org.hibernate.mapping.Component;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.mapping.Value;
import org.hibernate.tool.hbm2x.Cfg2JavaTool;
import org.hibernate.tool.hbm2x.pojo.ComponentPOJOClass;

/**
 * Modifies ComponentPOJOClass to return support for abstract classes
 * 
 */
public class MEComponentPOJOClass extends ComponentPOJOClass {

    /**
     * Superclass used outside mode 2 when the parent implementation supplies no extends clause;
     * null or empty means none.
     */
    private String baseClass;
    // 1: abstract ancestor class, 2: concrete class extending the abstract ancestor
    private int mode;

    public MEComponentPOJOClass(Component c, Cfg2JavaTool c2j, String baseClass, int mode) {
        super(c, c2j);
        this.baseClass = baseClass;
        this.mode = mode;
    }

    public String getDeclarationName() {
        if (mode == 1)
            return "Abstract" + super.getDeclarationName();
        else
            return super.getDeclarationName();
    }

    /**
     * Adds abstract only to class declarations, and only when the parent's modifiers do not
     * already contain that text, so it is never doubled.
     */
    public String getClassModifiers() {
        String mods = super.getClassModifiers();
        if (mode == 1 && "class".equals(getDeclarationType())) { //$NON-NLS-1$
            if (mods.indexOf("abstract") == -1) //$NON-NLS-1$
                mods += " abstract"; //$NON-NLS-1$
        }
        return mods;
    }

    /**
     * Mode 2 always extends the Abstract-prefixed name, and in that mode getDeclarationName is
     * unprefixed, so Address extends AbstractAddress. Other modes keep the parent's clause, fall
     * back to baseClass, and return null when both are null or empty.
     */
    public String getExtends() {
        if (mode != 2) {
            String extnds = super.getExtends();
            if (Util.isNullOrEmpty(extnds)) {
                if (!Util.isNullOrEmpty(baseClass))
                    extnds = baseClass;
                else
                    extnds = null;
            }
            return extnds;
        } else
            return "Abstract" + getDeclarationName(); //$NON-NLS-1$
    }

    public boolean needsFullConstructor() {
        final boolean full;
        Collection propertyClosureForFullConstructor = getPropertyClosureForFullConstructor();
        if (propertyClosureForFullConstructor.isEmpty()) {
            full = false;
        } else {
            full = true;
        }
        return full;
    }

    /**
     * Overriden to handle jpa annotation typing.
     */
    public String generateBasicAnnotation(Property property) {
        Value value = property.getValue();

        if (value instanceof SimpleValue) {
            SimpleValue val = (SimpleValue) value;
            String typeName = val.getTypeName();
            String temporalType = null;
            // Date and Calendar both map to TemporalType.DATE; other types and values that are not
            // SimpleValue go to the parent implementation.
            if ("java.util.Date".equals(typeName))
                temporalType = "DATE";
            else if ("java.util.Calendar".equals(typeName))
                temporalType = "DATE";
            if (temporalType != null) {
                StringBuffer buf = new StringBuffer();
                buildTemporalAnnotation(buf, temporalType);
                return buf.toString();
            }
        }

        return super.generateBasicAnnotation(property);
    }

    private StringBuffer buildTemporalAnnotation(StringBuffer result, String temporal) {
        // Whatever importType returns is written, as in @Temporal(TemporalType.DATE).
        String temporalName = importType("javax.persistence.Temporal"); //$NON-NLS-1$
        String temporalTypeName = importType("javax.persistence.TemporalType"); //$NON-NLS-1$
        result.append("@" + temporalName + "(" + temporalTypeName + "." + temporal + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        return result;
    }

}
