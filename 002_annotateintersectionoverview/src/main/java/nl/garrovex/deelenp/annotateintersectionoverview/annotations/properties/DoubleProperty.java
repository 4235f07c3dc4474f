/*
 * Wraps one double annotation value, giving the raw number through getPropertyValue and its text
 * form through getProperty.
 */
package nl.garrovex.deelenp.annotateintersectionoverview.annotations.properties;

import nl.garrovex.deelenp.annotateintersectionoverview.annotations.AnnotationProperty;

/**
 *
 *         Double property
 */
public class DoubleProperty implements AnnotationProperty {
    private double property;

    public DoubleProperty(double property){
        this.property = property;
    }

    public double getPropertyValue(){
        return property;
    }

    /**
     * String.valueOf uses Java's double format, so 2 becomes "2.0" and 0.00001 becomes "1.0E-5".
     */
    public String getProperty() {
        return String.valueOf(property);
    }
}
