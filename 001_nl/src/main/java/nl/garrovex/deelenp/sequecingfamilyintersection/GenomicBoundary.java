/*
 * Holds one inclusive chromosome interval with an optional name and orders intervals by
 * chromosome, then by start.
 */
package nl.garrovex.deelenp.sequecingfamilyintersection;

public class GenomicBoundary implements Comparable<GenomicBoundary>{
	
	private String chromosome;
	private int start;
	private int stop;
	private String name;
	
	public GenomicBoundary(String chromosome, int start, int stop){
		this.chromosome = chromosome;
		this.start = start;
		this.stop = stop;
		this.name = null;
		
	}

	public GenomicBoundary(String chromosome, int start, int stop, String name){
		this.chromosome = chromosome;
		this.start = start;
		this.stop = stop;
		this.name = name;
		
	}
	
	public String getChromosome() {
		return chromosome;
	}

	public int getStart() {
		return start;
	}

	public int getStop() {
		return stop;
	}
	
	/**
	 * Null for intervals built without a name, such as those from three-cell lines.
	 */
	public String getName(){
		return name;
	}

	public int compareTo(GenomicBoundary o) {
		
		
		if(chromosome.equals(o.chromosome)){
			return start - o.start;
		} else {
			// Chromosomes compare as strings, so "10" sorts before "2"; within one chromosome a
			// smaller start comes first.
			return chromosome.compareTo(o.chromosome);
		}
	}
	
	public boolean isInBoundarie(int position){
		return (position >= start && position <= stop);
	}
	
	public boolean isInBoundarie(int position, int margin){
		// Both ends are inclusive and widened by margin: start 100, stop 200, margin 5 accepts 95
		// to 205.
		return (position >= start - margin && position <= stop + margin);
	}

}
