/*
 * Static helpers that turn a project's Hibernate version into the dialect list, the property-key
 * list and the Spring session-factory bean class to use, and that convert JDBC column types into
 * Hibernate types or Java classes. Every version check follows one rule: only the exact string
 * "2.1" means Hibernate 2, and any other value, null included, is handled as Hibernate 3. The
 * methods that call HibernateCore.getHibernateProject fall back to the Hibernate 3 choice when it
 * gives null. The Eclipse-facing methods check a file's content type, list the workspace's
 * Hibernate projects, resolve a project's config file path and collect session factory bean ids
 * from Spring beans configs.
 */
package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.core.HibernateProject;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.editors.HibernateConfigFormPage;
import com.privavik.eclipse.integration.Integrator;
import com.privavik.eclipse.sqlexplorer.utils.HibernateDialectUtils;

import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;
import org.springframework.ide.eclipse.beans.core.internal.model.Bean;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansConfig;
import org.springframework.ide.eclipse.beans.core.internal.model.BeansProject;

/**
 * Hibernate utility functions.
 */
public class HibernateUtils extends HibernateDialectUtils
{        
    /**
     * Short configuration keys for the connection settings; none of these six is part of the
     * PROPERTIES array below.
     */
    public static final String PROPERTY_CONN_DRIVER = "connection.driver_class";    
    public static final String PROPERTY_CONN_URL = "connection.url";
    public static final String PROPERTY_CONN_USERNAME = "connection.username";
    public static final String PROPERTY_CONN_PASSWORD = "connection.password";
    public static final String PROPERTY_CONN_DATASOURCE = "connection.datasource";
    public static final String PROPERTY_CONN_PROFILE = "myeclipse.connection.profile";
    
    /**
     * JNDI, dialect, schema and session factory name keys; of these five, only default_schema and
     * session_factory_name appear in PROPERTIES.
     */
    public static final String PROPERTY_JNDI_CLASS = "jndi.class";
    public static final String PROPERTY_JNDI_URL = "jndi.url";
    public static final String PROPERTY_DIALECT = "dialect";
    public static final String PROPERTY_DEFAULT_SCHEMA = "default_schema";
    public static final String PROPERTY_SESSION_FACTORY = "session_factory_name";
    
    /**
     * Every key from here down to PROPERTY_HBM2DDL_AUTO appears in PROPERTIES, in this same order.
     */
    public static final String PROPERTY_USE_OUTER_JOIN = "use_outer_join";
    public static final String PROPERTY_MAX_FETCH_DEPTH = "max_fetch_depth";

    public static final String PROPERTY_JDBC_FETCH_SIZE = "jdbc.fetch_size";    
    public static final String PROPERTY_JDBC_BATCH_SIZE = "jdbc.batch_size";
    public static final String PROPERTY_USE_SCROLLABLE = "jdbc.use_scrollable_resultset";
    public static final String PROPERTY_USE_STREAMS = "jdbc.use_streams_for_binary";
    public static final String PROPERTY_USE_REFLECTION = "cglib.use_reflection_optimizer";

    public static final String PROPERTY_POOL_SIZE = "connection.pool_size";
    public static final String PROPERTY_ISOLATION = "connection.isolation";
    
    public static final String PROPERTY_CONN_PROVIDER = "connection.provider_class";
    public static final String PROPERTY_CACHE_PROVIDER = "cache.provider_class";
    
    public static final String PROPERTY_TX_FACTORY = "transaction.factory_class";
    public static final String PROPERTY_TX_MGR_LOOKUP = "transaction.manager_lookup_class";
    
    public static final String PROPERTY_QUERY_SUBST = "query.substitutions";
    public static final String PROPERTY_SHOW_SQL = "show_sql";    
    public static final String PROPERTY_HBM2DDL_AUTO = "hbm2ddl.auto";    
    /**
     * Eighteen keys returned by the no-argument getHibernateProperties. The nine connection,
     * datasource, profile, JNDI and dialect keys declared above are left out. The array object
     * itself is handed to callers, so it is shared rather than copied.
     */
    public static final String[] PROPERTIES = new String[] {            
            PROPERTY_DEFAULT_SCHEMA,
            PROPERTY_SESSION_FACTORY,

            PROPERTY_USE_OUTER_JOIN, 
            PROPERTY_MAX_FETCH_DEPTH, 
            
            PROPERTY_JDBC_FETCH_SIZE, 
            PROPERTY_JDBC_BATCH_SIZE, 
            PROPERTY_USE_SCROLLABLE, 
            PROPERTY_USE_STREAMS, 
            PROPERTY_USE_REFLECTION,

            PROPERTY_POOL_SIZE, 
            PROPERTY_ISOLATION, 

            PROPERTY_CONN_PROVIDER, 
            PROPERTY_CACHE_PROVIDER,                         
 
           PROPERTY_TX_FACTORY,
           PROPERTY_TX_MGR_LOOKUP,

            PROPERTY_QUERY_SUBST, 

            PROPERTY_SHOW_SQL,
            PROPERTY_HBM2DDL_AUTO
    };
    
