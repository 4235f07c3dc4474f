/*
 * Keeps an ordered list of Sample objects, read from a tab-separated file of sample id, family id
 * and population, or built empty and filled internally. Grouping methods split the list into new
 * SampleSets keyed by family or population; those subsets hold the same Sample objects, not
 * copies, so changes to a Sample show in every set.
 */
package nl.garrovex.deelenp.sequecingfamilyintersection;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

public class SampleSet implements Iterable<Sample> {

    private ArrayList<Sample> samples;
    /**
     * Pattern to split tabs
     */
    private static final Pattern TAB_PATTERN = Pattern.compile("\\t");

    public SampleSet(String sampleFilePath) throws FileNotFoundException, IOException {
        samples = new ArrayList<Sample>();

        BufferedReader sampleFileReader = new BufferedReader(new FileReader(sampleFilePath));

        String line;

        // loop though the samples
        try {
            while ((line = sampleFileReader.readLine()) != null) {

                // Cells after the third are ignored; a line with fewer than three cells throws
                // ArrayIndexOutOfBoundsException and the finally block closes the reader.
                String[] cells = TAB_PATTERN.split(line);

                // add sample to collection
                addSample(new Sample(cells[0], cells[1], cells[2]));
            }
        } finally {
            sampleFileReader.close();
        }
    }

    /**
     * Empty set used as a bucket when grouping; addSample is private, so only this class fills it.
     */
    public SampleSet() {
        samples = new ArrayList<Sample>();
    }

    /**
     * Returns the live list, so callers adding or removing here change this set.
     */
    public ArrayList<Sample> getSamples() {
        return samples;
    }

    public Iterator<Sample> iterator() {
        return samples.iterator();
    }

    /**
     * Gets all the samples from the same family seperated into a subset for each family
     *
     * @return hashmap with familyId as key and the samples of the family as values
     */
    public HashMap<String, SampleSet> getFamilySampleSets() {
        HashMap<String, SampleSet> familySampleSets = new HashMap<String, SampleSet>();

        SampleSet familySampleSet;
        for (Sample sample : samples) {

            // The first sample of a family creates its bucket and later ones reuse it, keeping
            // file order: A(F1), B(F2), C(F1) gives F1=[A,C], F2=[B].
            if (!familySampleSets.containsKey(sample.getFamilyId())) {
                familySampleSet = new SampleSet();
                familySampleSets.put(sample.getFamilyId(), familySampleSet);
            } else {
                familySampleSet = familySampleSets.get(sample.getFamilyId());
            }

            familySampleSet.addSample(sample);
        }

        return familySampleSets;
    }

    public HashMap<String, SampleSet> getPopulationSampleSets() {
        HashMap<String, SampleSet> populaitonSampleSets = new HashMap<String, SampleSet>();

        SampleSet populationSampleSet;
        for (Sample sample : samples) {

            // Same grouping as for families, keyed on population.
            if (!populaitonSampleSets.containsKey(sample.getPopulation())) {
                populationSampleSet = new SampleSet();
                populaitonSampleSets.put(sample.getPopulation(), populationSampleSet);
            } else {
                populationSampleSet = populaitonSampleSets.get(sample.getPopulation());
            }

            populationSampleSet.addSample(sample);
        }

        return populaitonSampleSets;
    }

    private void addSample(Sample sample) {
        samples.add(sample);
    }

    public int size() {
        return samples.size();
    }

    public Sample get(int i) {
        return samples.get(i);
    }
}
