/*
 * Value holder for one read position: chromosome, position and nucleotide are fixed at
 * construction, and only the QC flag can change afterwards.
 */
package nl.garrovex.deelenp.sequenceData;

/**
 * One sequenced position of one sample. It has not passed QC until setPassedQc(true) is called.
 */
public class SequenceNucleotide {

    private String chromosome;
    private int position;
    /**
     * The nucleotide letter as a byte, e.g. 'C' stored as 67.
     */
    private byte nucleotide;
    private boolean passedQc;

    public SequenceNucleotide(String chromosome, int position, byte nucleotide) {
        this.chromosome = chromosome;
        this.position = position;
        this.nucleotide = nucleotide;
        this.passedQc = false;
    }

    public String getChromosome() {
        return chromosome;
    }

    public int getPosition() {
        return position;
    }

    public byte getNucleotide() {
        return nucleotide;
    }

    public boolean isPassedQc() {
        return passedQc;
    }

    public void setPassedQc(boolean passedQc) {
        this.passedQc = passedQc;
    }
}
