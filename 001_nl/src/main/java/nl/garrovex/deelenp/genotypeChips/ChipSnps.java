/*
 * Loads a tab-separated file of chromosome and position pairs into per-chromosome position sets
 * and answers whether a given pair was listed.
 */
package nl.garrovex.deelenp.genotypeChips;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

public class ChipSnps {

    /**
     * Chromosome to its listed positions; a repeated line adds nothing because the value is a set.
     */
    private HashMap<String, HashSet<Integer>> snps;
    private Pattern TAB_PATTERN = Pattern.compile("\\t");

    public ChipSnps(String filePath) throws FileNotFoundException, IOException {
        snps = new HashMap<String, HashSet<Integer>>();

        BufferedReader chipReader = new BufferedReader(new FileReader(filePath));

        String line;

        try {
            while ((line = chipReader.readLine()) != null) {

                String[] values = TAB_PATTERN.split(line);

                String chromosome = values[0];
                // Cells past the second are ignored; a non-numeric position throws
                // NumberFormatException and the finally block still closes the reader.
                Integer position = Integer.valueOf(values[1]);

                HashSet<Integer> chromosomeSnps;

                if (snps.containsKey(chromosome)) {
                    chromosomeSnps = snps.get(chromosome);
                } else {
                    chromosomeSnps = new HashSet<Integer>();
                    snps.put(chromosome, chromosomeSnps);
                }

                chromosomeSnps.add(position);

            }
        } finally {
            chipReader.close();
        }

    }

    public boolean containsSnp(String chromosome, int position) {
        // An unlisted chromosome gives false instead of a lookup on null.
        return snps.containsKey(chromosome) ? snps.get(chromosome).contains(position) : false;
    }
}
