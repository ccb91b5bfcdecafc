/*
 * Reverse-engineers Hibernate mappings from a live database for the schema or catalog that holds
 * one chosen table, and makes the connection settings come from a connection profile and driver
 * rather than from a configuration file. readFromJDBC builds Hibernate settings and runs a
 * JDBCBinder whose schema reader does two things: it drops the default catalog from the model, and
 * it reports each sub task to an Eclipse progress monitor, aborting when the user cancels.
 * configure(Document) parses the file and then calls overrideConfiguration, so the profile's
 * values always win. checkDialect fills in or rewrites hibernate.dialect. The static
 * suppressWarning flag is shared by all instances.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.Messages;
import com.privavik.eclipse.hibernate.util.HibernateUtils;
import com.privavik.eclipse.sqlexplorer.model.CatalogNode;
import com.privavik.eclipse.sqlexplorer.model.IDatabaseModelElement;
import com.privavik.eclipse.sqlexplorer.model.ISchemaCatalogNode;
import com.privavik.eclipse.sqlexplorer.model.TableNode;
import com.privavik.eclipse.sqlexplorer.utils.IConnectionProfile;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Map;

import net.sourceforge.squirrel_sql.fw.sql.ISQLDriver;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Display;
import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.JDBCBinder;
import org.hibernate.cfg.JDBCMetaDataConfiguration;
import org.hibernate.cfg.JDBCReaderFactory;
import org.hibernate.cfg.Mappings;
import org.hibernate.cfg.Settings;
import org.hibernate.cfg.reveng.JDBCReader;
import org.hibernate.cfg.reveng.MappingsDatabaseCollector;
import org.hibernate.cfg.reveng.ProgressListener;
import org.hibernate.cfg.reveng.ReverseEngineeringStrategy;
import org.hibernate.cfg.reveng.dialect.MetaDataDialect;
import org.hibernate.engine.Mapping;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.type.Type;
import org.w3c.dom.Document;

public class MEJDBCMetaDataConfiguration extends JDBCMetaDataConfiguration {
	private static final long serialVersionUID = 1L;

	/**
	 * Supplies the driver class name to overrideConfiguration and checkDialect.
	 */
	private ISQLDriver driver;
	/**
	 * Supplies the URL, user name and cached password that replace the configured connection
	 * values.
	 */
	private IConnectionProfile profile;
	/**
	 * Receives translated sub task names and work units while the schema is read, and is polled
	 * for cancellation.
	 */
	private IProgressMonitor monitor;
	/**
	 * Its schema or catalog node decides which catalog and schema readFromJDBC reads.
	 */
	private TableNode tableNode;

	/**
	 * Once the dialog's toggle sets this to true, the URL mismatch warning is not shown again by
	 * any instance, because the dialog only runs while the flag is false.
	 */
	static boolean suppressWarning = false;

	public MEJDBCMetaDataConfiguration(TableNode tableNode,
			IConnectionProfile profile, ISQLDriver driver,
			IProgressMonitor monitor) {
		super();
		this.tableNode = tableNode;
		this.profile = profile;
		this.driver = driver;
		this.monitor = monitor;
	}

	/**
	 * Read mappings from a JDBC database.
	 */
	public void readFromJDBC() {
		// Must be set before buildSettings, otherwise the settings built on the next line would
		// not include it.
		setProperty("hibernate.connection.autocommit", "true");

		Settings settings = buildSettings();
		final Mappings mappings = createMappings();
		// Kept in a final local so the anonymous reader below can pass it on to JDBCReader.
		final ReverseEngineeringStrategy revengStrategy = getReverseEngineeringStrategy();
		JDBCBinder binder = new JDBCBinder(this, settings, mappings,
				getReverseEngineeringStrategy()) {
			// A null catalog or schema falls back to the settings defaults. The returned collector
			// has already put the tables it read into mappings.
			public org.hibernate.cfg.reveng.DatabaseCollector readDatabaseSchema(String catalog, String schema)
					throws SQLException {
				String catalogName = (catalog != null) ? catalog
						: settings.getDefaultCatalogName();
				String schemaName = (schema != null) ? schema : settings
						.getDefaultSchemaName();
				MetaDataDialect metaData = JDBCReaderFactory
						.newMetaDataDialect(settings.getDialect(), getProperties());

				final String defaultCatalog = settings.getDefaultCatalogName();
				JDBCReader reader = new JDBCReader(metaData,
						settings.getConnectionProvider(),
						settings.getSQLExceptionConverter(), defaultCatalog,
						settings.getDefaultSchemaName(), revengStrategy) {
					// Null, empty, or the default catalog becomes null, so those tables carry no
					// catalog. For example, with default "SALES", a table in "SALES" gets null
					// while one in "ARCHIVE" keeps "ARCHIVE".
					protected String getCatalogForModel(String catalog) {
						if (Util.isNullOrEmpty(catalog) || catalog.equals( defaultCatalog )) {
							return null;
						}
						return catalog;
					}
				};

				MappingsDatabaseCollector collector = new MappingsDatabaseCollector(
						mappings);

				reader.readDatabaseSchema(collector, catalogName, schemaName,
						new ProgressListener() {
							// Cancellation is checked after each sub task is shown; the abort
							// exception unwinds the whole schema read. Only foreign-key and column
							// steps count as one unit of work each.
							public void startSubTask(String taskName) {
								String i18nTaskName = getI18NTaskName(taskName);
								monitor.subTask(i18nTaskName);
								if (monitor.isCanceled()) {
									throw new NewHibernateMappingWizard.AbortArtifactGenerationException();
								}
								if (taskName != null
										&& (taskName.startsWith("Finding exported foreignkeys") || taskName.startsWith("Finding columns for"))) {
									monitor.worked(1);
								}
							}
						});
				return collector;
			}
		};

		// A catalog node sets only the catalog. A schema node sets the schema, and its parent
		// catalog if there is one: schema "HR" under catalog "DB1" gives catalog "DB1" and schema
		// "HR".
		IDatabaseModelElement element = tableNode.getSchemaOrCatalog();
		String catalog = null;
		String schema = null;

		if (element != null) {
			String name = ((ISchemaCatalogNode) element).getName();
			if (element instanceof CatalogNode) {
				catalog = name;
			} else {
				schema = name;
				Object parent = element.getParent();
				if (parent instanceof CatalogNode) {
					catalog = ((CatalogNode) parent).getName();
				}
			}
		}

		// The Mapping resolves identifier and property types against this configuration's class
		// mappings while binding.
		binder.readFromDatabase(catalog, schema, buildMapping(this));
	}
	
	/**
	 * The file is parsed first, so the profile values written by overrideConfiguration replace
	 * anything the file set.
	 */
	public Configuration configure(Document document) throws HibernateException {
		super.configure( document );
		overrideConfiguration();
		return this;
	}

	/**
	 * The datasource property is removed so that Hibernate uses the explicit driver, URL and
	 * credentials set here instead of a datasource lookup. A warning is shown only when the file's
	 * URL is non-empty and differs from the profile's.
	 */
	public void overrideConfiguration() {
		setProperty("hibernate.connection.driver_class", driver
				.getDriverClassName());
		final String existingUrl = getProperty("hibernate.connection.url");
		final String profileUrl = profile.getUrl();
		if (!suppressWarning && !Util.isNullOrEmpty(existingUrl)
				&& !existingUrl.equals(profileUrl)) {
			// syncExec runs the dialog on the UI thread and blocks until it closes, so
			// suppressWarning is updated before the properties are overwritten.
			Display.getDefault().syncExec(new Runnable() {

				public void run() {
					MessageDialogWithToggle toggle = MessageDialogWithToggle
							.openWarning(
									null,
									Messages.MEJDBCMetaDataConfiguration_title_warning,
									MessageFormat
											.format(
													Messages.MEJDBCMetaDataConfiguration_dialog_warning_message,
													existingUrl, profileUrl),
									Messages.MEJDBCMetaDataConfiguration_dialog_question_do_not_show_again,
									false, null, null);
					suppressWarning = toggle.getToggleState();
				}

			});
		}
		setProperty("hibernate.connection.url", profileUrl);
		setProperty("hibernate.connection.username", profile.getUserName());
		setProperty("hibernate.connection.password", profile
				.getCachedPassword());
		getProperties().remove("hibernate.connection.datasource");
	}

	/**
	 * Only acts when the dialect is empty or names a net.sf class. Drivers whose class name
	 * contains "oracle" (case-sensitive) are left without a dialect. Otherwise the dialect is
	 * looked up from the driver class, falling back to the generic one.
	 */
	public void checkDialect() {
		String dialect = getProperty("hibernate.dialect");
		if (Util.isNullOrEmpty(dialect)) {
			String driverClassName = driver.getDriverClassName();
			if (driverClassName.indexOf("oracle") != -1) {
				return;
			}
			dialect = HibernateUtils.getDialectClassName(driverClassName,
					"3.0");
			if (Util.isNullOrEmpty(dialect)) {
				dialect = HibernateUtils.getHibernateDialectClassName(
						"Generic", "3.0");
			}
			setProperty("hibernate.dialect", dialect);
		} else {
			// A legacy package prefix is rewritten once, for example
			// "net.sf.hibernate.dialect.MySQLDialect" becomes
			// "org.hibernate.dialect.MySQLDialect".
			if (dialect.indexOf("net.sf") != -1) {
				setProperty("hibernate.dialect", dialect.replaceFirst(
						"net\\.sf", "org"));
			}
		}
	}

	/**
	 * Each lookup asks cfg at call time, so it sees class mappings that the binder adds while
	 * reading. An unknown class or property raises MappingException, and a class without an
	 * identifier property yields a null name.
	 */
	private static Mapping buildMapping(final Configuration cfg) {
		return new Mapping() {
			public Type getIdentifierType(String persistentClass)
					throws MappingException {
				PersistentClass pc = cfg.getClassMapping(persistentClass);
				if (pc == null) {
					throw new MappingException(
							"persistent class not known: " + persistentClass);
				}
				return pc.getIdentifier().getType();
			}

			public String getIdentifierPropertyName(String persistentClass)
					throws MappingException {
				PersistentClass pc = cfg.getClassMapping(persistentClass);
				if (pc == null) {
					throw new MappingException(
							"persistent class not known: " + persistentClass);
				}
				if (!pc.hasIdentifierProperty())
					return null;
				return pc.getIdentifierProperty().getName();
			}

			public Type getReferencedPropertyType(String persistentClass,
					String propertyName) throws MappingException {
				PersistentClass pc = cfg.getClassMapping(persistentClass);
				if (pc == null) {
					throw new MappingException(
							"persistent class not known: " + persistentClass);
				}
				Property prop = pc.getProperty(propertyName);
				if (prop == null) {
					throw new MappingException("property not known: "
							+ persistentClass + '.' + propertyName);
				}
				return prop.getType();
			}
		};
	}

	/**
	 * Maps a known English progress prefix to a localized message that has the rest of the text
	 * inserted, for example "Finding columns for ORDERS" passes "ORDERS" to the columns message.
	 * Unrecognised names are returned unchanged.
	 */
	private String getI18NTaskName(String taskName) {
		String from = matchStart(taskName, "Finding exported foreignkeys on ");
		if (from != null) {
			return MessageFormat.format(
					Messages.MEJDBCMetaDataConfiguration_finding_exported_fks,
					from);
		} else if ((from = matchStart(taskName, "Finding tables in ")) != null) {
			return MessageFormat.format(
					Messages.MEJDBCMetaDataConfiguration_finding_tables, from);
		} else if ((from = matchStart(taskName, "Found ")) != null) {
			return MessageFormat.format(
					Messages.MEJDBCMetaDataConfiguration_found, from);
		} else if ((from = matchStart(taskName, "Finding columns for ")) != null) {
			return MessageFormat.format(
					Messages.MEJDBCMetaDataConfiguration_finding_columns, from);
		}
		return taskName;
	}

	/**
	 * split treats pattern as a regular expression; these prefixes contain only letters and
	 * spaces. The text after the prefix is returned, up to any repeat of the prefix. "Found "
	 * alone gives null, because split drops the trailing empty token and leaves one element.
	 */
	private String matchStart(String s, String pattern) {
		if (s.startsWith(pattern)) {
			String[] tokens = s.split(pattern);
			if (tokens != null && tokens.length > 1) {
				return tokens[1];
			}
		}
		return null;
	}

}
