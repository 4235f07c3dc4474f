package nl.garrovex.deelenp.annotateintersectionoverview.annotations;

/**
 *
 *         Provides annotation headers for file
 */
public interface AnnotationSource {

    /**
     * Headers naming the annotation columns this source supplies.
     */
    public String[] getAnnotationHeaders();

    public int getNumberOfAnnotationProperties();

}
