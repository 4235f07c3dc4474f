package nl.garrovex.deelenp.sequenceData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Folder holding a <sampleId>.gff file per sample.
 */
public class GffData {

    private String folderPath;

    public GffData(String folderPath) {
        this.folderPath = folderPath;
    }

    /**
     * Throws FileNotFoundException when the sample has no .gff file.
     */
    public GffFile loadIndividual(String sampleId) throws FileNotFoundException, IOException {
        return new GffFile(new File(folderPath, sampleId + ".gff"));
    }
}
