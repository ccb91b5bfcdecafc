/*
 * Writes one mapping XML file per persistent class, skipping classes whose table is in the skip
 * set, and records the file names for getMappingFiles. setupTemplates reads the output encoding
 * from the WST XML preferences, falling back to UTF-8, and puts it and the hib2 flag into the
 * template context. exportPOJO then writes each file in that encoding and reformats it in place
 * with a JTidy instance set to the same encoding. General settings are not exported.
 */
package com.privavik.eclipse.hibernate.wizards;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.hibernate.core.HibernateCore;
import com.privavik.eclipse.hibernate.tool.hbm2x.ImportProducer;
import com.privavik.eclipse.hibernate.tool.hbm2x.VHibernateMappingExporter;
import com.privavik.eclipse.hibernate.tool.hbm2x.VelocityProducer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.wst.xml.core.internal.XMLCorePlugin;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Table;
import org.hibernate.tool.hbm2x.XMLPrettyPrinter;
import org.hibernate.tool.hbm2x.pojo.POJOClass;
import org.w3c.tidy.Tidy;

public class MEHibernateMappingExporter extends VHibernateMappingExporter {
	/**
	 * Relative names of the files written so far, in export order; getMappingFiles returns this
	 * list itself.
	 */
	private List mappingFileList;
	private boolean hib2;
	private HashSet skipTableNames;
    private String xmlEncoding;
	
	public MEHibernateMappingExporter(boolean hib2, HashSet skipTableNames) {
		super();
		mappingFileList = new ArrayList();
		this.hib2 = hib2;
		this.skipTableNames = skipTableNames;
	}
	
	protected void exportPOJO(final Map additionalContext, POJOClass pc) {
		Object decorated = pc.getDecoratedObject();
		PersistentClass persistentClass;
		// Anything not backed by a PersistentClass produces no file.
		if (decorated instanceof PersistentClass)
			persistentClass = (PersistentClass) decorated;
		else
			return;

		if (skipTableNames != null) {
			Table table = persistentClass.getTable();
			if (table != null && skipTableNames.contains(table.getName()))
				return;
		}
		
		VelocityProducer producer = new ImportProducer(
		        getTemplateHelper(), 
		        getArtifactCollector(),
		        pc) 
		{
			// Writes in xmlEncoding, which setupTemplates sets, so the templates must be set up
			// before any export.
			protected Writer getWriter(File resultFile)
					throws UnsupportedEncodingException,
						   FileNotFoundException {
			    return new OutputStreamWriter(new FileOutputStream(resultFile), xmlEncoding);
			}			
		};
		
        additionalContext.put("pojo", pc); //$NON-NLS-1$
        additionalContext.put("clazz", pc.getDecoratedObject()); //$NON-NLS-1$
        String fileName = resolveFilename(pc);
        // The name is recorded before the file is produced, so it is listed even if production
        // fails.
        mappingFileList.add(fileName);
        File resultFile = new File(getOutputDirectory(), fileName);
        
        producer.produce(additionalContext, getTemplateName(), resultFile, getTemplateName());
        
        try {
			// Reads and overwrites the same file; an I/O failure is logged and the unformatted
			// file remains.
			XMLPrettyPrinter.prettyPrintFile(getDefaultTidy(), resultFile, resultFile, true);
		} catch (IOException e) {
			HibernateCore.getDefault().log("Unable to format file: " + resultFile, e); //$NON-NLS-1$
		}
	}
	
	protected void exportGeneralSettings() {
		/* general settings are not exported */
	}
	
	public List getMappingFiles() {
		return mappingFileList;
	}
	
	protected void setupTemplates() {
		super.setupTemplates();
		// hib2 is put into the context only when true.
		if (hib2)
			getTemplateHelper().putInContext("hib2", new Boolean(hib2)); //$NON-NLS-1$

        xmlEncoding = XMLCorePlugin.getDefault().getPluginPreferences().getString("outputCodeset");  //$NON-NLS-1$
        // An empty or missing preference falls back to UTF-8.
        if (Util.isNullOrEmpty(xmlEncoding))
        		xmlEncoding = "UTF-8"; //$NON-NLS-1$
		getTemplateHelper().putInContext("encoding", xmlEncoding);		 //$NON-NLS-1$
	}

	Tidy getDefaultTidy() throws IOException {
		final Tidy tidy = new Tidy();
		PrintWriter pw = new PrintWriter(new Writer()
		{
			public void close() throws IOException { }

			public void flush() throws IOException { }

			public void write(char[] cbuf, int off, int len) throws IOException { }
		
		});
		// discards tidy warnings and errors
		tidy.setErrout(pw);

		Properties defaults = new Properties();
		// JTidy defaults come from the properties file bundled with XMLPrettyPrinter.
		InputStream in = XMLPrettyPrinter.class.getResourceAsStream("jtidy.properties"); //$NON-NLS-1$
		defaults.load(in);
		in.close();
		tidy.setConfigurationFromProps(defaults);
		// use the configured XML encoding for input and output
		tidy.setInputEncoding(xmlEncoding);
		tidy.setOutputEncoding(xmlEncoding);
		return tidy;
	}

}
