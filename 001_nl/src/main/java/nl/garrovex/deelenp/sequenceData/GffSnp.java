/*
 * Holds one SNP from a GFF line as plain fields with getters. compareTo orders SNPs by chromosome
 * name as text, then position, then allele bytes, and finally allele count. equals is true exactly
 * when compareTo gives 0, and hashCode mixes those same three fields, so sorted and hashed sets
 * agree on which SNPs are duplicates.
 */
package nl.garrovex.deelenp.sequenceData;

import java.util.Arrays;

/**
 * A SNP as described by a GFF file. SNPs are ordered by chromosome name as text, then position,
 * then alleles; equals and hashCode agree with that order.
 */
public class GffSnp implements Comparable<GffSnp> {

    private String chromosome;
    private int position;
    private byte strand;
    private byte frame;
    /**
     * Allele letters without the '/', so "A/G" is stored as {'A','G'}; getAlleles returns this
     * array itself, so changing its contents moves the SNP in the sort order.
     */
    private byte[] alleles;
    private String rsNumber;
    private String gene;
    private String function;
    private String residueChange;
    private String attributes;
    private int mRnaPosition;

    public GffSnp(String chromosome, int position, byte strand, byte frame, byte[] alleles, String rsNumber, String gene, String function, String residueChange, String attributes, int mRnaPosition) {
        this.chromosome = chromosome;
        this.position = position;
        this.strand = strand;
        this.frame = frame;
        this.alleles = alleles;
        this.rsNumber = rsNumber;
        this.gene = gene;
        this.function = function;
        this.residueChange = residueChange;
        this.attributes = attributes;
        this.mRnaPosition = mRnaPosition;
    }

    public String getChromosome() {
        return chromosome;
    }

    public int getPosition() {
        return position;
    }

    public byte getStrand() {
        return strand;
    }

    public byte getFrame() {
        return frame;
    }

    public byte[] getAlleles() {
        return alleles;
    }

    public String getRsNumber() {
        return rsNumber;
    }

    public String getGene() {
        return gene;
    }

    public String getFunction() {
        return function;
    }

    public String getResidueChange() {
        return residueChange;
    }

    public String getAttributes() {
        return attributes;
    }

    public int getmRnaPosition() {
        return mRnaPosition;
    }

    /**
     * True when both alleles are the same, e.g. A/A.
     */
    public boolean isHomozygous() {
        // Needs at least two allele bytes; with fewer, the index access throws.
        return alleles[0] == alleles[1];
    }

    public int compareTo(GffSnp other) {
        if (!chromosome.equals(other.chromosome)) {
            // Text order, so "10" sorts before "2".
            return chromosome.compareTo(other.chromosome);
        }
        if (position != other.position) {
            // Compared rather than subtracted, because the difference of two distant ints can
            // overflow and flip its sign.
            return position < other.position ? -1 : 1;
        }
        for (int i = 0; i < alleles.length && i < other.alleles.length; i++) {
            if (alleles[i] != other.alleles[i]) {
                // E.g. 'A' (65) against 'G' (71) gives -6. When one array is a prefix of the
                // other, the shorter sorts first, so empty alleles come before every SNP at that
                // position.
                return alleles[i] - other.alleles[i];
            }
        }
        return alleles.length - other.alleles.length;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return compareTo((GffSnp) obj) == 0;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + chromosome.hashCode();
        hash = 29 * hash + position;
        hash = 29 * hash + Arrays.hashCode(alleles);
        return hash;
    }
}
