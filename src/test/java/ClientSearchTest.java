/*
 * Runs the applet without a browser: start gives it a stub and a context built as dynamic proxies,
 * then calls init and run itself. setUp builds the index with the generator test's fixture, and
 * search types into queryField and fires the button's action event to read the hit list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Event;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Before;
import org.junit.Test;

// the applet's load, search and open, with a small host; needs a display (xvfb-run)

public class ClientSearchTest {
  Hashtable params = new Hashtable();
  Vector shown = new Vector();

  /**
   * The folder's file URL serves as both document base and code base, so the applet looks for its
   * index files there; proxy methods not listed return null.
   */
  ClientSearch start(String folder) throws Exception {
    URL base = new File(folder).getAbsoluteFile().toURI().toURL();
    ClassLoader cl = getClass().getClassLoader();
    AppletContext context = (AppletContext) Proxy.newProxyInstance(cl,
        new Class[] {AppletContext.class},(p,m,a) -> {
          // Opened hits are recorded instead of being shown, so tests can check the URL.
          if (m.getName().equals("showDocument")) shown.addElement(a[0]);
          return null;
        });
    AppletStub stub = (AppletStub) Proxy.newProxyInstance(cl,
        new Class[] {AppletStub.class},(p,m,a) -> {
          switch (m.getName()) {
            case "getDocumentBase": case "getCodeBase": return base;
            case "getParameter": return params.get(a[0]);
            case "getAppletContext": return context;
            case "isActive": return true;
          }
          return null;
        });
    ClientSearch cs = new ClientSearch();
    cs.setStub(stub);
    cs.init();
    cs.run();
    return cs;
  }

  static String[] search(ClientSearch cs,String text) {
    cs.queryField.setText(text);
    cs.action(new Event(cs.searchButton,Event.ACTION_EVENT,null),null);
    return cs.hitList.getItems();
  }

  @Before
  public void setUp() throws IOException {
    new ClientSearchGeneratorTest().setUp();
    ClientSearchGeneratorTest.run("ADDW","site","*.html");
  }

  @Test
  public void searchesAndOpensTheSelectedHit() throws Exception {
    params.put("base","http://localhost/site/");
    ClientSearch cs = start(".");
    assertTrue(cs.searchButton.isEnabled());
    String[] rows = search(cs,"katz*");
    Arrays.sort(rows);
    assertEquals("[Maus, Tom & Jerry]",Arrays.toString(rows));
    // The row is picked by its caption, so the test does not rely on the order of the list.
    cs.hitList.select(Arrays.asList(cs.hitList.getItems()).indexOf("Maus"));
    cs.action(new Event(cs.hitList,Event.ACTION_EVENT,null),null);
    assertEquals("[http://localhost/site/b.html]",shown.toString());
  }

  @Test
  public void emptyFieldFindsNothing() throws Exception {
    assertEquals(0,search(start("."),"").length);
  }

  @Test
  public void loadsRawTableWithoutZip() throws Exception {
    // This folder holds only the raw table and no zip index, so loading has to use the raw table.
    new File("raw").mkdir();
    Files.copy(new File(ClientSearch.rawfile).toPath(),new File("raw",ClientSearch.rawfile).toPath(),
               StandardCopyOption.REPLACE_EXISTING);
    assertEquals(1,search(start("raw"),"MAUS").length);
  }

  @Test
  public void noIndexLeavesSearchDisabled() throws Exception {
    // An empty folder has no index at all.
    new File("none").mkdir();
    assertFalse(start("none").searchButton.isEnabled());
  }
}
