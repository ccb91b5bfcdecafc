package com.privavik.eclipse.hibernate.tool;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.util.Assert;

/**
 * Modifies FileSystemXmlApplicationContext to suport Eclipse resource model.
 * 
 */
public class MEFileSystemXmlApplicationContext extends
        FileSystemXmlApplicationContext {

    private IProject project;

    public MEFileSystemXmlApplicationContext(IProject project,
            String[] configLocations) throws BeansException {
        // Refresh is deferred with false because getResource needs project, which is only set
        // after super returns.
        super(configLocations, false);
        this.project = project;
        refresh();
    }

    /**
     * Return a Resource handle for the given location. "classpath:" locations
     * are handled by the parent, URLs with relative paths are resolved against
     * the project location and everything else is treated as a project
     * relative path.
     * 
     * @param path
     *            location of the resource
     * @return corresponding Resource handle
     */
    public Resource getResource(String path) {
        Assert.notNull(path, "Location must not be null");

        // "classpath:" locations resolve through the parent, not the project.
        if (path.startsWith("classpath:"))
            return super.getResource(path);

        try {
            // try URL
            URL url = new URL(path);
            return new UrlResource(convertURL(url));
        } catch (MalformedURLException e) {
            // not a URL, hence a resource path
            return getResourceByPath(path);
        }
    }

    /**
     * Return a Resource handle for the given path, resolved relative to the
     * project location. A leading "/" is ignored.
     * 
     * @param path
     *            path to the resource
     * @return corresponding Resource handle
     * @see FileSystemResource
     */
    protected Resource getResourceByPath(String path) {

        // The leading "/" is dropped, so "/WEB-INF/app.xml" resolves to the project location plus
        // "/WEB-INF/app.xml".
        if (path != null && path.startsWith("/")) //$NON-NLS-1$
            path = path.substring(1);
        String location = project.getLocation().toString() + "/" + path;

        return new FileSystemResource(location);
    }

    private URL convertURL(URL url) {
        String filepath = url.getFile();
        if (filepath != null) {
            IPath path = new Path(filepath);
            // A relative file part is made absolute against the project. For example, a file part
            // of "conf/a.xml" becomes the project location plus "/conf/a.xml", with the same
            // protocol and host.
            if (!path.isAbsolute()) {
                String filename = project.getLocation().toString() + "/" + filepath;
                try {
                    url = new URL(url.getProtocol(), url.getHost(), filename);
                } catch (MalformedURLException e) {
                    return null;
                }
            }
        }
        return url;
    }

    protected DefaultListableBeanFactory createBeanFactory() {
        return new DefaultListableBeanFactory(getInternalParentBeanFactory()) {
            // The first failing bean stops eager creation of the remaining singletons, but the
            // context still loads.
            public void preInstantiateSingletons() throws BeansException {
                try {
                    super.preInstantiateSingletons();
                } 
                catch (Exception e) {
                    // tolerate beans that fail to instantiate
                }           
            }
            public void registerBeanDefinition(String beanName,
                    BeanDefinition beanDefinition)
                    throws BeanDefinitionStoreException {
                
                if (beanDefinition == null) {
                    // skip missing bean definitions
                    return;
                }

                super.registerBeanDefinition(beanName, beanDefinition);
            }
        };
    }

}
