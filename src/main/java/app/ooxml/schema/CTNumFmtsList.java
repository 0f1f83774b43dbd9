/*
 * Returns every CTNumFmtEntry held by this element as one array.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTNumFmtsList extends XmlObject {
    CTNumFmtEntry[] getNumFmtArray();
}
