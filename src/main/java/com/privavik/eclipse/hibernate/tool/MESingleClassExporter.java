package com.privavik.eclipse.hibernate.tool;

import com.privavik.eclipse.hibernate.tool.hbm2x.VPOJOExporter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.hibernate.mapping.PersistentClass;
import org.hibernate.tool.hbm2x.pojo.EntityPOJOClass;
import org.hibernate.tool.hbm2x.pojo.POJOClass;
import org.hibernate.util.StringHelper;

public class MESingleClassExporter extends VPOJOExporter {
	private boolean overwrite;
	private String filePattern;
	private HashMap contextMap = new HashMap();
	
	public MESingleClassExporter() {
	}

	public MESingleClassExporter(String templateName, String file,
			boolean overwrite) {
		setAttributes(templateName, file, overwrite);
	}
	
	public void setAttributes(String templateName, String file,
			boolean overwrite)
	{
		setTemplateName(templateName);
		// For example, file "Foo" gives "{package-name}/Foo.java", and resolveFilename fills in
		// the placeholder later.
		filePattern = "{package-name}/" + file + ".java";
		setFilePattern(filePattern);
		this.overwrite = overwrite;
	}

	public void addToContext(String name, Object value)
	{
		contextMap.put(name, value);
	}
	
	protected void setupTemplates() {
		super.setupTemplates();
		for (Iterator iter = contextMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			Object value = entry.getValue();
			// Entries whose value is null are skipped, so they never reach the template context.
			if (value != null)
				getTemplateHelper().putInContext((String) entry.getKey(), value);
		}
	}

	protected void init() {
	}
	
	public void doStart() {
		// Only the first mapping is exported, so the configuration must hold at least one.
		PersistentClass pc = (PersistentClass) getConfiguration().
			getClassMappings().next(); 
		EntityPOJOClass pojoClass = new EntityPOJOClass(pc, getCfg2JavaTool());
		exportPersistentClass(new HashMap(), pojoClass);
	}
	
	protected void exportPOJO(Map additionalContext, POJOClass pojoClass) {
		if (!overwrite)
		{
			File target = new File(getOutputDirectory(), resolveFilename(pojoClass));
			if (target.exists())
				return;
		}
		super.exportPOJO(additionalContext, pojoClass);
	}
	
	protected String resolveFilename(POJOClass pojoClass) {
		String packagePath = StringHelper.replace(pojoClass.getPackageName(), ".", "/");
		// For example, package "com.acme.model" resolves to "com/acme/model/Foo.java", and the
		// default package resolves to "./Foo.java".
		if (StringHelper.isEmpty(packagePath))
			packagePath = ".";
		return StringHelper.replace(filePattern, "{package-name}", packagePath);
	}
}
