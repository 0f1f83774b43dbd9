/*
 * Reads and writes the column number, reference string and CTText content of one XML element.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTAnchorText extends XmlObject {
    long getCol();

    String getRef();

    CTText getText();

    void setCol(long col);

    void setRef(String ref);

    void setText(CTText text);
}
