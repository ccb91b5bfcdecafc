/*
 * Converts between workspace resources and class-path-relative paths through the Java model's
 * package fragments. It also turns underscore-separated database names into camel-case class and
 * property names, and builds getter and setter names from them. The last group maps type-name
 * strings to Class objects, covering the primitive keywords, which the type tests build on.
 */
package com.privavik.eclipse.hibernate.util;

import com.privavik.eclipse.core.util.Util;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;

public class JavaUtils
{
	
	private JavaUtils()
	{
	}
	
	/**
	 * Finds the package fragment of the resource's parent folder and joins its dotted name, as
	 * slashes, with the file name. For example, package com.acme and file Foo.hbm.xml give
	 * com/acme/Foo.hbm.xml, while the default package, whose name is empty, gives just
	 * Foo.hbm.xml. Returns null when no fragment matches or the Java model throws.
	 */
	public static IPath getClassPathRelativePath(IJavaProject javaProj, IResource resource)
	{
		try
		{
			IPackageFragment frag = javaProj.findPackageFragment(resource.getParent().getFullPath());
			if(frag==null)
				return null;
			String relPath = frag.getElementName().replace('.', '/');
			if(Util.isNullOrEmpty(relPath))
				return new Path(resource.getName());
			else
				return new Path(relPath + "/" + resource.getName());
		}
		catch (JavaModelException e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Does the reverse of getClassPathRelativePath. It drops the file name, looks up the remaining
	 * package path as a Java element, and asks that element's folder for the named file. The
	 * result is a file handle, which need not exist yet. Returns null when the package is not
	 * found or the Java model throws.
	 */
	public static IResource getResourceForClassPathRelativePath(IJavaProject javaProject, IPath classPathRelativePath)
	{
		try
		{
			IPath path = classPathRelativePath.removeLastSegments(1);
			IJavaElement el = javaProject.findElement(path);
			if(el==null)
				return null;
			IContainer container = (IContainer)el.getCorrespondingResource();
			String name = classPathRelativePath.lastSegment();
			return container.getFile(new Path(name));
		}
		catch (JavaModelException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Lowercasing first makes the result independent of the database's case, so ORDER_ID becomes
	 * OrderId.
	 */
	public static String toJavaClassName(String fromDbName)
	{
		return toCamelCase(fromDbName.toLowerCase(), true);
	}
	
	public static String toJavaPropertyName(String fromDbName)
	{
		return toCamelCase(fromDbName.toLowerCase(), false);
	}
	
	/**
	 * Empty segments from leading, trailing or doubled underscores are skipped. Only each
	 * segment's first character is raised, and the rest keeps its case, so order_line_item gives
	 * OrderLineItem, or orderLineItem when firstCharUpper is false. An empty first segment is
	 * skipped before the lowercase branch, so _foo_bar gives FooBar even when firstCharUpper is
	 * false.
	 */
	public static String toCamelCase(String original, boolean firstCharUpper)
	{
		String[] segments = original.split("_");
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < segments.length; i++)
		{
			if(Util.isNullOrEmpty(segments[i]))
				continue;
			if(!firstCharUpper && i==0)
			{
				buf.append(segments[i]);
				continue;
			}
			buf.append(Character.toUpperCase(segments[i].charAt(0)));
			if(segments[i].length()>1)
				buf.append(segments[i].substring(1));
		}
		return buf.toString();
	}
	
	public static String packageToPath(String pkg)
	{
		if(pkg!=null)
			return pkg.replace('.', '/');
		else
			return null;
	}
	
	/**
	 * Both primitive boolean and the Boolean wrapper get the is prefix. The property also goes
	 * through toCamelCase, so first_name gives getFirstName.
	 */
	public static String getGetterMethodName(String property, Class propertyType)
	{
		if(propertyType==Boolean.class || propertyType== boolean.class)
			return "is" + JavaUtils.toCamelCase(property, true);
		else
			return "get" + JavaUtils.toCamelCase(property, true);
	}
	public static String getGetterMethodName(String property, String propertyTypeStr)
	{
		// classForName loads primitive names too, so "boolean" gives the "is" prefix. A type name
		// that cannot be loaded falls back to Object, which gives the "get" prefix.
		Class propertyType = classForName(propertyTypeStr);
		return JavaUtils.getGetterMethodName(property, propertyType != null ? propertyType : Object.class);
	}
	
	public static String getSetterMethodName(String property)
	{
		return "set" + JavaUtils.toCamelCase(property, true);
	}
	
	/**
	 * With usePrimitives, the eight wrapper classes map to their primitives, so Integer gives int.
	 * Other classes, or any class when the flag is false, give the full name from getName, such as
	 * java.lang.Integer.
	 */
	public static String getJavaTypeAsString(Class propertyType, boolean usePrimitives)
	{
		Class propertyClass = propertyType;
		if(usePrimitives)
		{
			if(propertyType==Boolean.class)
				propertyClass = boolean.class;
			else
			{
				if(propertyType==Byte.class)
					propertyClass = byte.class;
				else
				{
					if(propertyType==Character.class)
						propertyClass = char.class;
					else
					{
						if(propertyType==Integer.class)
							propertyClass = int.class;
						else
						{
							if(propertyType==Short.class)
								propertyClass = short.class;
							else
							{
								if(propertyType==Long.class)
									propertyClass = long.class;
								else
								{
									if(propertyType==Float.class)
										propertyClass = float.class;
									else
									{
										if(propertyType==Double.class)
											propertyClass = double.class;
									}
								}
							}
						}
					}
				}
			}
		}
		return propertyClass.getName();
	}
	
	/**
	 * The primitive keywords are matched by hand because Class.forName cannot load them. Any other
	 * name is loaded through Class.forName, and a name that cannot be found returns null.
	 */
	public static Class classForName(String className)
	{
		Class clazz = null;
		if("boolean".equals(className))
			clazz = boolean.class;
		else if("byte".equals(className))
			clazz = byte.class;
		else if("char".equals(className))
			clazz = char.class;
		else if("int".equals(className))
			clazz = int.class;
		else if("short".equals(className))
			clazz = short.class;
		else if("long".equals(className))
			clazz = long.class;
		else if("float".equals(className))
			clazz = float.class;
		else if("double".equals(className))
			clazz = double.class;
		else
			try
			{
				clazz = Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
			}
		return clazz;
	}
	
	/**
	 * Names that cannot be loaded count as non-primitive, and so does java.lang.Integer.
	 */
	public static boolean isPrimitiveType(String className)
	{
		Class c = classForName(className);
		return c!=null? c.isPrimitive() : false;
	}
	
	/**
	 * This and the three tests below match only the exact primitive keyword, not wrapper names
	 * such as java.lang.Long.
	 */
	public static boolean isLong(String className)
	{
		return "long".equals(className);
	}
	
	public static boolean isFloat(String className)
	{
		return "float".equals(className);
	}	
	public static boolean isDouble(String className)
	{
		return "double".equals(className);
	}
	
	public static boolean isBoolean(String typeName)
	{
		return "boolean".equals(typeName);
	}
}
