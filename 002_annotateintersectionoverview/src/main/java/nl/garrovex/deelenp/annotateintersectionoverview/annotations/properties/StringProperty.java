/*
 * Wraps one text annotation value and returns it through getProperty.
 */
package nl.garrovex.deelenp.annotateintersectionoverview.annotations.properties;

import nl.garrovex.deelenp.annotateintersectionoverview.annotations.AnnotationProperty;

/**
 * 
 *         String property
 */
public class StringProperty implements AnnotationProperty {

    private String property;

    public StringProperty(String property){
        this.property = property;
    }

    /**
     * Returns the stored reference as is, so a null passed to the constructor comes back as null.
     */
    public String getProperty() {
        return property;
    }
}
