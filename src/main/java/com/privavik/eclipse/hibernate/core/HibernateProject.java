/*
 * Holds the Hibernate settings of one Eclipse project and stores them as a properties file named
 * .myhibernatedata at the project root. Public getters for settings load that file lazily through
 * loadPropertiesIfNeeded before returning a field, while the basic getters return the field as it
 * is in memory. The setters for settings mark the object dirty, and commitChanges writes the
 * settings back through saveProperties and clears the flag only when the write succeeds. Loading
 * copies the stored keys onto setters by name with BeanUtils, so each key written by
 * saveProperties must match a setter's property name. The load policy flag lets callers switch the
 * lazy load off and on.
 */
package com.privavik.eclipse.hibernate.core;

import com.privavik.eclipse.core.util.JavaMetaUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.util.HibernateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class HibernateProject {
    /**
     * Resolved relative to the project root; see getMetaDataFile.
     */
    public static final String HIBERNATE_PROPERTIES_FILENAME = ".myhibernatedata"; //$NON-NLS-1$
    public static final String DEFAULT_HIBERNATE_LIB_INSTALL_FOLDER = "lib"; //$NON-NLS-1$
    
	private IProject project;
	private String version;
	private String sessionFactoryId;
	private boolean createConfigFile;
	private String configFile;
	private String libInstallFolder;
	private boolean addLibs2Project;
	private boolean addLibs2Classpath;
    private boolean createSessionFactory;
    private String sessionFactoryName;
    /**
     * Starts true, so the first settings getter reads the file unless disableLoadPolicy is called
     * before it.
     */
    private boolean enableLoadPolicy = true;
    /**
     * isLoaded records that a load was attempted, not that it succeeded; isDirty tracks changes
     * not yet saved.
     */
    private boolean isLoaded;
    private boolean isDirty;
    private String superClass; 
    private String keyGenerator;
	/**
	 * Defaults to true here and again in setProject.
	 */
	private boolean useJavaTypes = true;
    private String reSettingsFile;
    private String reStrategyClass;
    private boolean genBasicCompId;
    private boolean genVersionTag;
    private boolean detectM2M;
    private String dbProfile; 
    private String jndiPath;    
    private String springDaoFile;
    private String daoSFId;
    private String baseDaoClass;
    
	public HibernateProject () {
	    // With no project, getMetaDataFile returns null, so a later load reads nothing and only
	    // the defaults remain.
	    this( null );
    }
    
	public HibernateProject (IProject project) {
        this.project = project;
     	// Default used until a loaded file or setVersion replaces it; setProject does not reset
     	// it.
     	version = "2.1";
        initialize();
    }
	
    /**
     * Empty hook run at the end of the project constructor; an override in a subclass runs before
     * that subclass's own field initializers.
     */
    protected void initialize() {
        
    }

	public IProject getProject () {
        // Triggers the lazy load so callers going through getProject see loaded settings; internal
        // code uses basicGetProject to avoid that.
        this.loadPropertiesIfNeeded();
		return basicGetProject();
	}
	
	/**
	 * Used by hasProject and getMetaDataFile instead of getProject, because getProject would call
	 * loadPropertiesIfNeeded again while basicLoadProperties is still running, and with isLoaded
	 * still false that would recurse without end.
	 */
	protected IProject basicGetProject() {
		return this.project;
	}
	
	public IProject setProject (IProject project) {
	    IProject old = this.project;
	    this.project = project;
	    // Only a different project clears the loaded flag, so the next getter reads that project's
	    // file; the resets below happen even when the same project is passed again.
	    if ( this.project != old ) {
	        // reset load status;
	        this.setLoaded( false );
	    }
        
        // reset default values
        useJavaTypes = true;
        // Fields not listed here, such as version, configFile, libInstallFolder and the profile,
        // keep their previous values.
        keyGenerator = "";
        superClass = "";
        reSettingsFile = "";
        reStrategyClass = "";
        genBasicCompId = false;
        genVersionTag = false;
        detectM2M = false;
        springDaoFile = "";
        baseDaoClass = "";
        sessionFactoryName = "";
        jndiPath = "";
        daoSFId = "";
        
        // The resets count as changes, so a later commitChanges writes them out even if the file
        // is unchanged.
        this.markDirty();
		return old;
	}
    
    public boolean hasProject() {
        return this.basicGetProject() != null;
    }
	
	public boolean hasSpringConfiguration() {
		// Each check guards the next: the file lookup needs a config file name and a project, and
		// the Spring test needs a file that exists.
		if ( Util.isNullOrEmpty( this.getConfigFile() ) ) {
			return false;
		}
		else if ( !this.hasProject() ) {
			return false;
		}
		else {
			// The config file path is resolved relative to the project.
			IFile config = this.getProject().getFile( this.getConfigFile() );
			if ( !config.exists() ) {
				return false;
			}
			else {
				return HibernateUtils.isSpringConfigFile( config );
			}
		}
	}
	
	public String getName() {
		if ( !this.hasProject() ) {
			// Empty string, not null, when no project is set.
			return "";
		}
		else {
			return this.getProject().getName();
		}
	}
	
	public String getLibInstallFolder() {
	    this.loadPropertiesIfNeeded();
		return basicGetLibInstallFolder();
	}

    protected String basicGetLibInstallFolder() {
		return libInstallFolder;
	}

	public void setLibInstallFolder(String libInstallFolder) {
		this.libInstallFolder = libInstallFolder;
        this.markDirty();
	}

	public boolean isAddLibs2Classpath() {
        this.loadPropertiesIfNeeded();
        return basicIsAddLibs2Classpath();
	}

    protected boolean basicIsAddLibs2Classpath() {
        return addLibs2Classpath;
    }
    
	public String getVersion() {
        this.loadPropertiesIfNeeded();
		return version;
	}
	
	public void setVersion( String version ) {
	    this.version = version;
        this.markDirty();
	}

	public void setAddLibs2Classpath(boolean addLibs2Classpath) {
		this.addLibs2Classpath = addLibs2Classpath;
        this.markDirty();
	}

	public boolean isAddLibs2Project() {
        this.loadPropertiesIfNeeded();
        return basicIsAddLibs2Project();
	}
	
	/**
	 * Basic getters skip the lazy load; saveProperties uses them so that saving never triggers a
	 * read of the file it is about to overwrite.
	 */
	public boolean basicIsAddLibs2Project() {
        return addLibs2Project;
    }
    
	public void setAddLibs2Project(boolean addLibs2Project) {
		this.addLibs2Project = addLibs2Project;
        this.markDirty();
	}

	public boolean isCreateConfigFile() {
        this.loadPropertiesIfNeeded();
        return this.basicIsCreateConfigFile();
	}

	protected boolean basicIsCreateConfigFile() {
        return createConfigFile;
    }
    
	public void setCreateConfigFile(boolean createConfigFile) {
		this.createConfigFile = createConfigFile;
        this.markDirty();
	}

	public String getConfigFile() {
        this.loadPropertiesIfNeeded();
        return this.basicGetConfigFile();
	}
	
	public String getSessionFactoryId() {
        this.loadPropertiesIfNeeded();
        return this.basicGetSessionFactoryId();
	}
	
	public String getRESettingsFile() {
        this.loadPropertiesIfNeeded();
        return this.basicGetRESettingsFile();
	}
	
	public String getREStrategyClass() {
        this.loadPropertiesIfNeeded();
        return this.basicGetREStrategyClass();
	}
	
	public boolean getGenBasicCompId() {
        this.loadPropertiesIfNeeded();
        return this.basicGetGenBasicCompId();
	}
	
    /**
     * A few getters, like this one, read the field directly after loading instead of going through
     * a basic getter; the result is the same.
     */
    public boolean getGenVersionTag() {
        this.loadPropertiesIfNeeded();
        return this.genVersionTag;
    }
    
	public boolean getDetectM2M() {
        this.loadPropertiesIfNeeded();
        return this.detectM2M;
	}
	
	public String getProfile() {
        this.loadPropertiesIfNeeded();
        return this.basicGetProfile();
	}
	
    public String getJndiPath() {
        this.loadPropertiesIfNeeded();
        return this.jndiPath;
    }
    
	public String getSpringDaoFile() {
        this.loadPropertiesIfNeeded();
        return this.springDaoFile;
    }
    
    public String getBaseDaoClass() {
        this.loadPropertiesIfNeeded();
        return this.baseDaoClass;
    }
    
    public String getDaoSFId() {
        this.loadPropertiesIfNeeded();
        return this.daoSFId;
    }
    
	protected String basicGetConfigFile() {
        return configFile;
    }
    
	protected String basicGetSessionFactoryId() {
        return sessionFactoryId;
    }
	
	protected String basicGetRESettingsFile() {
        return reSettingsFile;
    }
	
	protected String basicGetREStrategyClass() {
        return reStrategyClass;
    }
	
	protected boolean basicGetGenBasicCompId() {
        return this.genBasicCompId;
    }
	
	protected String basicGetProfile() {
        return this.dbProfile;
    }

	public void setConfigFile(String configFile) {
        this.configFile = configFile;
        this.markDirty();
	}
	
	public void setSessionFactoryId(String sessionFactoryId) {
        this.sessionFactoryId = sessionFactoryId;
        this.markDirty();
	}

	public void setReSettingsFile(String settings) {
        this.reSettingsFile = settings;
        this.markDirty();
    }

	public void setReStrategyClass(String strategy) {
        this.reStrategyClass = strategy;
        this.markDirty();
    }

	public void setGenBasicCompId(boolean genBasicCompId) {
        this.genBasicCompId = genBasicCompId;
        this.markDirty();
    }

    public void setGenVersionTag(boolean genVersionTag) {
        this.genVersionTag = genVersionTag;
        this.markDirty();
    }

    public void setDetectM2M(boolean detectM2M) {
        this.detectM2M = detectM2M;
        this.markDirty();
    }

    public void setProfile(String profile) {
        this.dbProfile = profile;
        this.markDirty();
    }
	
    public void setJndiPath(String path) {
        this.jndiPath = path;
        this.markDirty();
    }
	
	public void setSpringDaoFile(String springDaoFile) {
        this.springDaoFile = springDaoFile;
        this.markDirty();
    }
	
	public void setBaseDaoClass(String baseDaoClass) {
        this.baseDaoClass = baseDaoClass;
        this.markDirty();
    }
	
	public void setDaoSFId(String daoSFId) {
        this.daoSFId = daoSFId;
        this.markDirty();
    }
	
    public boolean isCreateSessionFactory() {
        this.loadPropertiesIfNeeded();
        return this.basicIsCreateSessionFactory();
    }
    
    public boolean basicIsCreateSessionFactory() {
        return this.createSessionFactory;
    }

    public void setCreateSessionFactory(boolean createSessionFactory) {
        this.createSessionFactory = createSessionFactory;
        this.markDirty();
   }

    public String getSessionFactoryName() {
        this.loadPropertiesIfNeeded();
        return this.basicGetSessionFactoryName();
    }
    
    public String basicGetSessionFactoryName() {
        return this.sessionFactoryName;
    }
    
    public String getSessionFactoryPackageName() {
        // Built from getSessionFactoryName, so it also triggers the lazy load.
        return JavaMetaUtils.getPackageName( this.getSessionFactoryName() );
    }
    
    public void setSessionFactoryName( String name ) {
        this.sessionFactoryName = name;
        this.markDirty();
    }
        
    public String getBasePersistenceClass() {
        this.loadPropertiesIfNeeded();
        return this.basicGetBasePersistenceClass();
    }
    
    public String basicGetBasePersistenceClass() {
        return this.superClass;
    }
    
    public void setBasePersistenceClass( String name ) {
        this.superClass = name;
        this.markDirty();
    }
    
    public String getKeyGenerator() {
        this.loadPropertiesIfNeeded();
        return this.basicGetKeyGenerator();
    }
    
    public String basicGetKeyGenerator() {
        return this.keyGenerator;
    }
    
    public void setKeyGenerator( String generator ) {
        this.keyGenerator = generator;
        this.markDirty();
    }

    public boolean isUseJavaTypes() {
        this.loadPropertiesIfNeeded();
        return this.basicIsUseJavaTypes();
    }

    public boolean basicIsUseJavaTypes() {
        return this.useJavaTypes;
    }


    public void setUseJavaTypes( boolean useJavaTypes ) {
        this.useJavaTypes = useJavaTypes;
        this.markDirty();
    }
    
    public boolean isDirty() {
        return this.isDirty;
    }

    protected boolean isLoaded() {
        return this.isLoaded;
    }
    
    public void enableLoadPolicy() {
        this.enableLoadPolicy = true;
    }
    
    public void disableLoadPolicy() {
        // While disabled, getters return in-memory values and the loaded flag stays as it was, so
        // enabling again still loads once if no load has happened yet.
        this.enableLoadPolicy = false;
    }
    
    protected void markDirty() {
        this.isDirty = true;
    }
    
    protected void markClean() {
        this.isDirty = false;
    }
    
    /**
     * Save the current Persistence properties for this project to disk.
     */
    public void commitChanges() {
        // Nothing is written unless a setter has run since the last load or save; a failed save
        // leaves the object dirty, so a later call tries again.
        if ( this.isDirty() ) {
            if ( saveProperties() ) {
                this.markClean();
            }
        }
    }

    protected void setLoaded( boolean loaded ) {
        this.isLoaded = loaded;
    }
    
    public void loadPropertiesIfNeeded() {
        if ( !this.enableLoadPolicy ) {return;} // get outta here if load policy is disabled
        if ( this.isLoaded() ) {return;} // get outta here if properties have already been loaded
        
        // The loaded flag is set even when the read fails or no file exists, so the load is not
        // retried until setProject or setLoaded(false) clears it.
        basicLoadProperties();
        this.setLoaded( true );
    }
    
    protected void basicLoadProperties() {
        IFile metaDataFile = this.getMetaDataFile();
        
        FileInputStream stream = null;
        
        // A missing project or missing file leaves every field at its current value.
        if( metaDataFile != null && metaDataFile.exists() ) {
            File metaFile = metaDataFile.getLocation().toFile();
            
            try {
                stream = new FileInputStream( metaFile );
                Properties props = new Properties();
                props.load( stream );
                
                // BeanUtils matches each key to a setter by name and converts the string to the
                // setter's parameter type, e.g. "true" for setUseJavaTypes; those setters mark the
                // object dirty.
                BeanUtils.copyProperties( this, props );
                // Clears the dirty flag raised by the setters BeanUtils just called, since the
                // values now match the file.
                this.markClean();
            }
            catch (Exception e) {
                HibernateCore.error( "Error - unable to loadhibernate project metadata", e );
            }
            catch (Throwable t) {
                HibernateCore.error( "Error - unable to loadhibernate project metadata" + t.getMessage(), t );
            }
            finally {
                if( stream != null ) {
                    try {
                        stream.close();
                    } catch( Exception e ) {
                    }
                }
            }
        }
    }
    
    protected boolean saveProperties() {
        boolean retValue = false;
        Properties props = new Properties();

        // Values come from basic getters or fields so that saving never reloads the file being
        // replaced.
        props.setProperty( "version", this.version );
        props.setProperty( "addLibs2Project", String.valueOf( basicIsAddLibs2Project() ) );
        props.setProperty( "addLibs2Classpath", String.valueOf( basicIsAddLibs2Classpath() ) );
        props.setProperty( "libInstallFolder", Util.trimString( basicGetLibInstallFolder() ) );
        props.setProperty( "createConfigFile", String.valueOf( basicIsCreateConfigFile() ) );
        props.setProperty( "createSessionFactory", String.valueOf( basicIsCreateSessionFactory() ) );
        props.setProperty( "configFile", Util.trimString( basicGetConfigFile() ) );
        props.setProperty( "sessionFactoryId", Util.trimString( basicGetSessionFactoryId() ) );
        props.setProperty( "reSettingsFile", Util.trimString( basicGetRESettingsFile() ) );
        props.setProperty( "reStrategyClass", Util.trimString( basicGetREStrategyClass() ) );
        props.setProperty( "genBasicCompId", String.valueOf( basicGetGenBasicCompId() ) );
        props.setProperty( "genVersionTag", String.valueOf( this.genVersionTag ) );
        props.setProperty( "detectM2M", String.valueOf( this.detectM2M ) );
        // Properties rejects null values, so these optional strings are written only when set; the
        // other strings pass through Util.trimString.
        if( this.jndiPath != null )
            props.setProperty( "jndiPath", this.jndiPath );
        
        // optional persistence properties
        if ( this.springDaoFile != null ) {
            props.setProperty( "springDaoFile", this.springDaoFile );
        }
        if ( this.baseDaoClass != null ) {
            props.setProperty( "baseDaoClass", this.baseDaoClass );
        }
        if ( this.daoSFId != null ) {
            props.setProperty( "daoSFId", this.daoSFId );
        }
        
        if ( this.sessionFactoryName != null ) {
            props.setProperty( "sessionFactoryName", this.sessionFactoryName );
        }
        
        props.setProperty( "profile", Util.trimString(basicGetProfile()));
       
        props.setProperty( "basePersistenceClass", Util.trimString( this.basicGetBasePersistenceClass() ) );
        props.setProperty( "keyGenerator", Util.trimString( this.basicGetKeyGenerator() ) );
        
        // Stored as "true" or "false" and converted back when BeanUtils reloads it.
        props.setProperty( "useJavaTypes", String.valueOf( this.basicIsUseJavaTypes() ) );

        IFile metaDataFile = this.getMetaDataFile();
        // Written through java.io at the file's location on disk rather than through the workspace
        // API.
        File metaFile = metaDataFile.getLocation().toFile();
        
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream( metaFile );
            props.store( stream, "" );
            
            // refresh the workspace so the change is immediately reflected
            metaDataFile.refreshLocal(IResource.DEPTH_ZERO, null);
            // Success is reported only after both the write and the workspace refresh finish; any
            // failure returns false and leaves the object dirty.
            retValue = true;
        }
        catch (Exception e) {
            HibernateCore.error( "Error - unable to save hibernate project metadata", e );
        }
        finally {
            if( stream != null ) {
                try {
                    stream.close();
                } catch( Exception e ) {
                }
            }
        }
        
        return retValue;
    }
    
    protected IFile getMetaDataFile() {
        // Null when no project is set; uses basicGetProject so that the load path does not call
        // itself.
        return this.hasProject() ? this.basicGetProject().getFile( HIBERNATE_PROPERTIES_FILENAME ) : null;
    }
}
