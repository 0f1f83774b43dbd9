/*
 * Reads and writes the min and max bounds together with both the CTCol and CTColumn arrays of one
 * element.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTColumnsBase extends XmlObject {
    CTCol[] getColArray();

    CTColumn[] getColumnArray();

    int getMin();

    void setColArray(CTCol[] cols);

    void setColumnArray(CTColumn[] columns);

    void setMax(int i);

    void setMin(int i);

    CTCol getCol();

    CTColumn getColumn();

    int getMax();
}
