/*
 * Streams one sample's nucleotides at a time. loadIndividual closes any open reader and opens the
 * sample's file. Each readNextNucleotide call then reads lines until one has a quality (fourth
 * column) of at least 20. At end of file the reader is closed and dropped, so later calls return
 * null until the next loadIndividual.
 */
package nl.garrovex.deelenp.sequenceData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Reads <folder>/<sampleId><extension>: tab-separated lines of chromosome, position, nucleotide
 * and quality. Only nucleotides with a quality of 20 or more are returned, in file order.
 */
public class SequenceDataQ20 implements SequenceData {

    private static final Pattern TAB_PATTERN = Pattern.compile("\\t");
    private static final int MINIMUM_QUALITY = 20;
    private String folderPath;
    private String extension;
    private BufferedReader reader;

    public SequenceDataQ20(String folderPath, String extension) {
        this.folderPath = folderPath;
        this.extension = extension;
        this.reader = null;
    }

    public void loadIndividual(String sampleId) throws FileNotFoundException, IOException {
        if (reader != null) {
            reader.close();
        }
        reader = new BufferedReader(new FileReader(new File(folderPath, sampleId + extension)));
    }

    public SequenceNucleotide readNextNucleotide() throws IOException {
        if (reader == null) {
            return null;
        }
        String line;
        while ((line = reader.readLine()) != null) {
            String[] cells = TAB_PATTERN.split(line);
            // Quality 19 is skipped and 20 is kept; a non-numeric quality throws
            // NumberFormatException.
            if (Integer.parseInt(cells[3]) >= MINIMUM_QUALITY) {
                // Only the first character of the nucleotide column is kept.
                return new SequenceNucleotide(cells[0], Integer.parseInt(cells[1]), (byte) cells[2].charAt(0));
            }
        }
        reader.close();
        reader = null;
        return null;
    }
}