    /**
     * Fifteen identifier generator names in a fixed order, exposed as one shared array.
     */
    public static final String[] IDENTIFIER_GENERATOR_TYPES = new String[] {
        "assigned","foreign","hilo","hilo.long","hilo.hex","identity","increment","native",
        "sequence","seqhilo","seqhilo.long","uuid.hex","uuid.string","vm.long","vm.hex"
    };
    
    /**
     * Factory bean class that getLocalSessionFactoryClassName gives for Hibernate 3 and that
     * isLocalSessionFactoryBean accepts. It differs from HIBERNATE_BEAN only in the hibernate3
     * package segment.
     */
    public static final String HIBERNATE3_BEAN = 
        "org.springframework.orm.hibernate3.LocalSessionFactoryBean";

    /**
     * Counterpart that is chosen only when the version is exactly "2.1".
     */
    public static final String HIBERNATE_BEAN = 
        "org.springframework.orm.hibernate.LocalSessionFactoryBean";
    
    /**
     * Keys offered for a project whose version is "2.1", kept in alphabetical order;
     * getHibernateProperties(IProject) returns this array itself.
     */
    public static final String[] PROPERTIES_HIBERNATE_2 = new String[] {            
        "c3p0.acquire_increment",
        "c3p0.idle_test_period",
        "c3p0.max_size",
        "c3p0.max_statements",
        "c3p0.min_size",
        "c3p0.timeout",
        "c3p0.validate",
        "cache.provider_class",
        "cache.query_cache_factory",
        "cache.use_minimal_puts",
        "cache.use_query_cache",
        "cglib.use_reflection_optimizer",
        "connection.isolation",
        "connection.pool_size",
        "connection.provider_class",
        "dbcp.maxActive",
        "dbcp.maxIdle",
        "dbcp.maxWait",
        "dbcp.ps.maxActive",
        "dbcp.ps.maxIdle",
        "dbcp.ps.maxWait",
        "dbcp.ps.whenExhaustedAction",
        "dbcp.testOnBorrow",
        "dbcp.testOnReturn",
        "dbcp.validationQuery",
        "dbcp.whenExhaustedAction",
        "default_schema",
        "hbm2ddl.auto",
        "jdbc.batch_size",
        "jdbc.batch_versioned_data",
        "jdbc.fetch_size",
        "jdbc.use_get_generated_keys",
        "jdbc.use_scrollable_resultset",
        "jdbc.use_streams_for_binary",
        "max_fetch_depth",
        "proxool.existing_pool",
        "proxool.pool_alias",
        "proxool.properties",
        "proxool.xml",
        "query.imports",
        "query.substitutions",
        "session_factory_name",
        "show_sql",
        "sql_exception_converter",
        "statement_cache.size",
        "transaction.factory_class",
        "transaction.manager_lookup_class",
        "use_jdbc_batch",
        "use_outer_join",
        "wrap_result_sets",
        "xml.output_stylesheet"              
    };

