/*
 * Customizes reverse engineering from database tables: column types come from a HibernateUtils
 * lookup, an optional fixed id generator applies to every table, and foreign-key collections of
 * many-to-many tables are marked inverse on only one side. isManyToManyTable records each table's
 * result in m2mMap, which isForeignKeyCollectionInverse later reads, so a table must pass through
 * the first before the second treats it as many-to-many.
 */
package com.privavik.eclipse.hibernate.tool;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.util.HashMap;
import java.util.List;

import org.hibernate.cfg.reveng.DefaultReverseEngineeringStrategy;
import org.hibernate.cfg.reveng.TableIdentifier;
import org.hibernate.mapping.Table;

/**
 * Modifies DefaultReverseEngineeringStrategy behavior to support our needs.
 * 
 */
public class MEReverseEngineeringStrategy extends
        DefaultReverseEngineeringStrategy {

    private boolean useJavaTypes;

    private String idGenerator;
    
    /**
     * Keyed by the table's catalog, schema and name; the value holds the many-to-many result and
     * whether the inverse side was already given out.
     */
    private HashMap m2mMap = new HashMap();

    public MEReverseEngineeringStrategy(boolean useJavaTypes,
            String idGenerator) {
        this.useJavaTypes = useJavaTypes;
        this.idGenerator = idGenerator;
    }

    public String columnToHibernateTypeName(TableIdentifier ti, String name,
            int sqlType, int length, int precision, int scale, boolean nullable,
            boolean generatedIdentifier) {
        // useJavaTypes picks Java class names or Hibernate type names; the parent is asked only
        // when the result is null or empty.
        String typeName = useJavaTypes ? (HibernateUtils.getJavaType(sqlType,
                length, scale).getName())
                : (HibernateUtils.getHibernateType(sqlType,
                    length, scale).getName());

        // go to parent implementation if type was not specified
        if (Util.isNullOrEmpty(typeName))
            typeName = super.columnToHibernateTypeName(ti, name, sqlType, length,
                    precision, scale, nullable, generatedIdentifier);
        return typeName;
    }

    public String getTableIdentifierStrategyName(TableIdentifier id) {
        // A non-empty idGenerator replaces the parent's choice for every table.
        if (Util.isNullOrEmpty(idGenerator))
            return super.getTableIdentifierStrategyName(id);
        else
            return idGenerator;
    }

    protected String toUpperCamelCase(String what) {
        // Turns $ into - before the parent's conversion, so both characters are treated alike.
        return super.toUpperCamelCase(what.replace('$', '-'));
    }
    

    public boolean isManyToManyTable(Table table) {
        TableIdentifier ti = new TableIdentifier(table.getCatalog(), table.getSchema(), table.getName());
        Boolean[] m2mFlags = (Boolean[]) m2mMap.get(ti);
        if( m2mFlags == null)
        {
            boolean parentValue = super.isManyToManyTable(table);
            m2mFlags = new Boolean[]{ Boolean.valueOf(parentValue), Boolean.FALSE};            
            m2mMap.put(ti, m2mFlags);
        }
        return m2mFlags[0].booleanValue();
    }

    public boolean isForeignKeyCollectionInverse(String name,
            TableIdentifier pk_table, List pk_columns, TableIdentifier fk_table,
            List fk_columns) {
        
        Boolean[] m2mFlags = (Boolean[]) m2mMap.get(pk_table);
        // For a pk_table recorded as many-to-many, the first call returns true and sets the flag,
        // later calls return false; two foreign keys of one link table thus give true, then false.
        // Tables not recorded or not many-to-many always get true.
        if(m2mFlags != null && m2mFlags[0]) {
            if(m2mFlags[1]){
                return false;
            }
            else {
                m2mFlags[1] = Boolean.TRUE;
                return true;
            }
        }
        return true;   
    }   
    
    
}
