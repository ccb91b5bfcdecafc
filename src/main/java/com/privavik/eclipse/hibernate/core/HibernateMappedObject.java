/*
 * Gathers the metadata needed to generate a Hibernate mapping file and Java classes for one
 * database table. The constructor reads the table's columns, primary keys, imported keys and
 * exported keys from TableNode result sets, turning each row into a Column through getColumn or
 * getForeignKeyColumn. getColumn caches Column objects by column name in _columnMap, so a key
 * column that was already read as a plain column comes back as the same instance in several lists.
 * _relatedTableMap counts how often each related table has been seen, so that property names for
 * repeated references stay distinct. The remaining methods derive class names and file paths from
 * the table name, package and source path.
 */
package com.privavik.eclipse.hibernate.core;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.hibernate.util.JavaUtils;
import com.privavik.eclipse.sqlexplorer.model.TableNode;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class serves as a container for metadata pertaining to a single Hibernate mapped object.
 */
public class HibernateMappedObject
{
//-------------------------------------------------------------------------------------------

   /**
	* Defines a database table column.
	*	
	*/
	public class Column
	{
		/**
		 * Database column name; for columns created by getColumn it is also the key under which
		 * the enclosing object caches this Column.
		 */
		private final String _name;
		private final String _mappingType;
		private final boolean _nullable;
		/**
		 * Not final: foreign key handling replaces it with the related table's class name after
		 * construction, and setPropertyName reads it to build the getter name.
		 */
		private String _javaType;
		private String _propertyName;
		private String _getter;
		private String _setter;

//-------------------------------------------------------------------------------------------

		public Column ( final String name, final String type, final Class javaType, final boolean nullable )
		{
			_name = name;
			_mappingType = type;
			_nullable = nullable;
			// setJavaType must run before setPropertyName, because the getter name is computed
			// from _javaType; in the other order the getter would be built from a null type.
			setJavaType( javaType.getName() );
			setPropertyName( JavaUtils.toJavaPropertyName( _name ) );
		}

//-------------------------------------------------------------------------------------------

		public String getName()
		{
			return _name;
		}

//-------------------------------------------------------------------------------------------

		public String getType()
		{
			return _mappingType;
		}

//-------------------------------------------------------------------------------------------

		public boolean isNullable()
		{
			return _nullable;
		}
		
//-------------------------------------------------------------------------------------------
	
		public String getGetterMethodName()
		{
			return _getter;
		}
			
//-------------------------------------------------------------------------------------------

		public String getSetterMethodName()
		{
			return _setter;
		}
			
//-------------------------------------------------------------------------------------------

		public String getPropertyName()
		{
			return _propertyName;
		}
			
//-------------------------------------------------------------------------------------------

		public void setPropertyName( String propertyName )
		{
			// Recomputes both accessor names from the new property name and the current Java type,
			// so when both change, call setJavaType first.
			_propertyName = propertyName;
			_getter = JavaUtils.getGetterMethodName( _propertyName, _javaType );
			_setter = JavaUtils.getSetterMethodName( _propertyName );
		}

//-------------------------------------------------------------------------------------------

		public String getJavaType()
		{
			return _javaType;
		}

//-------------------------------------------------------------------------------------------

		public void setJavaType( String javaType )
		{
			// Does not refresh _getter; a later setPropertyName call is needed for the getter name
			// to reflect the new type.
			_javaType = javaType;
		}
		
//-------------------------------------------------------------------------------------------

		public boolean isPrimitive()
		{
			// These type checks read _javaType, so after a foreign key replaces it with a class
			// name they answer for that class name rather than for the column's SQL-derived type.
			return JavaUtils.isPrimitiveType( _javaType );
		}
			
//-------------------------------------------------------------------------------------------

		public boolean isBoolean()
		{
			return JavaUtils.isBoolean( _javaType );
		}
			
//-------------------------------------------------------------------------------------------

		public boolean isFloat()
		{
			return JavaUtils.isFloat( _javaType );
		}
			
//-------------------------------------------------------------------------------------------

