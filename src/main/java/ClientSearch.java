/*
 * Loads a word index file stored next to the applet's page on a background thread, lets the user
 * search it for a word or a pattern with '?' and '*', lists the matching documents and opens the
 * chosen one in the browser. init builds the form and leaves the search button disabled. start
 * launches run on a thread once, and run enables the button only after an index file has loaded.
 * Each search keeps its hits in result in list order, so go can turn the selected list row back
 * into a document path.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.io.InputStream;
import java.net.URL;

public class ClientSearch extends Applet implements Runnable {
  /**
   * Set by the first start call only, so a later start does not launch a second loading thread.
   */
  Thread loader;

  SearchEngine engine;
  /**
   * Hits of the last search: element i is shown in row i of hitList, which go relies on.
   */
  SearchEngineResult[] result;

  TextField queryField;
  Button searchButton;
  List hitList;

  /**
   * Both names are resolved against the page's document base; the generator writes files under the
   * same names.
   */
  static final String rawfile = "searchR.dat";
  static final String zipfile = "searchZ.dat";

  static final String version = "1.0";

  /**
   * Becomes true only when an engine load call returns without throwing.
   */
  boolean loaded = false;

  public String getAppletInfo() {
    return "Name: ClientSearch Version "+version+"\r\n"+
	   "Autor: Max Mustermann, 1997\r\n"+
	   "Fuer: Musterverlag";
  }

  private void add(Component c, GridBagLayout g, GridBagConstraints gc) {
    add(c);
    // GridBagLayout stores a copy of the constraints, so init can keep changing cp for the next
    // component.
    g.setConstraints(c,(GridBagConstraints) gc.clone());
  }

  void status(String s) {
    showStatus(s+" - ClientSearch Version "+version+" - die Suchmaschine der Musterverlag");
  }

  /**
   * Any failure (missing file, bad URL, read error) is printed and leaves loaded as it was, so run
   * can try the other file.
   */
  void load(boolean compressed) {
    String loadfile = compressed ? zipfile : rawfile;

    try {
      URL url = new URL(getDocumentBase(),loadfile);
      status("Lade "+url.getFile());
      InputStream in = url.openStream();

      if (compressed)
        engine.loadZIP(in);
      else
        engine.load(in);

      // nur wenn 100% der woerter tabelle geladen wurde, ist 'loaded' true
      loaded = true;
    } catch (Exception ex) {
      System.err.println("Exception: "+ex.getMessage());
    }
  }

  public void run() {
    boolean compressed = true;

    // ist zip verfuegbar
    try {
      // If the inflater class cannot be found, only the uncompressed file is tried.
      Class.forName("java.util.zip.InflaterInputStream");
    } catch (Exception ex) { compressed = false; }

    load(compressed);
    // If the compressed file fails, the uncompressed file is tried as a fallback.
    if (!loaded && compressed) load(false);

    if (loaded) {
      status("Suchmaschine bereit ("+engine.size()+" Eintr\u00e4ge)");
      searchButton.enable();
    } else {
      status("Suchdaten konnten nicht geladen werden");
    }
  }

  Color getColor(String n) {
    String v = getParameter(n);
    if (v == null) return null;
    // The parameter is read as hex RGB, e.g. "FF0000" gives red; text that is not hex throws
    // NumberFormatException out of init.
    return new Color(Integer.valueOf(v,16).intValue());
  }

  public void init() {
    Color bgcolor = getColor("bgcolor");
    Color fgcolor = getColor("fgcolor");

    if (bgcolor != null) setBackground(bgcolor);
    if (fgcolor != null) setForeground(fgcolor);
     
    GridBagConstraints cp = new GridBagConstraints();
    GridBagLayout gp = new GridBagLayout();

    setLayout(gp);
    // Row 0 holds the label, the query field and the button; only the field has weightx 1, so it
    // takes all extra width.
    cp.gridx = GridBagConstraints.RELATIVE;
    cp.gridy = 0;
    cp.gridwidth = 1;
    cp.gridheight = 1;
    cp.weightx = 0;
    cp.fill = GridBagConstraints.BOTH;
    add(new Label("Suchbegriff:",Label.LEFT),gp,cp);
    cp.weightx = 1.0;
    add(queryField = new TextField(""),gp,cp);
    cp.weightx = 0;
    add(searchButton = new Button("Suchen"),gp,cp);
    
    // The hit list fills row 1 across all three columns and, with weighty 1, takes all extra
    // height.
    cp.gridx = 0;
    cp.gridy = 1;
    cp.gridwidth = 3;
    cp.weighty = 1.0;
    add(hitList = new List(),gp,cp);

    queryField.requestFocus();

    if (bgcolor != null) hitList.setBackground(bgcolor);
    if (fgcolor != null) hitList.setForeground(fgcolor);

    engine = new SearchEngine();
    // The button stays disabled until run has loaded an index.
    searchButton.disable();
  }

  public void start() {
    if (loader == null) {
      loader = new Thread(this);
      loader.start();
    }
  }

  public boolean action(Event ev, Object arg) {
    if (ev.target == searchButton) {
      search();
      return true;
    } else
    if (ev.target == queryField) {
      // Enter in the query field searches only while the button is enabled, that is after loading
      // and outside a running search.
      if (searchButton.isEnabled()) search();
      return true;
    } else
    if (ev.target == hitList) {
      go();
      return true;
    }
    return false;
  }

  public boolean keyDown(Event ev, int key) {
    if (ev.target == hitList)
    if (key == 10 || key == 13) {
      go();
      return true;
    }
    return false;
  }

  void go() {
    if (hitList.getSelectedIndex() < 0) return;
    String base = getParameter("base");
    if (base == null) base = "";

    // The selected row indexes result directly, because search adds one row per result element in
    // the same order.
    String document = result[hitList.getSelectedIndex()].document;

    URL url=null;
    // Three URL forms are tried in turn: document relative to base as an absolute URL, base plus
    // document relative to the page, then base plus document as an absolute URL; the first one
    // that parses is used.
    try { url = new URL(new URL(base),document); } catch (Exception ex) { }
    if (url==null)
    try { url = new URL(getDocumentBase(),base+document); } catch (Exception ex) { }
    if (url==null)
    try { url = new URL(base+document); } catch (Exception ex) { }
    if (url==null) {
      status("Ungueltige Verzweigung ("+base+","+document+")");
      return;
    }
    status("Verzweige zu "+url.toString());

    getAppletContext().showDocument(url);
  }

  void search() {
    status("Suche...");
    searchButton.disable();
    // The query is upper-cased because the generator stores every word upper-cased.
    result = engine.lookup(queryField.getText().toUpperCase());
    status("Treffer: "+result.length);
    hitList.clear();
    if (result.length > 0) {
      for (int i=0;i<result.length;i++)
	hitList.addItem(result[i].getString());
      hitList.select(0);
      hitList.requestFocus();
    }
    searchButton.enable();
  }
}