    /**
     * List for version "3.0". Compared with the 2.1 list, it drops the dbcp.* keys and
     * c3p0.validate and adds keys such as cache.use_second_level_cache and
     * connection.release_mode. Some 2.1 keys move under jdbc.: wrap_result_sets becomes
     * jdbc.wrap_result_sets, and sql_exception_converter becomes jdbc.sql_exception_converter.
     */
    public static final String[] PROPERTIES_HIBERNATE_3 = new String[] {            
        "c3p0.acquire_increment",
        "c3p0.idle_test_period",
        "c3p0.max_size",
        "c3p0.max_statements",
        "c3p0.min_size",
        "c3p0.timeout",
        "cache.jndi",
        "cache.provider_class",
        "cache.query_cache_factory",
        "cache.use_minimal_puts",
        "cache.use_query_cache",
        "cache.use_second_level_cache",
        "cache.use_structured_entries",
        "cglib.use_reflection_optimizer",
        "connection.autocommit",
        "connection.isolation",
        "connection.pool_size",
        "connection.provider_class",
        "connection.release_mode",
        "default_batch_fetch_size",
        "default_catalog",
        "default_entity_mode",
        "default_schema",
        "generate_statistics",
        "hbm2ddl.auto",
        "jdbc.batch_size",
        "jdbc.batch_versioned_data",
        "jdbc.factory_class",
        "jdbc.fetch_size",
        "jdbc.sql_exception_converter",
        "jdbc.use_get_generated_keys",
        "jdbc.use_scrollable_resultset",
        "jdbc.use_streams_for_binary",
        "jdbc.wrap_result_sets",
        "max_fetch_depth",
        "order_updates",
        "proxool.existing_pool",
        "proxool.pool_alias",
        "proxool.properties",
        "proxool.xml",
        "query.factory_class",
        "query.substitutions",
        "session_factory_name",
        "show_sql",
        "transaction.auto_close_session",
        "transaction.factory_class",
        "transaction.flush_before_completion",
        "transaction.manager_lookup_class",
        "use_identifier_rollback",
        "use_sql_comments",
        "xml.output_stylesheet"
    };

    /**
     * List for version "3.1" and the default for any other or unknown version. It is the 3.0 list
     * plus current_session_context_class, format_sql and jacc_context_id.
     */
    public static final String[] PROPERTIES_HIBERNATE_3_1 = new String[] {            
        "c3p0.acquire_increment",
        "c3p0.idle_test_period",
        "c3p0.max_size",
        "c3p0.max_statements",
        "c3p0.min_size",
        "c3p0.timeout",
        "cache.jndi",
        "cache.provider_class",
        "cache.query_cache_factory",
        "cache.use_minimal_puts",
        "cache.use_query_cache",
        "cache.use_second_level_cache",
        "cache.use_structured_entries",
        "cglib.use_reflection_optimizer",
        "connection.autocommit",
        "connection.isolation",
        "connection.pool_size",
        "connection.provider_class",
        "connection.release_mode",
        "current_session_context_class",
        "default_batch_fetch_size",
        "default_catalog",
        "default_entity_mode",
        "default_schema",
        "format_sql",
        "generate_statistics",
        "hbm2ddl.auto",
        "jacc_context_id",
        "jdbc.batch_size",
        "jdbc.batch_versioned_data",
        "jdbc.factory_class",
        "jdbc.fetch_size",
        "jdbc.sql_exception_converter",
        "jdbc.use_get_generated_keys",
        "jdbc.use_scrollable_resultset",
        "jdbc.use_streams_for_binary",
        "jdbc.wrap_result_sets",
        "max_fetch_depth",
        "order_updates",
        "proxool.existing_pool",
        "proxool.pool_alias",
        "proxool.properties",
        "proxool.xml",
        "query.factory_class",
        "query.substitutions",
        "session_factory_name",
        "show_sql",
        "transaction.auto_close_session",
        "transaction.factory_class",
        "transaction.flush_before_completion",
        "transaction.manager_lookup_class",
        "use_identifier_rollback",
        "use_sql_comments",
        "xml.output_stylesheet"
    };

    
    /**
     * The private constructor means the class is used only through its static members and cannot
     * be subclassed.
     */
    private HibernateUtils() {}      
    
    /**
     * Returns a string array listing all dialects supported by the Hibernate 
     * version of the passed in Hibernate project.
     */
    public static String[] getHibernateDialects(IProject project) {
        // A project without Hibernate support gives null here and so gets the Hibernate 3 list;
        // only a known project whose version is "2.1" gets DIALECTS_2.
        HibernateProject hibernateProject = HibernateCore.getHibernateProject(project);
        if (hibernateProject != null && !isHibernate3Project(hibernateProject))
            return DIALECTS_2;
        
        return DIALECTS_3;
    }
    
    /**
     * Given a generic dialect label, determine the class name for the dialect 
     * instance.
     * @param dialect Generic dialect label.
     * @param hibernateVersion Desired Hibernate version (if <code>null</code>, 
     * the latest version will be assumed).
     * @return Class name of the dialect implementation.
     */
    public static String getHibernateDialectClassName(String dialect, String hibernateVersion) {
        // The version string collapses to a boolean before the inherited boolean overload does the
        // lookup: "2.1" selects Hibernate 2, and anything else, null included, selects Hibernate
        // 3.
        return getHibernateDialectClassName(dialect, isHibernate3(hibernateVersion));
    }

