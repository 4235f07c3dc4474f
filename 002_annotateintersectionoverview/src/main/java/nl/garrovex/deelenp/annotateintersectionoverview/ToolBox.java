/*
 * Strips a leading "chr" prefix, matched in any letter case, from chromosome names, so "chr1" and
 * "CHR1" both become "1".
 */
package nl.garrovex.deelenp.annotateintersectionoverview;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 *         General purpose tool box
 */
public class ToolBox {

    private static Pattern CHR_PATTERN = Pattern.compile("^chr(.*)$", Pattern.CASE_INSENSITIVE);

    public static String trimChr(String originalChromosome){
        Matcher matcher = CHR_PATTERN.matcher(originalChromosome);
        // Names without the prefix, such as "X", come back unchanged, and "chr" alone yields an
        // empty string.
        if(matcher.matches()){
            return matcher.group(1);
        }
        return originalChromosome;
    }

}
