/*
 * Splits an HTML stream into sections, each a whole tag or a run of text, and adds every word of
 * the text to the generator under one document id. Text between TITLE tags becomes the document's
 * caption. When a spider and URL are given, the HREF or SRC value of A, AREA and FRAME tags is
 * passed to spider.follow. getSection stores the decoded section and resets pos, and getChar and
 * getWord then read from it, so a section's words must be taken before the next getSection call.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class DocumentParser {
  SearchEngineSpider spider;
  InputStream in;
  SearchEngineGenerator g;
  String section;
  URL url;

  int pos;
  /**
   * One character of pushback, -1 when empty.
   */
  int unget;

  public DocumentParser(SearchEngineGenerator g,InputStream in,
			SearchEngineSpider spider,URL url) {
    this.g = g;
    this.in = in;
    this.spider = spider;
    this.url = url;
    unget = -1;
  }

  public DocumentParser(SearchEngineGenerator g,InputStream in) {
    this.g = g;
    this.in = in;
    this.url = null;
    this.spider = null;
    unget = -1;
  }

  // read char or unget

  int get() throws IOException {
    int c;

    if (unget>=0) {
      c = unget;
      unget = -1;
      return c;
    }

    // Returns -1 at the end of the stream.
    return in.read();
  }

  // whitespace? (unicode whitespace not handled)

  static boolean isWS(int c) {
    if (c == 0x20 || c == 0x09 || c == 13 || c == 10) return true;
    return false;
  }

  // alphanum?

  static boolean isAlpha(int c) {
    return Character.isLetterOrDigit((char) c);
  }

  // read a full tag (<...>) or word

  String getSection() throws IOException {
    StringBuffer sb = new StringBuffer();
    int c;
    boolean inTag=false,
	    inString=false,
	    isWS=false;

    // Resets the read position so getChar starts at the new section.
    pos = 0;

    do {
      c = get();
    } while (c>=0 && isWS(c));

    // Only the first non-space character decides whether the section is a tag or text.
    if (c=='<') inTag = true;

    if (c>=0) {
      // The first character is pushed back so the loop below appends it.
      unget = c;

      // A tag ends after its '>'; text ends before a '<', which is pushed back to start the next
      // section. Outside quotes, whitespace runs collapse to one space, e.g. "a \n\t b" gives "a
      // b".
      while ((c = get()) >= 0) {
	if (inTag) {
	  if (inString) {
	    sb.append((char) c);
	    // Quoted values are copied verbatim, so spaces or a '>' inside them do not end the tag.
	    if (c=='"') { inString=false; isWS=false; }
	    continue;
	  }
	  if (c == '"') {
	    sb.append('"');
	    inString = true;
	    continue;
	  }

	  if (c == '>') { sb.append('>'); break; }
	} else
	if (c == '<') { unget=c; break; }

	if (isWS(c)) {
	  if (!isWS) {
	    isWS = true;
	    sb.append(' ');
	  }
	  continue;
	}

	isWS = false;
	sb.append((char) c);
      }
    }

    // Entities are decoded after collecting the section. At the end of the stream this returns an
    // empty string, which ends the loop in parse.
    return section=HTMLcvt.fromHTML(sb.toString());
  }

  // plain text access

  int getChar() {
    if (pos >= section.length()) return -1;
    return section.charAt(pos++);
  }

  String getWord() {
    StringBuffer sb = new StringBuffer();

    // Non-alphanumeric characters are skipped, and a word is the longest following run of letters
    // and digits, e.g. "foo-bar" gives "foo" and then "bar".
    int c;
    while ((c = getChar()) >= 0 && !isAlpha(c));

    if (c >= 0) {
      do {
        sb.append((char) c);
      } while ((c = getChar()) >= 0 && isAlpha(c));
    }

    return sb.toString();
  }

  // follow http link

  void spiderFollow(String key,String section,String UCsection) {
    // The key is found in the upper-cased copy, and the value is read from section so its case is
    // kept.
    int p = UCsection.indexOf(key);
    if (p < 0) return;

    int q = p + key.length();

    try {
      // One optional space is allowed on each side of '='. A quoted value runs to the closing
      // quote, an unquoted one to a space or '>'. Reading past the end throws an index exception,
      // which is caught, so no link is followed.
      if (section.charAt(q)==' ') q++;
      if (section.charAt(q++)!='=') return;
      if (section.charAt(q)==' ') q++;
      StringBuffer root = new StringBuffer();
      if (section.charAt(q)=='"') {
	while (true) {
	  if (section.charAt(++q)=='"') break;
	  root.append(section.charAt(q));
	}
      } else {
	while (true) {
	  int c=section.charAt(q++);
	  if (c==' ' || c=='>') break;
	  root.append((char) c);
	}
      }
      spider.follow(url,root.toString());
    } catch (Exception ex) { }
  }

  // parse tags and text

  public void parse(String file) throws IOException {
    // Registers the document with an empty caption to get its id; the call at the end reuses that
    // id to set the title.
    int id = g.addDocument(file,"");
    String title = null;
    boolean inTitle = false;
    String section;
    int cnt=0;
    int oldpos=0;
    boolean newPath = true;
    StringBuffer titleBuffer = new StringBuffer();

    while ((section = getSection()).length() > 0) {
      if (newPath) {
        // Progress line: current title if known and document count, followed by a word counter.
        System.out.print("\r * "+(title == null ? "" : title+": ")+g.getDocs()+"/");
	oldpos=0;
	newPath = false;
      }
      if (section.startsWith("<")) {
        String UCsection = section.toUpperCase();

        if (UCsection.startsWith("<TITLE")) inTitle = true;
        if (UCsection.startsWith("</TITLE")) {
	  inTitle = false;
	  title = titleBuffer.toString();
	  newPath = true;
        }

        if (UCsection.startsWith("<A ") && spider != null) spiderFollow("HREF",section,UCsection);
        if (UCsection.startsWith("<FRAME ") && spider != null) spiderFollow("SRC",section,UCsection);
        if (UCsection.startsWith("<AREA ") && spider != null) spiderFollow("HREF",section,UCsection);
      } else {
        String word;
        if (inTitle) {
	  if (titleBuffer.length() > 0) titleBuffer.append(' ');
	  // Title text is gathered across text sections until the closing tag, with one space between
	  // sections.
	  titleBuffer.append(this.section);
        }
        while ((word = getWord()).length() > 0) {
          // Upper-cased so it matches the client's upper-cased query.
          g.addWord(id,word.toUpperCase());
	  cnt++;

	  // The backspaces erase the previous counter text before the new one is printed.
	  String msg = cnt+"/"+g.getSize();
	  while(oldpos-- > 0) System.out.print('\b');
	  System.out.print(msg);
	  oldpos=msg.length();
        }
      }
    }

    // The caption is set only if a closing TITLE tag was seen.
    if (title != null)
      g.addDocument(file,title);

    System.out.println("");
  }
}
