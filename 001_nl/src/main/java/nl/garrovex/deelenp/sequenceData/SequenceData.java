package nl.garrovex.deelenp.sequenceData;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the sequenced nucleotides of one sample at a time.
 */
public interface SequenceData {

    /**
     * Opens the data of the sample; throws FileNotFoundException when the sample has none.
     */
    public void loadIndividual(String sampleId) throws FileNotFoundException, IOException;

    /**
     * Returns the next nucleotide of the loaded sample, or null at the end of its data.
     */
    public SequenceNucleotide readNextNucleotide() throws IOException;
}
