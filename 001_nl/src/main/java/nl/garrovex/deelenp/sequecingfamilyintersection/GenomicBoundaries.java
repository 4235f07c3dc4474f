/*
 * Reads tab-separated genomic intervals, groups them by chromosome, sorts each group by start, and
 * answers whether a position lies inside any interval of its chromosome. The margin only widens
 * intervals at query time, in isInBoundary.
 */
package nl.garrovex.deelenp.sequecingfamilyintersection;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Pattern;

public class GenomicBoundaries {

	private HashMap<String, ArrayList<GenomicBoundary>> genomicsBoundarys;
	private static final Pattern TAB_PATTERN = Pattern.compile("\\t");
	/**
	 * Extra positions allowed on each side of every interval; stays 0 unless the two-argument
	 * constructor sets it.
	 */
	private int margin = 0;

	public GenomicBoundaries(String genomicsBoundarysFilePath) throws FileNotFoundException, IOException {
		genomicsBoundarys = new HashMap<String, ArrayList<GenomicBoundary>>();

		BufferedReader genomicsBoundarysReader = new BufferedReader(new FileReader(genomicsBoundarysFilePath));

		String line;

		try {
			while ((line = genomicsBoundarysReader.readLine()) != null) {

				String[] cells = TAB_PATTERN.split(line);
				ArrayList<GenomicBoundary> chromosomeBoundarys;

				if (!genomicsBoundarys.containsKey(cells[0])) {
					chromosomeBoundarys = new ArrayList<GenomicBoundary>();
					genomicsBoundarys.put(cells[0], chromosomeBoundarys);
				} else {
					chromosomeBoundarys = genomicsBoundarys.get(cells[0]);
				}

				// Three cells give an unnamed interval; any other count reads the fourth cell as
				// the name, so such a line needs at least four cells.
				if (cells.length == 3) {
					chromosomeBoundarys.add(new GenomicBoundary(cells[0], Integer.parseInt(cells[1]), Integer.parseInt(cells[2])));
				} else {
					chromosomeBoundarys.add(new GenomicBoundary(cells[0], Integer.parseInt(cells[1]), Integer.parseInt(cells[2]), cells[3]));
				}

			}
		} finally {
			genomicsBoundarysReader.close();
		}

		for (ArrayList<GenomicBoundary> chromosomeBoundarys : genomicsBoundarys.values()) {
			// Sorts by GenomicBoundary.compareTo, which is by start here because every list holds
			// one chromosome.
			Collections.sort(chromosomeBoundarys);
		}
	}

	public GenomicBoundaries(String genomicsBoundarysFilePath, int margin) throws FileNotFoundException, IOException {
		this(genomicsBoundarysFilePath);
		// Set after the file is fully loaded; loading does not use it.
		this.margin = margin;
	}

	public boolean isChromosomeInBoundary(String chromosome) {
		return genomicsBoundarys.containsKey(chromosome);
	}

	public ArrayList<GenomicBoundary> getGenomicsBoundarys(String chromosome) {
		return genomicsBoundarys.get(chromosome);
	}

	public Set<String> getChromosomes() {
		return genomicsBoundarys.keySet();
	}

	public boolean isInBoundary(String chromosome, int position) {

		if (isChromosomeInBoundary(chromosome)) {
			ArrayList<GenomicBoundary> chromosomeBoundarys = genomicsBoundarys.get(chromosome);

                    for (GenomicBoundary boundary : chromosomeBoundarys) {
                        // Scans in sorted order and stops at the first hit; with margin 10, an
                        // interval 100-200 accepts 90 through 210.
                        if (boundary.isInBoundarie(position, margin)) {
                            return true;
                        }
                    }

		}

		return false;
	}

}
