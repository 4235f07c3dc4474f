/*
 * Serves annotations for genomic positions from a fixed in-memory table. The column definitions
 * supply both the header names and the typed values. A lookup scans the rows for one whose
 * chromosome matches after trimChr on both sides and whose position is equal. main prints a header
 * line, then one line per query with the chromosome and position followed by the annotation
 * values.
 */
import nl.garrovex.deelenp.annotateintersectionoverview.ToolBox;
import nl.garrovex.deelenp.annotateintersectionoverview.annotations.AnnotationProperty;
import nl.garrovex.deelenp.annotateintersectionoverview.annotations.AnnotationSourcePosition;
import nl.garrovex.deelenp.annotateintersectionoverview.annotations.properties.DoubleProperty;
import nl.garrovex.deelenp.annotateintersectionoverview.annotations.properties.IntProperty;
import nl.garrovex.deelenp.annotateintersectionoverview.annotations.properties.PropertyTypes;
import nl.garrovex.deelenp.annotateintersectionoverview.annotations.properties.StringProperty;
import nl.garrovex.deelenp.annotateintersectionoverview.annotations.sources.AnnotationSourceColumn;

/**
 * Example caller of the annotation library: a position annotation source over a few rows of
 * chromosome, position, gene, read depth and score.
 */
public class PositionAnnotationExample implements AnnotationSourcePosition {

    /**
     * One row uses "7" and the other "chrX", so lookups must match with or without the prefix.
     */
    private static final String[][] ROWS = {
        {"7", "117199644", "CFTR", "31", "0.92"},
        {"chrX", "153296777", "MECP2", "12", "0.35"}};
    /**
     * Each entry names the row index to read, the value type and the header; indexes 2 to 4 skip
     * chromosome and position.
     */
    private static final AnnotationSourceColumn[] COLUMNS = {
        new AnnotationSourceColumn(2, PropertyTypes.STRING, "Gene"),
        new AnnotationSourceColumn(3, PropertyTypes.INT, "Depth"),
        new AnnotationSourceColumn(4, PropertyTypes.DOUBLE, "Score")};

    public String[] getAnnotationHeaders() {
        String[] headers = new String[COLUMNS.length];
        for (int i = 0; i < COLUMNS.length; i++) {
            headers[i] = COLUMNS[i].getHead();
        }
        return headers;
    }

    public int getNumberOfAnnotationProperties() {
        return COLUMNS.length;
    }

    /**
     * Returns values in COLUMNS order from the first matching row, or null when no row matches.
     */
    public AnnotationProperty[] getAnnotationForPosition(String chromosome, int position) {
        for (String[] row : ROWS) {
            // E.g. the query "chr7" trims to "7" and matches the first row; "X" matches "chrX".
            if (ToolBox.trimChr(row[0]).equals(ToolBox.trimChr(chromosome)) && Integer.parseInt(row[1]) == position) {
                AnnotationProperty[] properties = new AnnotationProperty[COLUMNS.length];
                for (int i = 0; i < COLUMNS.length; i++) {
                    String cell = row[COLUMNS[i].getColumn()];
                    // INT and DOUBLE cells are parsed and throw NumberFormatException on bad text;
                    // every other type, STRING included, keeps the text.
                    switch (COLUMNS[i].getType()) {
                        case INT:
                            properties[i] = new IntProperty(Integer.parseInt(cell));
                            break;
                        case DOUBLE:
                            properties[i] = new DoubleProperty(Double.parseDouble(cell));
                            break;
                        default:
                            properties[i] = new StringProperty(cell);
                    }
                }
                return properties;
            }
        }
        return null;
    }

    public static void main(String[] args) {
        AnnotationSourcePosition source = new PositionAnnotationExample();
        System.out.println("Chromosome\tPosition\t" + String.join("\t", source.getAnnotationHeaders()));
        String[][] queries = {{"chr7", "117199644"}, {"7", "117199644"}, {"X", "153296777"}};
        for (String[] query : queries) {
            StringBuilder line = new StringBuilder(query[0] + "\t" + query[1]);
            // Each query here matches a row; an unmatched one would return null, which this loop
            // cannot iterate.
            for (AnnotationProperty property : source.getAnnotationForPosition(query[0], Integer.parseInt(query[1]))) {
                line.append('\t').append(property.getProperty());
            }
            System.out.println(line);
        }
    }
}
