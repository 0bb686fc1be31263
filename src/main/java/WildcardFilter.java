/*
 * Accepts file names that SearchEngine.match fits to the stored pattern, comparing both strings
 * from their first character.
 */
import java.io.File;
import java.io.FilenameFilter;

// file name filter with '?' and '*' wildcards

class WildcardFilter implements FilenameFilter {
  String pattern;

  WildcardFilter(String pattern) {
    this.pattern = pattern;
  }

  public boolean accept(File dir,String name) {
    return SearchEngine.match(pattern,name,0,0);
  }
}
