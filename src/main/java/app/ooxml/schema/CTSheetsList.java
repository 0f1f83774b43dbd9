/*
 * Returns all CTSheet entries of this element as an array.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTSheetsList extends XmlObject {
    CTSheet[] getSheetArray();
}