    /**
     * Given a dialect class or label, determine the class name of the 
     * dialect implementation
     * @param dialect Dialect name as either publicly visible label or class name.
     * @param hibernateVersion Desired Hibernate engine
     * @return Class name of the dialect implementation.
     */
    public static String getDialectClassName(String dialect, String hibernateVersion) {
        // The dialect goes through the inherited resolveDialect first, and its result, not the raw
        // argument, is passed to the version-aware lookup.
        return getHibernateDialectClassName(resolveDialect(dialect), hibernateVersion);
    }
    
    /**
     * Returns a display label for the give dialect class name. 
     * @param className Class name of Hibernate dialect.
     * @param hibernateVersion The Hibernate engine version.
     * @return Dialect display label. If no matching dialect is found, the passed-in
     * dialect class name is returned.
     */
    public static String getHibernateDialectLabel(String className, String hibernateVersion) {
        // Reverse lookup: the map entries are scanned one by one, and the key of the first entry
        // whose value equals className is returned as the label. Only "2.1" scans DIALECT_MAP_2; a
        // null or any other version scans DIALECT_MAP_3.
        if ("2.1".equals(hibernateVersion)) {            
            for (Iterator it = DIALECT_MAP_2.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();     
                // The comparison is called on the map value, so a null className matches nothing
                // and is returned unchanged at the end.
                if (entry.getValue().equals(className))
                    return (String) entry.getKey();
            }            
        }
        else {
            for (Iterator it = DIALECT_MAP_3.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();     
                if (entry.getValue().equals(className))
                    return (String) entry.getKey();
            }            
        }
        
        // A class found in neither map comes back unchanged, so a.b.CustomDialect is shown as its
        // own label.
        return className;
    }
    
    /**
     * Returns a list of properties that are relevant for the current Hibernate
     * version. 
     */
    public static String[] getHibernateProperties(IProject project) {
        // The stored version is matched exactly: "2.1", "3.0" and "3.1" each pick their own array.
        // Any other version, or a project without Hibernate support, falls through to the 3.1
        // list.
        HibernateProject hibernateProject = HibernateCore.getHibernateProject(project);
        if (hibernateProject != null) {
            String version = hibernateProject.getVersion();
            if ("2.1".equals(version))
                return PROPERTIES_HIBERNATE_2;
            else if ("3.0".equals(version))
                return PROPERTIES_HIBERNATE_3;
            else if ("3.1".equals(version))
                return PROPERTIES_HIBERNATE_3_1;
        }
        return PROPERTIES_HIBERNATE_3_1;        
    }

    /**
     * Version-independent short list that ignores any project; it lacks the connection and dialect
     * keys.
     */
    public static String[] getHibernateProperties() {
        return PROPERTIES;
    }
    
