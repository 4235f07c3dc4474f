package nl.garrovex.deelenp.annotateintersectionoverview.annotations;

/**
 * Specialized annotation for chromosomal location based annotations
 *         
 */
public interface AnnotationSourcePosition extends AnnotationSource {

    /**
     * Looks up annotations by chromosome name and position, not SNP identifier.
     */
    public AnnotationProperty[] getAnnotationForPosition(String chromosome, int position);


}
