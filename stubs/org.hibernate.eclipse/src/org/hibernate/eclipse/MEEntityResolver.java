/*
 * Stand-in for the Hibernate Tools Eclipse class of this name: the entity resolver that console
 * configurations name in their preferences. It resolves Hibernate DTDs offline from the Hibernate
 * jars in this bundle, also for system ids Hibernate's own resolver does not know, such as
 * http://www.hibernate.org/dtd/hibernate-configuration-3.0.dtd.
 */
package org.hibernate.eclipse;

import java.io.InputStream;

import org.hibernate.util.DTDEntityResolver;
import org.xml.sax.InputSource;

public class MEEntityResolver extends DTDEntityResolver {

  public InputSource resolveEntity(String publicId, String systemId) {
    InputSource source = super.resolveEntity(publicId, systemId);
    if (source == null && systemId != null && systemId.endsWith(".dtd")) {
      String name = systemId.substring(systemId.lastIndexOf('/') + 1);
      InputStream in = MEEntityResolver.class.getClassLoader().getResourceAsStream("org/hibernate/" + name);
      if (in != null) {
        source = new InputSource(in);
        source.setSystemId(systemId);
      }
    }
    return source;
  }
}
