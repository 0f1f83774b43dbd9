/*
 * Gets and sets one DefinedNameType.Value on this XML element.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTDefinedNames extends XmlObject {
    DefinedNameType.Value getDefinedName();

    void setDefinedName(DefinedNameType.Value value);
}
