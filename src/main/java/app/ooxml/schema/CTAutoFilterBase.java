/*
 * Exposes an indexed list of string values that can be read, replaced by position, appended and
 * counted.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTAutoFilterBase extends XmlObject {
    String getValueAt(int i);

    void addValue(String t);

    String[] getValues();

    void setValue(int i, String t);

    int sizeOf();
}
