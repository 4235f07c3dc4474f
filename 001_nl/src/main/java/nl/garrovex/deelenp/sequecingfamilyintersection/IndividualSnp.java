/*
 * Pairs a GffSnp with one nucleotide byte so that one site carrying different nucleotides yields
 * distinct values; equality, hashing and ordering all use both fields.
 */
package nl.garrovex.deelenp.sequecingfamilyintersection;

import nl.garrovex.deelenp.sequenceData.GffSnp;

/**
 * A GffSnp with a specific nucleotide from a specific individual
 */
public class IndividualSnp implements Comparable<IndividualSnp>{
	
	private GffSnp gffSnp;
	private byte nucleotide;
	
	public IndividualSnp(GffSnp gffSnp, byte nucleotide){
		this.gffSnp = gffSnp;
		this.nucleotide = nucleotide;
	}

	public GffSnp getGffSnp() {
		return gffSnp;
	}

	public byte getNucleotide() {
		return nucleotide;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final IndividualSnp other = (IndividualSnp) obj;
		// The same reference, including both null, passes; otherwise the GffSnp objects must be
		// equal.
		if (this.gffSnp != other.gffSnp && (this.gffSnp == null || !this.gffSnp.equals(other.gffSnp))) {
			return false;
		}
		if (this.nucleotide != other.nucleotide) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 29 * hash + (this.gffSnp != null ? this.gffSnp.hashCode() : 0);
		// Matches equals: both fields feed the hash.
		hash = 29 * hash + this.nucleotide;
		return hash;
	}

	public int compareTo(IndividualSnp other) {
		int gffCompater = this.gffSnp.compareTo(other.gffSnp);
		// Ties on the GffSnp fall back to the nucleotide byte difference; this.gffSnp must be
		// non-null.
		return gffCompater == 0 ? this.nucleotide - other.nucleotide : gffCompater;
	}
}
