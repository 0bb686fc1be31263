/*
 * Client-side index lookup. The table comes from a properties file in which each word maps to a
 * string of two-character document ids, and each key starting with '.' maps a document id to its
 * "path,caption" entry. lookup gathers the ids into the result hashtable, which drops duplicates,
 * then builds one SearchEngineResult per id.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.InflaterInputStream;

// client side SearchEngine Lookup

class SearchEngine {
  Properties tab = new Properties();
  Hashtable result;

  // open full word table

  void load(InputStream in) throws IOException {
    tab.load(in);
    in.close();
  }

  void loadZIP(InputStream in) throws IOException {
    load(new InflaterInputStream(in));
  }

  int size() {
    return tab.size();
  }

  // add doc ids

  void addEntry(String s) {
    if (s==null) return;
    // Ids are two characters each, e.g. "0A0B" gives "0A" and "0B".
    for (int i=0;i<s.length();i+=2)
      result.put(s.substring(i,i+2),"");
  }

  // wildcard match ('?' and '*')

  static boolean match(String pattern,String string,int p,int q) {
    // '?' matches any single character; '*' tries every split from zero characters on, e.g. "A*C"
    // against "ABC" fails with "C" vs "BC", then succeeds with "C" vs "C".
    while (p < pattern.length() && q < string.length()) {
      if (pattern.charAt(p) == '?') { p++; q++; }
      else
      if (pattern.charAt(p) == '*') {
        while (true) {
	  if (q > string.length()) return false;
	  if (match(pattern,string,p+1,q++)) return true;
	}
      } else
      if (string.charAt(q++) !=
	  pattern.charAt(p++)) return false;
    }

    // Trailing stars match an empty rest.
    while (p < pattern.length() &&
           pattern.charAt(p) == '*') p++;

    return p==pattern.length() && q==string.length();
  }

  // look up a word or wildcard pattern and collect the matching documents

  SearchEngineResult[] lookup(String key) {
    result = new Hashtable();

    // Keys starting with '.' are document entries, so a query starting with '.' gives no hits.
    if (!key.startsWith(".")) {

    // sorry... its an iterative linear search (fast (?))

    if (key.indexOf('?')>=0 || key.indexOf('*') >= 0) {
      Enumeration e = tab.keys();
      while(e.hasMoreElements()) {
        String cmp = (String) e.nextElement();
	// A pattern is checked against every word key, so the cost grows with table size.
	if (!cmp.startsWith(".") && match(key,cmp,0,0))
	  addEntry(tab.getProperty(cmp));
      }
    } else
      addEntry(tab.getProperty(key));

    }

    SearchEngineResult out[] = new SearchEngineResult[result.size()];
    int i = 0;
    Enumeration e = result.keys();
    while (e.hasMoreElements()) {
      String id = (String) e.nextElement();
      // Hits come in hashtable order, not sorted.
      out[i++] = new SearchEngineResult(tab.getProperty("."+id));
    }

    return out;
  }
}
