/*
 * Wraps one int annotation value, giving the raw number through getPropertyValue and its text form
 * through getProperty.
 */
package nl.garrovex.deelenp.annotateintersectionoverview.annotations.properties;

import nl.garrovex.deelenp.annotateintersectionoverview.annotations.AnnotationProperty;

/**
 *
 *         Int property
 */
public class IntProperty implements AnnotationProperty {

    private int property;

    public IntProperty(int property){
        this.property = property;
    }

    public int getPropertyValue(){
        return property;
    }

    /**
     * Gives plain decimal text, so -42 becomes "-42".
     */
    public String getProperty() {
        return String.valueOf(property);
    }
}
