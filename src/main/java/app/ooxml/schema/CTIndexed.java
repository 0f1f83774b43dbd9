/*
 * Holds one int property, read with getX and written with setX.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTIndexed extends XmlObject {
    int getX();

    void setX(int i);
}
