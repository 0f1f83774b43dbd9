/*
 * Gets and sets one PasswordHashType.Value on this element.
 */
package app.ooxml.schema;

import org.apache.xmlbeans.XmlObject;

public interface CTSheetProtection extends XmlObject {
    PasswordHashType.Value getPasswordHash();

    void setPasswordHash(PasswordHashType.Value value);
}
