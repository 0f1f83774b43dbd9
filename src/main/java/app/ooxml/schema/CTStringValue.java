/*
 * Writes one string value into this element through setVal.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTStringValue extends XmlObject {
    void setVal(String value);
}