		public boolean isDouble()
		{
			return JavaUtils.isDouble( _javaType );
		}
	}

//-------------------------------------------------------------------------------------------

   private static final String _HBM_XML = ".hbm.xml";

   private final TableNode _table;

   /**
    * Root directory that getMappingFilePath and the source path methods put in front of generated
    * file names.
    */
   private final String _sourcePath;
	
	private final String _packageName;

   /**
    * Derived from _packageName in the constructor; getRelativeMappingFilePath adds it only when it
    * is non-null.
    */
   private final String _packagePath;

   private final String _className;

	private final String _superClassName;
	
	private final String _idGenerator;

	private final boolean _useJavaTypes;

	/**
	 * Each list holds Column objects in result-set order; primary and foreign key entries may be
	 * the same instances that appear in _columns.
	 */
	private List _primaryKeys = new ArrayList();
   private List _foreignKeys = new ArrayList();
   private List _exportedKeys = new ArrayList();
   private List _columns = new ArrayList();
   
   /**
    * Column name to Column, filled by getColumn so that a name repeated across the result sets
    * shares one instance.
    */
   private Map   _columnMap = new HashMap();

   /**
    * Related table name to the list of key columns that reference it; the list size drives the
    * numeric suffix on generated property names.
    */
   private Map   _relatedTableMap = new HashMap();

//-------------------------------------------------------------------------------------------
   
   public HibernateMappedObject( final TableNode node, String sourcePath, String packageName, String superClassName, String idGenerator, boolean useJavaTypes )
	{
      _table = node;
	   _sourcePath = sourcePath;
	   _packageName = packageName;
	   _idGenerator = idGenerator;
		_superClassName = superClassName;
		_useJavaTypes = useJavaTypes;
		_packagePath = JavaUtils.packageToPath( _packageName );
      _className = JavaUtils.toJavaClassName( node.toString() );
      
      ResultSet rs = null;         
      
      try
      {
         // Plain columns are read first so that the key passes below find each name already in
         // _columnMap and reuse that Column instead of reading type columns from the key rows.
         rs = _table.getColumns();            
         while ( rs.next() )
         {
         	_columns.add( getColumn( rs, false ) );
         }
         rs.close();
         
         rs = _table.getPK();            
         while ( rs.next() )
         {			
         	_primaryKeys.add( getColumn( rs, false ) );
         }
         rs.close();
         
         // Imported keys point to parent tables; the local column is looked up by FKCOLUMN_NAME
         // and then retyped to the parent table's class.
         rs = _table.getImportedKeys();			         	
         while ( rs.next() )
         {
            _foreignKeys.add( getForeignKeyColumn( rs, true ) );
         }
         rs.close();
         
         // Exported keys are child tables that reference this one; each becomes a new Column, and
         // this last result set is closed only by the finally block.
         rs = _table.getExportedKeys();
         while ( rs.next() )
         {
            _exportedKeys.add( getForeignKeyColumn( rs, false ) );
         }
      }
      catch (Exception e)
      {
         // Any failure stops reading at that point; the lists keep the rows added before it, and
         // the object is still created.
         HibernateCore.error( "Unable to retrieve column metadata for table " + _table.toString(), e );
      }
      finally
      {
         try
         {
            // rs is null if _table.getColumns() threw, and may already be closed; any exception
            // from close is swallowed.
            rs.close();
         }
         catch (Exception e)
         {
            // ignore me
         }
      }
   }

// private methods ------------------------------------------------------------------------
   
