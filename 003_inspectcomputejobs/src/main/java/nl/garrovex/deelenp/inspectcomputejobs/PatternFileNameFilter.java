/*
 * Accepts a directory entry only when the whole entry name matches the wrapped regex, ignoring the
 * directory; the pattern is fixed at construction.
 */
package nl.garrovex.deelenp.inspectcomputejobs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class PatternFileNameFilter implements FilenameFilter {
    
    private final Pattern filePattern;
    
    public PatternFileNameFilter(Pattern filePattern) {
        this.filePattern = filePattern;
    }
    
    @Override
    public boolean accept(File dir, String name) {
        return filePattern.matcher(name).matches();
    }

}
