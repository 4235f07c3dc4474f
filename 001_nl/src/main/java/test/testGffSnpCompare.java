/*
 * Puts two GffSnp objects into a TreeMap and prints the value looked up for each. The two share
 * their first two constructor arguments but differ in their allele arguments. The output shows
 * whether GffSnp ordering keeps them apart as separate keys.
 */
package test;

import java.util.TreeMap;

import nl.garrovex.deelenp.sequenceData.GffSnp;

public class testGffSnpCompare {

    public static void main (String[] args){

        byte[] snp1Alleles = new byte[]{(byte)'G',(byte)'A'};
        GffSnp snp1 = new GffSnp("1", 1, (byte)'A', (byte)'A', snp1Alleles, " ", " ", " ", " ", " ", 0);

        byte[] snp2Alleles = new byte[]{(byte)'G',(byte)'G'};
        GffSnp snp2 = new GffSnp("1", 1, (byte)'G', (byte)'G', snp2Alleles, " ", " ", " ", " ", " ", 0);

        TreeMap<GffSnp, String> testMap = new TreeMap<GffSnp, String>();

        testMap.put(snp1, "snp1");
        testMap.put(snp2, "snp2");

        System.out.println(testMap.get(snp1));
        System.out.println(testMap.get(snp2));

    }

}