	private Column getColumn( ResultSet rs, boolean isForeign ) throws SQLException
	{
		// Imported-key rows name the local column FKCOLUMN_NAME, while column and primary key rows
		// use COLUMN_NAME.
		String name = ( isForeign ) ? rs.getString( "FKCOLUMN_NAME" ) : rs.getString( "COLUMN_NAME" );
		
		// A second request for the same name, e.g. a column that is also a primary key, returns
		// the cached instance and reads no type columns from this row.
		if ( _columnMap.containsKey( name ))
		{
			// don't return dups
			return (Column) _columnMap.get( name );
		}
				
		final int dataType = rs.getInt( "DATA_TYPE" );
		final int columnSize = rs.getInt( "COLUMN_SIZE" );
		final int decimalDigits = rs.getInt( "DECIMAL_DIGITS" );
		// Only columnNullable counts as nullable; columnNoNulls and columnNullableUnknown both
		// give false.
		final boolean nullable = rs.getInt( "NULLABLE" ) == DatabaseMetaData.columnNullable;
		final Class javaClass = HibernateUtils.getJavaType( dataType, columnSize, decimalDigits );
		// With _useJavaTypes the mapping type is the Java class name; otherwise it is the name of
		// the class returned by HibernateUtils.getHibernateType. Both use the same data type, size
		// and decimal digits.
		final String mappingType = ( _useJavaTypes ) ? 
										javaClass.getName() : 
										HibernateUtils.getHibernateType( dataType, columnSize, decimalDigits ).getName();		

		Column column = new Column( name, mappingType, javaClass, nullable );
		_columnMap.put( name, column );			
		return column;
	}

//-------------------------------------------------------------------------------------------

	private Column getForeignKeyColumn( ResultSet rs, boolean isParent ) throws SQLException
	{
		Column column = null;

      // For a parent reference the local column comes from getColumn, so it is usually the same
      // Column already in _columns, and the type and name changes below also show through
      // getColumns().
      if ( isParent )
		{
			column = getColumn( rs, true );
		}
		else
		{
			final String name = rs.getString( "FKCOLUMN_NAME" );
			// Child references are never cached: each gets a fresh Column with an empty mapping
			// type, nullable true and a Set java type that is replaced just below.
			column = new Column( name, "", Set.class, true );
		}
		
		// The related table is the parent for imported keys and the child for exported keys.
		final String tableName = ( isParent ) ? rs.getString( "PKTABLE_NAME" ) : rs.getString( "FKTABLE_NAME" );
					
		List tableList = (List) _relatedTableMap.get( tableName );
		if ( tableList == null )
		{
			tableList = new ArrayList( 5 );
			_relatedTableMap.put( tableName, tableList );
		}

		// Set before setPropertyName so that the getter name is built with the related class name
		// as its type.
		column.setJavaType( JavaUtils.toJavaClassName( tableName ) );

		String suffix = tableName;
		// The first reference to a table uses its bare name; later ones append the count so far,
		// e.g. the second and third references to ORDERS use ORDERS1 and ORDERS2 before conversion
		// to a property name.
		if( !tableList.isEmpty() )
		{
			suffix += tableList.size();
		}			
		String baseFieldName = JavaUtils.toJavaPropertyName( suffix );
		// Child references get a Set suffix on the property name.
		String propertyName = ( isParent ) ? baseFieldName : baseFieldName + "Set";
		column.setPropertyName( propertyName );
		
		// Counted after naming, so the next reference to the same table gets the next suffix;
		// imported and exported keys to one table share this count.
		tableList.add( column );
		
		return column;
	}

// public methods -------------------------------------------------------------------------

	/**
	 * Return the relative path of the mapping file for this class.
	 * @returns String Return the relative path of the mapping file for this class.
	 */
	public String getRelativeMappingFilePath()
	{
		String path = getClassName() + _HBM_XML;
		
		// Without a package path the file name stands alone, e.g. Order.hbm.xml; with com/acme it
		// becomes com/acme/Order.hbm.xml.
		if( _packagePath != null )
		{
			path = _packagePath + "/" + path;
		}
		
		return path;
	}

//-------------------------------------------------------------------------------------------

   /**
	 * Return the full absolute path of the mapping file for this class.
	 * @returns String Return the full absolute path of the mapping file for this class.
	 */
	public String getMappingFilePath()
	{
		// Joins the source path and file name directly, with no package directory in between.
		return _sourcePath + "/" + getClassName() + _HBM_XML;
	}
	
//-------------------------------------------------------------------------------------------

	/**
	 * Return the full absolute path of the source code for the abstract class.
	 * @returns String Return the full absolute path of the source code for the abstract class.
	 */
	public String getAbstractSourceClassPath()
	{
		return _sourcePath + "/" + getAbstractClassName() +".java";
	}

