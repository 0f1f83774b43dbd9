/*
 * Exposes the ID and namespace strings of one element through getters only.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTRelationship extends XmlObject {
    String getID();

    String getNamespace();
}
