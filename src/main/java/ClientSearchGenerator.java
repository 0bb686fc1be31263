/*
 * Command-line tool that builds and extends the index files ClientSearch reads. Every command
 * except CLEAR first loads the existing uncompressed index into the shared generator g, adds
 * documents by parsing one URL, walking a directory or running a spider, and then calls save. save
 * writes the uncompressed file and, when the zip classes exist, the compressed one as well. CLEAR
 * calls save on a fresh generator, so both files end up empty.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ClientSearchGenerator {
  static SearchEngineGenerator g;
  /**
   * Set in main before any command runs, so save knows whether it can write the compressed file.
   */
  static boolean zipAvailable;
 
  static void usage() {
    System.out.println("Gueltige Argumente:");
    System.out.println("  CLEAR                     Suchindex loeschen");
    System.out.println("  ADD    home file [url]    Datei indizieren");
    System.out.println("  ADDW   home file          Mehrere Dateien indiziern (mit Wildcards)");
    System.out.println("  ADDWS  home file          Mehrere Dateien indiziern (mit Wildcards ");
    System.out.println("                            und Unterverzeichnissen)");
    System.out.println("  SPIDER home file          Dokument und alle Verweise indizieren");
    // Exits with status 1, so callers never continue after a bad argument list.
    System.exit(1);
  }

  /**
   * If the index file does not exist yet, the exception is printed and g stays empty, so indexing
   * starts from scratch.
   */
  static void load() {
    System.out.println("Lade "+ClientSearch.rawfile);
    try {
      InputStream in = new FileInputStream(ClientSearch.rawfile);
      g.load(in);
      in.close();
    } catch (Exception ex) {
      System.err.println("Exception: "+ex.getMessage());
    }
    System.out.println(g.getStatus());
  }

  static void save() {
    try {
      System.out.println("Speichere "+ClientSearch.rawfile);
      // g.save closes the stream itself.
      OutputStream out = new FileOutputStream(ClientSearch.rawfile);
      g.save(out);
    } catch (Exception ex) {
      System.err.println("Exception: "+ex.getMessage());
    }

    // Without the zip classes only the uncompressed file is written and a warning is printed.
    if (zipAvailable)
    try {
      System.out.println("Speichere "+ClientSearch.zipfile);
      g.saveZIP(new FileOutputStream(ClientSearch.zipfile));
    } catch (Exception ex) {
      System.err.println("Exception: "+ex.getMessage());
    } else
      System.err.println("WARNUNG: ZIP-Kompression nicht verfuegbar. "+
			 ClientSearch.zipfile+" wurde nicht erzeugt.");
    System.out.println(g.getStatus());
  }

  /**
   * home is the path prefix stored with each file, relative to the starting directory; e.g. file
   * a.htm in subdirectory sub is stored as "sub" + separator + "a.htm".
   */
  static void addDir(File dir,String home,
                     FilenameFilter filter,
		     boolean includeDirs) {

    System.out.println("Durchsuche "+dir.toString());

    // files

    String files[] = dir.list(filter);
    // list returns null when dir is not a directory or cannot be read; then no files are indexed.
    if (files != null)
    for (int i=0;i<files.length;i++) {
      System.out.println("Indiziere "+home+files[i]);
      try {
        File htm = new File(dir,files[i]);
        InputStream in = new FileInputStream(htm);
        try {
          (new DocumentParser(g,in)).parse(home+files[i]);
        } finally {
          // The stream is closed even when parsing fails; the exception is printed and the walk
          // goes on with the next file.
          in.close();
        }
      } catch (Exception ex) {
	System.err.println("Exception: "+ex.getMessage());
      }
    }

    // directories

    if (!includeDirs) return;
    // Subdirectories come from a second, unfiltered listing, so they are found whatever the
    // wildcard.
    String dirs[] = dir.list();
    if (dirs != null)
    for (int i=0;i<dirs.length;i++) {
      File d = new File(dir,dirs[i]);
      if (d.isDirectory())
        addDir(d,home + dirs[i] + File.separator,filter,includeDirs);
    }
  }

  public static void main(String args[]) {
    if (args.length < 1) usage();

    g = new SearchEngineGenerator();

    try {
      // Both classes are needed: the inflater for reading and the deflater for writing.
      Class.forName("java.util.zip.InflaterInputStream");
      Class.forName("java.util.zip.DeflaterOutputStream");
      zipAvailable = true;
    } catch (Exception ex) { }

    // commands

    if (args[0].equalsIgnoreCase("CLEAR")) {
      // g was never loaded, so save writes empty tables over any existing index files.
      save();
      return;
    }

    if (args[0].equalsIgnoreCase("ADD")) {
      // The stored name is the optional fourth argument, otherwise the file argument as typed;
      // e.g. ADD with home H, file a.htm and name x/a.htm stores "x/a.htm".
      if (args.length < 3 || args.length > 4) usage();
      load();
      try {
        URL base = new URL(args[1]);
        // The file argument is resolved against home; on any failure the error is printed and the
        // old index is still saved.
        URL url = new URL(base,args[2]);
        System.out.println("Indiziere "+url.toString());
        InputStream in = url.openStream();
        try {
          (new DocumentParser(g,in)).parse(args.length>=4 ? args[3] : args[2]);
        } finally {
          in.close();
        }
      } catch (Exception ex) {
        System.err.println("Exception: "+ex.getMessage());
      }
      save();
      return;
    }

    if (args[0].equalsIgnoreCase("ADDW") ||
        args[0].equalsIgnoreCase("ADDWS")) {
      boolean recursive = args[0].equalsIgnoreCase("ADDWS");
      if (args.length != 3) usage();
      load();
      // The walk starts with an empty prefix, so stored names are relative to the home directory.
      addDir(new File(args[1]),"",
	     new WildcardFilter(args[2]),recursive);
      save();
      return;
    }

    if (args[0].equalsIgnoreCase("SPIDER")) {
      if (args.length != 3) usage();
      load();
      try {
        URL base = new URL(args[1]);
        SearchEngineSpider spider = new SearchEngineSpider(base,args[2]);
	// Errors from creating or running the spider are printed, and the index built so far is still
	// saved.
	spider.run(g);
      } catch (Exception ex) {
        System.err.println("Exception: "+ex.getMessage());
      }
      save();
      return;
    }

    usage();
  }
}
