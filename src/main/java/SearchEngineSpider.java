import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

// follow the links of a document and index everything below home

class SearchEngineSpider {
  String home;
  Vector queue = new Vector();

  SearchEngineSpider(URL home,String file) throws MalformedURLException {
    this.home = home.toString();
    follow(home,file);
  }

  // queue a link once, without its #fragment, if it lies below home

  void follow(URL url,String link) throws MalformedURLException {
    int p = link.indexOf('#');
    if (p >= 0) link = link.substring(0,p);
    String s = new URL(url,link).toString();
    if (s.startsWith(home) && !queue.contains(s)) queue.addElement(s);
  }

  void run(SearchEngineGenerator g) {
    // The parser queues further links while the queue is read.
    for (int i=0;i<queue.size();i++) {
      String s = (String) queue.elementAt(i);
      System.out.println("Indiziere "+s);
      try {
        URL url = new URL(s);
        InputStream in = url.openStream();
        try {
          // stored relative to home, as ADD stores its file
          (new DocumentParser(g,in,this,url)).parse(s.substring(home.length()));
        } finally {
          in.close();
        }
      } catch (Exception ex) {
        System.err.println("Exception: "+ex.getMessage());
      }
    }
  }
}
