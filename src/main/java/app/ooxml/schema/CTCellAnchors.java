/*
 * Adds, reads by index, or lists all anchor entries, each typed as CTPageMargins.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTCellAnchors extends XmlObject {
    CTPageMargins addNewAnchor();

    CTPageMargins getAnchorArray(int i);

    CTPageMargins[] getAnchorArray();
}
