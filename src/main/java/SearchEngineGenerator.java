/*
 * Builds and maintains the index that SearchEngine reads. tab holds word-to-id-list entries and
 * ".id" entries mapping to "file,caption"; docs maps each file name to its Integer id, so adding a
 * file again reuses its id. Words listed in exclude.dat are not stored. Ids are written as two
 * base-62 characters.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

// generate and maintain partial word table

class SearchEngineGenerator {
  Properties tab;
  Hashtable docs;
  Properties exclude;

  SearchEngineGenerator() {
    tab = new Properties();
    docs = new Hashtable();

    // If exclude.dat is missing or unreadable, exclude stays empty and every word is indexed.
    exclude = new Properties();
    try {
      InputStream in = new FileInputStream("exclude.dat");
      exclude.load(in);
      in.close();
    } catch (IOException ex) {
      System.err.println("Ausschlussliste exclude.dat konnte nicht geladen werden");
    }
  }
  /**
   * Next free id; ids are handed out consecutively from 0, which load relies on.
   */
  int nextDoc = 0;

  static final String encoding = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
  static final int enclen = encoding.length();

  void clear() {
    tab.clear();
    docs.clear();

    nextDoc = 0;
  }

  // save full word table

  void save(OutputStream out) throws IOException {
    tab.store(out,"SearchEngine");
    out.close();
  }

  void saveZIP(OutputStream out) throws IOException {
    save(new DeflaterOutputStream(out,new Deflater(Deflater.BEST_COMPRESSION)));
  }

  // load full word table

  void load(InputStream in) throws IOException {
    // Clears first so the file replaces the current contents. The loop rebuilds docs and nextDoc
    // by reading ".00", ".01" and so on until the first missing id.
    clear();
    tab.load(in);
    in.close();

    while (true) {
      String value = tab.getProperty(
        "."+IntToString(nextDoc));
      if (value == null) break;

      SearchEngineResult r = new SearchEngineResult(value);
      addDocument(r.document,r.caption);
    }
  }

  void loadZIP(InputStream in) throws IOException {
    load(new InflaterInputStream(in));
  }

  // request sizes

  public int getSize() {
    return tab.size();
  }

  public int getDocs() {
    return docs.size();
  }

  public String getStatus() {
    return getDocs()+" Dokumente/"+getSize()+" Woerter";
  }

  // if document changes

  public int addDocument(String file,String caption) {
    Integer id = (Integer) docs.get(file);

    if (id == null)
      id = new Integer(nextDoc++);

    docs.put(file,id);

    // The caption is HTML-encoded, e.g. "ü" is stored as "&uuml;".
    tab.put("."+IntToString(id.intValue()),
	    (file+","+HTMLcvt.toHTML(caption)));

    return id.intValue();
  }

  // document id encoding (two base-62 characters)

  public static char IntToChar(int i) {
    // Two characters cover the values 0 to 3843 (62*62-1), e.g. 10 gives "0A" and 63 gives "11".
    return encoding.charAt(i);
  }

  public static int CharToInt(char c) {
    return encoding.indexOf(c);
  }

  public static int StringToInt(String s,int p) {
    // Decodes the two characters at p, e.g. "1A" gives 62*1+10 = 72.
    return enclen*CharToInt(s.charAt(p))+CharToInt(s.charAt(p+1));
  }

  public static String IntToString(int value) {
    return (""+IntToChar(value/enclen)+IntToChar(value % enclen));
  }

  // if word changes

  public void addWord(int doc,String word) {
    // Woerter aus der Ausschlussliste nicht indizieren
    if (exclude != null && exclude.getProperty(word) != null) return;
    // Words shorter than two characters are not indexed.
    if (word.length() < 2) return;

    String was = tab.getProperty(word);

    if (was == null)
      tab.put(word,IntToString(doc));
    else {
      boolean found = false;
      int p = 0;

      // Scans the existing id list two characters at a time; the id is appended only if missing,
      // so a word repeated in one document is stored once, e.g. "00" plus doc 5 gives "0005".
      while (p < was.length()) {
        if (doc == StringToInt(was,p)) found = true;
	p += 2;
      }

      if (!found)
	tab.put(word,was+IntToString(doc));
    }
  }
}