	/**
	 * Return the full absolute path of the source code for this class.
	 * @returns String Return the full absolute path of the source code for this class.
	 */
	public String getSourceClassPath()
	{
		return _sourcePath + "/" + getClassName() +".java";
	}
	
//-------------------------------------------------------------------------------------------
	
	/**
	 * Return the full absolute path of the source code for the primary key.
	 * @returns String Return the full absolute path of the source code for the primary key.
	 */
	public String getPrimaryKeyClassPath()
	{
		return _sourcePath + "/" + getPrimaryKeyClassName() + ".java";
	}

//-------------------------------------------------------------------------------------------
	
	public String getClassName()
	{
		return _className;
	}
	
//-------------------------------------------------------------------------------------------
	
	public String getAbstractClassName()
	{
		return "Abstract" + getClassName();
	}
	
//-------------------------------------------------------------------------------------------
	
	public String getPrimaryKeyClassName()
	{
		return getClassName() + "Key";
	}
	
//-------------------------------------------------------------------------------------------
	
	public String getSuperClassName()
	{
		return _superClassName;
	}
		
//-------------------------------------------------------------------------------------------
	
	public boolean isSubClass()
	{
		// A super class counts as set only when the name is neither null nor empty.
		return !Util.isNullOrEmpty( _superClassName );
	}
	
//-------------------------------------------------------------------------------------------
	
	public String getPackageName()
	{
		return _packageName;
	}
	
//-------------------------------------------------------------------------------------------
	
   public String getTableName()
   {
      return _table.toString();
   }

//-------------------------------------------------------------------------------------------
	
   public TableNode getTableNode()
   {
      return _table;
   }

//-------------------------------------------------------------------------------------------

	public String getIdGenerator()
	{
		return _idGenerator;
	}
	
//-------------------------------------------------------------------------------------------
	
   public List getPrimaryKeys()
	{
		return Collections.unmodifiableList( _primaryKeys );
	}

//-------------------------------------------------------------------------------------------
	
	public Object getPrimaryKey()
	{
		Object pk = null;
		
		// Returns the single key Column only when there is exactly one; with no key or a composite
		// key the result is null.
		if ( hasPrimaryKey() && !hasCompositeKey() )
		{
			pk = _primaryKeys.get( 0 );
		}
		
		return pk;
	}

//-------------------------------------------------------------------------------------------

	public boolean isPrimaryKey( final Column col )
	{
		// contains uses Object.equals, i.e. identity, since Column does not override it; this
		// works for columns from getColumns() because getColumn shares instances through
		// _columnMap.
		return _primaryKeys.contains( col );
	}
	
//-------------------------------------------------------------------------------------------
	
   public boolean hasPrimaryKey()
   {
      if ( getPrimaryKeys().size() > 0 )
      {
         return true;
      }
      
      return false;
   }

//-------------------------------------------------------------------------------------------

   public boolean hasCompositeKey()
   {
      if ( getPrimaryKeys().size() > 1 )
      {
         return true;
      }
      
      return false;
   }

//-------------------------------------------------------------------------------------------
	
	public List getForeignKeys()
	{
		return Collections.unmodifiableList( _foreignKeys );
	}

//-------------------------------------------------------------------------------------------	

	public boolean isForeignKey( final Column col )
	{
		return _foreignKeys.contains( col );
	}

public List getExportedKeys()
   {
      return Collections.unmodifiableList( _exportedKeys );
   }

//-------------------------------------------------------------------------------------------
	
   public boolean isExportedKey( final Column col )
   {
      // Exported-key Columns are never cached, so only instances obtained from getExportedKeys()
      // match here.
      return _exportedKeys.contains( col );
   }

//-------------------------------------------------------------------------------------------
	
	public List getColumns()
	{
		return Collections.unmodifiableList( _columns );
	}

//-------------------------------------------------------------------------------------------
	
	public String getTimestamp()
	{
		// Formats the current time on each call, so two calls can return different text.
		return new Date().toString();
	}
}