    /**
     * Convert the SQL data type specified by the passed-in column descriptor to a
     * matching Hibernate type.
     * @param columnType SQL data type (JDBC constant value)
     * @param columnLength SQL column length
     * @param columnScale SQL column scale
     * @return Hibernate representation of the passed-in SQL data type.
     */
    public static Type getHibernateType(int columnType, int columnLength, int columnScale) {        
        // STRING is the starting value, so any JDBC type not tested below, such as LONGVARCHAR or
        // OTHER, maps to Hibernate.STRING.
        Type type = Hibernate.STRING;
        // Each branch compares against a java.sql.Types constant. CHAR and VARCHAR are listed even
        // though they equal the default, and BIT maps to BYTE, not BOOLEAN.
        if (columnType == Types.CHAR || columnType == Types.VARCHAR)
            type = Hibernate.STRING;
        else if (columnType == Types.FLOAT || columnType == Types.REAL)
            type = Hibernate.FLOAT;
        else if (columnType == Types.INTEGER)
            type = Hibernate.INTEGER;
        else if (columnType == Types.DOUBLE)
            type = Hibernate.DOUBLE;
        else if (columnType == Types.DATE)
            type = Hibernate.DATE;
        else if (columnType == Types.TIMESTAMP)
            type = Hibernate.TIMESTAMP;
        else if (columnType == Types.TIME)
            type = Hibernate.TIME;
        else if (columnType == Types.BOOLEAN)
            type = Hibernate.BOOLEAN;
        else if (columnType == Types.SMALLINT || columnType == Types.TINYINT)
            type = Hibernate.SHORT;
        else if (columnType == Types.BIT)
            type = Hibernate.BYTE;
        else if (columnType == Types.BIGINT)
            type = Hibernate.LONG;
        else if (columnType == Types.BLOB)
            type = Hibernate.BLOB;
        else if (columnType == Types.CLOB)
            type = Hibernate.CLOB;
        else if (columnType == Types.NUMERIC || columnType == Types.DECIMAL) {
            // NUMERIC and DECIMAL depend on scale and length: a scale of 0 picks an integral type
            // by length, and any other scale picks between FLOAT and DOUBLE by length.
            if (columnScale == 0) {
                // Length 1 gives BYTE, lengths below 5 (0 included) give SHORT, 5 to 9 give
                // INTEGER, and 10 or more give LONG. So NUMERIC(7,0) is INTEGER and NUMERIC(12,0)
                // is LONG. With a non-zero scale, NUMERIC(8,2) is FLOAT and NUMERIC(10,2) is
                // DOUBLE.
                if (columnLength == 1)
                    type = Hibernate.BYTE;
                else if (columnLength < 5)
                    type = Hibernate.SHORT;
                else if (columnLength < 10)
                    type = Hibernate.INTEGER;
                else
                    type = Hibernate.LONG;                
            }
            else if (columnLength < 9)
                type = Hibernate.FLOAT;
            else
                type = Hibernate.DOUBLE;
        }
        
        return type;
    }    
    
    /**
     * Convert the SQL data type specified by the passed-in column descriptor to a
     * matching Java type.
     * @param columnType SQL data type (JDBC constant value)
     * @param columnLength SQL column length
     * @param columnScale SQL column scale
     * @return Java class instance representing the passed-in SQL data type.
     */
    public static Class getJavaType(int columnType, int columnLength, int columnScale) {
        // Follows getHibernateType branch for branch with wrapper classes, except that BLOB and
        // CLOB become String here; unlisted JDBC types again default to String.
        Class type = String.class;
        if (columnType == Types.CHAR || columnType == Types.VARCHAR || 
            columnType == Types.BLOB || columnType == Types.CLOB) {
            type = String.class;
        }
        else if (columnType == Types.FLOAT || columnType == Types.REAL) {
            type = Float.class;
        }   
        else if (columnType == Types.INTEGER) {
            type = Integer.class;
        }
        else if (columnType == Types.DOUBLE) {
            type = Double.class;
        }
        else if (columnType == Types.DATE) {
            // DATE, TIMESTAMP and TIME all give java.util.Date; the java.sql
            // subtypes are never returned.
            type = java.util.Date.class;
        }
        else if (columnType == Types.TIMESTAMP) {
            type = java.util.Date.class;
        }
        else if (columnType == Types.TIME) {
            type = java.util.Date.class;
        }
        else if (columnType == Types.BOOLEAN) {
            type = Boolean.class;
        }
        else if (columnType == Types.SMALLINT || columnType == Types.TINYINT) {
            type = Short.class;
        }
        else if (columnType == Types.BIT) {
            type = Byte.class;
        }
        else if (columnType == Types.BIGINT) {
            type = Long.class;
        }
        else if (columnType == Types.NUMERIC || columnType == Types.DECIMAL) {
            // Uses the same thresholds as getHibernateType, so for a numeric column the Java class
            // and the Hibernate type agree: NUMERIC(3,0) gives Short and SHORT, and NUMERIC(6,2)
            // gives Float and FLOAT.
            if (columnScale == 0) {
                if (columnLength == 1) {
		            type = Byte.class;
                } else if (columnLength < 5) {
		            type = Short.class;
                } else if (columnLength < 10) {
		            type = Integer.class;
                } else {
		            type = Long.class;
                }       
            }
            else if (columnLength < 9) {
	            type = Float.class;
            } else {
	            type = Double.class;
            }
        }
        
        return type;

    }    
    
