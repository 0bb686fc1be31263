/*
 * Drives ClientSearchGenerator.main with command-line arguments and checks the index it leaves on
 * disk. setUp deletes the raw table, the zip index and exclude.dat and rewrites the sample site,
 * so every test starts without an index and with the same files. found reads the zip index back
 * through SearchEngine, while one test reads the raw table directly as Properties.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import org.junit.Before;
import org.junit.Test;

// the generator's commands as a user calls them, run in target/test-work

public class ClientSearchGeneratorTest {
  /**
   * Creates missing parent folders first, so nested names such as site/sub/d.html can be written.
   */
  static void write(String name,String text) throws IOException {
    File f = new File(name).getAbsoluteFile();
    f.getParentFile().mkdirs();
    Files.writeString(f.toPath(),text);
  }

  static void run(String... args) {
    ClientSearchGenerator.main(args);
  }

  /**
   * ADD and SPIDER take a base URL; the folder's file URI serves as that home.
   */
  static String home(String dir) {
    return new File(dir).getAbsoluteFile().toURI().toString();
  }

  // hits in searchZ.dat as sorted "document:row" entries
  static String found(String key) throws IOException {
    SearchEngine e = new SearchEngine();
    e.loadZIP(new FileInputStream(ClientSearch.zipfile));
    SearchEngineResult[] r = e.lookup(key);
    String[] s = new String[r.length];
    for (int i=0;i<r.length;i++) s[i] = r[i].document+":"+r[i].getString();
    // Sorted so the assertions do not depend on the order in which lookup returns hits.
    Arrays.sort(s);
    return String.join(" ",s);
  }

  // files below dir that this process still holds open (Linux)
  static long openFiles(String dir) throws IOException {
    String d = new File(dir).getAbsolutePath();
    // Each /proc/self/fd entry is a link to what a descriptor has open; a link that vanishes
    // before it is read counts as closed.
    return Files.list(Path.of("/proc/self/fd")).filter(p -> {
      try { return Files.readSymbolicLink(p).toString().startsWith(d); }
      catch (IOException ex) { return false; }
    }).count();
  }

  @Before
  public void setUp() throws IOException {
    for (String f : new String[] {ClientSearch.rawfile,ClientSearch.zipfile,"exclude.dat"})
      new File(f).delete();
    write("site/a.html","<html><head><title>Tom &amp; Jerry</title></head>"+
          "<body>Hund und Katze a</body></html>");
    write("site/b.html","<TITLE>Maus</TITLE>Katzenfutter");
    write("site/c.txt","Katze");
    write("site/sub/d.html","<title>Unten</title>Katze im Keller");
  }

  @Test
  public void clearEmptiesTheIndex() throws IOException {
    run("ADDW","site","*.html");
    run("CLEAR");
    assertEquals("",found("*"));
  }

  @Test
  public void addStoresTheFileOrTheGivenName() throws IOException {
    run("ADD",home("site"),"a.html");
    run("ADD",home("site"),"b.html","/docs/maus.html");
    // KATZE matches only the whole word in a.html, since Katzenfutter in b.html would need a
    // wildcard; the caption comes back decoded.
    assertEquals("a.html:Tom & Jerry",found("KATZE"));
    assertEquals("/docs/maus.html:Maus",found("MAUS"));
  }

  @Test
  public void addwIndexesMatchingFilesOfOneFolder() throws IOException {
    run("ADDW","site","*.html");
    // c.txt fails the pattern, and sub/d.html lies in a subfolder that ADDW does not enter.
    assertEquals("a.html:Tom & Jerry b.html:Maus",found("KATZ*"));
    // Every file that ADDW read must have been closed again.
    assertEquals(0,openFiles("site"));
  }

  @Test
  public void addwsIndexesSubfolders() throws IOException {
    run("ADDWS","site","?.html");
    assertEquals("a.html:Tom & Jerry b.html:Maus sub/d.html:Unten",found("KATZ*"));
  }

  @Test
  public void spiderFollowsLinksBelowHomeOnce() throws IOException {
    write("outside.html","Draussen");
    write("web/index.html","<title>Start</title><a href=\"a.html#teil\">A</a>"+
          "<A HREF=fehlt.html>weg</A><area href = \"sub/b.html\"><a href=\"../outside.html\">x</a>");
    write("web/a.html","<title>A</title>Seite <a href=\"index.html\">zurueck</a><a href=a.html>");
    write("web/sub/b.html","<frame src=\"../a.html#oben\">Seite");
    run("SPIDER",home("web"),"index.html");
    // The fragment is dropped, so a.html is indexed once; the missing fehlt.html yields no hit;
    // sub/b.html has no title, so its row falls back to the file name.
    assertEquals("a.html:A index.html:Start sub/b.html:sub/b.html",found("*"));
    assertEquals("",found("DRAUSSEN"));
  }

  // an index loaded and added to keeps its ids and encoded captions

  @Test
  public void loadedIndexKeepsIdsAndCaptions() throws IOException {
    run("ADD",home("site"),"a.html");
    run("ADD",home("site"),"b.html");
    run("ADD",home("site"),"b.html");
    Properties tab = new Properties();
    tab.load(new FileInputStream(ClientSearch.rawfile));
    assertEquals("a.html,Tom &amp; Jerry",tab.getProperty(".00"));
    assertEquals("b.html,Maus",tab.getProperty(".01"));
    // Adding b.html a second time keeps id 01 instead of creating .02.
    assertNull(tab.getProperty(".02"));
    assertEquals("01",tab.getProperty("MAUS"));
  }

  @Test
  public void excludedAndOneLetterWordsAreNotIndexed() throws IOException {
    write("exclude.dat","UND=\n");
    run("ADD",home("site"),"a.html");
    assertEquals("a.html:Tom & Jerry",found("HUND"));
    // UND is excluded only as a word of its own, so HUND still counts; the one-letter word a is
    // skipped as well.
    assertEquals("",found("UND"));
    assertEquals("",found("A"));
  }
}
