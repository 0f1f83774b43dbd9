/*
 * Accesses an element's id and ref strings and sets its row; isSetId tells whether the optional id
 * is present.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTCellRef extends XmlObject {
    String getId();

    String getRef();

    boolean isSetId();

    void setId(String id);

    void setRef(String ref);

    void setRow(long row);
}