    /**
     * Validates the current selection to ensure that it describes a Hibernate 
     * configuration file; displays an error message if the selected file does 
     * not have the cfg.xml content type.
     * @param shell Parent shell of the error dialog.
     * @param file Configuration file to validate.
     * @param allowSpringBeans Whether a Spring beans configuration file is accepted as well.
     * @return <code>true</code> if the file has an accepted content type.
     */
    public static boolean validateConfigFile(Shell shell, IFile file, boolean allowSpringBeans) {
        try {
            // Both the description and its content type may be null, and either case is handled as
            // a wrong type that shows the error dialog.
            IContentDescription description = file.getContentDescription();
            IContentType contentType = null;
            if (description != null)
                contentType = description.getContentType();
            // The file is accepted when the id equals the cfg.xml content type id produced by
            // Integrator.decoratePluginId_3271. If allowSpringBeans is set, the Spring beans
            // config id is also accepted. Any other id shows the dialog and gives false.
            if (contentType == null || 
                    !(contentType.getId().equals(Integrator.decoratePluginId_3271("org.hibernate.eclipse.mapper.content-type.cfg.xml")) ||
                            (allowSpringBeans && contentType.getId().equals("com.privavik.org.springframework.ide.eclipse.beans.ui.editor.beansConfig")))) {                
                // The message template gets one format argument: the extra Spring wording when
                // Spring files are allowed, otherwise an empty string.
                MessageDialog.openError(shell, Messages.HibernateUtils_dialog_error_title, 
                        MessageFormat.format(Messages.HibernateUtils_dialog_error_message, 
                                allowSpringBeans ? Messages.HibernateUtils_dialog_error_message_spring_bean : ""));                
                return false;
            }
            return true;
        } catch (CoreException e) {
            HibernateCore.error(e.getMessage(), e);
        }
         
        // A CoreException while reading the content description is logged and returns false
        // without showing any dialog.
        return false;
    }
    
   /**
    * Same test as the Spring branch of validateConfigFile, but silent: it only returns a boolean
    * and never opens a dialog.
    */
   public static boolean isSpringConfigFile(IFile file) {
       try {
           IContentDescription description = file.getContentDescription();
           if (description == null)
               return false;
           IContentType contentType = description.getContentType();
           if (contentType == null || !contentType.getId().equals("com.privavik.org.springframework.ide.eclipse.beans.ui.editor.beansConfig"))             
               return false;
           return true;
       } catch (CoreException e) {
           // Here a CoreException goes to the plugin log through getDefault().log rather than
           // HibernateCore.error, and the method returns false.
           HibernateCore.getDefault().log(e);
       }
       return false;
   }
   
    /**
     * Gives the Hibernate 2 bean class only for version "2.1"; every other version, null included,
     * gives the hibernate3 class. hProject itself must not be null, because getVersion is called
     * on it directly.
     */
    public static String getLocalSessionFactoryClassName(HibernateProject hProject) {
        return getLocalSessionFactoryClassName(!"2.1".equals(hProject.getVersion()));
    }
    
    public static String getLocalSessionFactoryClassName(boolean hibernate3) {
        return hibernate3 ? HIBERNATE3_BEAN : HIBERNATE_BEAN;
    }
    
    /**
     * Scans every project under the workspace root and keeps those that HibernateCore reports as
     * Hibernate projects, in the order getProjects gives them. The raw List holds IProject
     * elements and is empty when none match.
     */
    public static List getHibernateIProjects() {
        List projects = new ArrayList();
        IProject[] allProjects = Util.getWorkspaceRoot().getProjects();
        for (int i = 0; i < allProjects.length; i++) {
            if (HibernateCore.isHibernateProject(allProjects[i])) {
                projects.add(allProjects[i]);
            }
        }
        return projects;
    }
    
    /**
     * The stored path is resolved against the workspace root into an IFile handle, and a null path
     * gives null. getFile only builds a handle, so the returned file may not exist.
     */
    public static IFile getConfigFile(HibernateProject hProject) {
        String configFilePath = hProject.getConfigFile();
        return configFilePath != null ? Util.getWorkspace().getRoot().getFile(new Path(configFilePath)) : null;
    }

    /**
     * Checks if the project is a Hibernate 3 project; if it is not a Hibernate project,
     * logs a message and always returns <code>true</code>.
     */
    public static boolean isHibernate3Project(IProject project) {
        // A project without Hibernate support still gives true, and a line goes to the plugin log
        // on every such call.
        HibernateProject hbProject = HibernateCore.getHibernateProject(project);
        if (hbProject != null)
            return isHibernate3Project(hbProject);
        else
            HibernateCore.getDefault().log("Not a Hibernate project. Assuming Hibernate 3");
        return true;
    }    

