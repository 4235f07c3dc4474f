package nl.garrovex.deelenp.sequenceData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * The SNPs of one sample's GFF3 file: seqid, source, type, start, end, score, strand, phase and
 * attributes, tab-separated; lines starting with '#' are skipped. The attributes are key=value
 * pairs separated by ';': rsNumber, alleles (e.g. A/G), gene, function, residueChange and
 * mRnaPosition. The SNPs are kept sorted, so the order of the file's lines does not matter.
 */
public class GffFile {

    private static final Pattern TAB_PATTERN = Pattern.compile("\\t");
    private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile(";");
    private TreeSet<GffSnp> snps;
    /**
     * Walks the SNPs in order for readSnp; set back to the first SNP by resetFile.
     */
    private Iterator<GffSnp> snpReader;
    private GffSnp currentSnp;

    public GffFile(File gffFile) throws FileNotFoundException, IOException {
        snps = new TreeSet<GffSnp>();
        BufferedReader reader = new BufferedReader(new FileReader(gffFile));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] cells = TAB_PATTERN.split(line);
                HashMap<String, String> attributes = new HashMap<String, String>();
                for (String attribute : ATTRIBUTE_PATTERN.split(cells[8])) {
                    int separator = attribute.indexOf('=');
                    if (separator > 0) {
                        attributes.put(attribute.substring(0, separator).trim(), attribute.substring(separator + 1).trim());
                    }
                }
                String mRnaPosition = getAttribute(attributes, "mRnaPosition");
                snps.add(new GffSnp(cells[0], Integer.parseInt(cells[3]), (byte) cells[6].charAt(0), (byte) cells[7].charAt(0),
                        getAttribute(attributes, "alleles").replace("/", "").getBytes(), getAttribute(attributes, "rsNumber"),
                        getAttribute(attributes, "gene"), getAttribute(attributes, "function"), getAttribute(attributes, "residueChange"),
                        cells[8], mRnaPosition.equals("") ? 0 : Integer.parseInt(mRnaPosition)));
            }
        } finally {
            reader.close();
        }
        resetFile();
    }

    private static String getAttribute(HashMap<String, String> attributes, String key) {
        return attributes.containsKey(key) ? attributes.get(key) : "";
    }

    /**
     * Sorts before every SNP of the file at this chromosome and position.
     */
    private static GffSnp firstPossibleSnp(String chromosome, int position) {
        return new GffSnp(chromosome, position, (byte) 0, (byte) 0, new byte[0], "", "", "", "", "", 0);
    }

    private static boolean isAt(GffSnp snp, String chromosome, int position) {
        return snp != null && snp.getChromosome().equals(chromosome) && snp.getPosition() == position;
    }

    /**
     * True when the file lists a SNP at this chromosome and position.
     */
    public boolean findSnp(String chromosome, int position) {
        return isAt(snps.ceiling(firstPossibleSnp(chromosome, position)), chromosome, position);
    }

    /**
     * Returns the SNP at this chromosome and position, or null when the file lists none. After
     * resetFile the calls must come in order of chromosome name as text, then position.
     */
    public GffSnp readSnp(String chromosome, int position) {
        GffSnp wanted = firstPossibleSnp(chromosome, position);
        while (currentSnp != null && currentSnp.compareTo(wanted) < 0) {
            currentSnp = snpReader.hasNext() ? snpReader.next() : null;
        }
        return isAt(currentSnp, chromosome, position) ? currentSnp : null;
    }

    public void resetFile() {
        snpReader = snps.iterator();
        currentSnp = snpReader.hasNext() ? snpReader.next() : null;
    }
}
