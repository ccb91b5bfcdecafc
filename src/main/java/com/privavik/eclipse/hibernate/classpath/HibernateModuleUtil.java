/*
 * Classifies library modules as Hibernate modules by testing their id against fixed prefixes. Each
 * check needs a non-null module with a non-empty id, and otherwise returns false. Because the
 * checks use startsWith, the prefixes nest: an id starting with "Hibernate3_1" also passes
 * isHibernate3Module and isHibernateModule.
 */
package com.privavik.eclipse.hibernate.classpath;

import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.util.Util;

public class HibernateModuleUtil {
    /**
     * Prefix of every other prefix below, so isHibernateModule is true for any id that the more
     * specific checks accept.
     */
    public static final String HIBERNATE_MODULE_ID_PREFIX = "Hibernate";
    public static final String HIBERNATE2_MODULE_ID_PREFIX = "Hibernate2";
    /**
     * Also a prefix of "Hibernate3_1" and "Hibernate3_2", so a 3.1 or 3.2 module id counts as a
     * Hibernate3 module too.
     */
    public static final String HIBERNATE3_MODULE_ID_PREFIX = "Hibernate3";
    public static final String HIBERNATE3_1_MODULE_ID_PREFIX = "Hibernate3_1";
    public static final String HIBERNATE3_2_MODULE_ID_PREFIX = "Hibernate3_2";
    
    
    
    
    /**
     * Only static helpers, so no instances are allowed.
     */
    private HibernateModuleUtil() {}
    
    /**
     * Returns true if the given the module is in the Hibernate set of modules
     */
    public static boolean isHibernateModule(Module module) {
        // Example: an id of "Hibernate2Core" passes this check and isHibernate2Module but fails
        // isHibernate3Module; a null module or an empty id gives false with no exception.
        if (module != null && !Util.isNullOrEmpty(module.getId()) && module.getId().startsWith(HIBERNATE_MODULE_ID_PREFIX)) {
            return true;
        }
        return false;
    }
    
    public static boolean isHibernate2Module(Module module) {
        if (module != null && !Util.isNullOrEmpty(module.getId()) && module.getId().startsWith(HIBERNATE2_MODULE_ID_PREFIX)) {
            return true;
        }
        return false;
    }
    
    public static boolean isHibernate3Module(Module module) {
        if (module != null && !Util.isNullOrEmpty(module.getId()) && module.getId().startsWith(HIBERNATE3_MODULE_ID_PREFIX)) {
            return true;
        }
        return false;
    }
    
    public static boolean isHibernate31Module(Module module) {
        if (module != null && !Util.isNullOrEmpty(module.getId()) && module.getId().startsWith(HIBERNATE3_1_MODULE_ID_PREFIX)) {
            return true;
        }
        return false;
    }
    
    public static boolean isHibernate32Module(Module module) {
        if (module != null && !Util.isNullOrEmpty(module.getId()) && module.getId().startsWith(HIBERNATE3_2_MODULE_ID_PREFIX)) {
            return true;
        }
        return false;
    }
    
    
}