    /**
     * Editor variant: for a project without Hibernate support it shows a warning dialog instead of
     * logging, and still returns true.
     */
    public static boolean isHibernate3Project(IProject project, HibernateConfigFormPage page) {
        HibernateProject hbProject = HibernateCore.getHibernateProject(project);
        if (hbProject != null)
            return isHibernate3Project(hbProject);
        if (!page.notHProjectWarningShown()) {
	        MessageDialog.openWarning(null, Messages.HibernateUtils_dialog_warning_title,
	                Messages.HibernateUtils_dialog_warning_message_assuming_hibernate_3);
	        // Setting the flag after the dialog stops later calls from the same page from warning
	        // again. The flag lives on the page, so each other page warns once on its own.
	        page.setNotHProjectWarningShown(true);
        }
        return true;
    }
    
    /**
     * Only the exact version "2.1" counts as Hibernate 2; "3.0", "3.1", any other string and a
     * null version all count as Hibernate 3.
     */
    public static boolean isHibernate3Project(HibernateProject hbProject) {
        return !"2.1".equals(hbProject.getVersion());
    }

    /**
     * Same rule as isHibernate3Project for a bare version string: false only for "2.1", so null
     * gives true.
     */
    public static boolean isHibernate3(String version) {
        if ("2.1".equals(version))
            return false;
        return true;
    }

    /**
     * True for either Spring factory bean class, whatever the project's version; null gives false.
     */
    public static boolean isLocalSessionFactoryBean(String beanClassName) {
        if (HIBERNATE3_BEAN.equals(beanClassName) || HIBERNATE_BEAN.equals(beanClassName))
            return true;
        return false;
    }

    /**
     * Collects the session factory beans of one Hibernate generation from every config of a Spring
     * beans project. Each match produces a display key that goes into the returned list. mapIds is
     * filled in both directions, from key to bean id and from bean id to key, so callers can
     * convert either way.
     */
    public static List getSessionFactoryIds(BeansProject beansProject, 
            HashMap mapIds, boolean hibernate3)
    {
        List result = new ArrayList();
        
        for (Iterator iCfg = beansProject.getConfigs().iterator(); iCfg.hasNext();) {
            BeansConfig bConfig = (BeansConfig) iCfg.next();
            String bConfigId = bConfig.getElementName();
            
            if (bConfig == null)
                continue;
            
            // The class name depends only on hibernate3, so a bean declared with the other
            // generation's factory class is not collected.
            String className = HibernateUtils.getLocalSessionFactoryClassName(hibernate3);
            
            
            for (Iterator iBean = bConfig.getBeans().iterator(); iBean.hasNext();) {
               Bean bean = (Bean) iBean.next();
               if (className.equals(bean.getClassName())) {
                   String beanId = bean.getElementName();
                   // Bean sessionFactory in config beans.xml gives the key "sessionFactory -
                   // (beans.xml)".
                   String key = beanId + " - (" + bConfigId + ")";
                   result.add(key);
                   // If two configs declare beans with the same id, the later put for beanId
                   // replaces the earlier one: mapIds keeps only the last key for that id, while
                   // the result lists both keys.
                   mapIds.put(key, beanId);
                   mapIds.put(beanId, key);
               }
           }
        }
        return result;
    }
    
    /**
	 * Function for check project version
	 * 
	 * @param javaProject
	 *     IJavaProject object that contains the project
	 * @return         
	 *     return true if this project's java version is 1.5 or greater
	 *              
	 */
    public static boolean isJava5OrGreater(IJavaProject javaProject) {
        // The source level is read with inherited options enabled, so a project without its own
        // setting reports the workspace value.
        String prjVersion = javaProject.getOption(
                JavaCore.COMPILER_SOURCE, true);
        // The level is split on dots, and only its first one or two parts are parsed as integers.
        StringTokenizer st = new StringTokenizer(prjVersion, ".", false);
        // A source level whose first component is 1 is compared on its second: "1.6" gives
        // 6 >= 5 and "1.4" gives false. Later levels such as "17" have no leading 1.
        if (Integer.parseInt(st.nextToken()) == 1) {
            if (Integer.parseInt(st.nextToken()) >= 5)
                return true;
            else
                return false;
        }
        // Any first component other than 1 gives true.
        return true;        
    }

   
}
