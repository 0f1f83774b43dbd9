/*
 * Gets and sets the top and bottom values as long integers.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTPageMargins extends XmlObject {
    long getBottom();

    long getTop();

    void setBottom(long bottom);

    void setTop(long top);
}
