public class HTMLcvt {
  /**
   * Parallel tables: entities[k] stands for the character chars.charAt(k).
   */
  private static final String entities[] = {
     // iso 8859-1 tabelle
     "nbsp;","lt;","gt;","quot;","amp;","szlig;",
     "auml;","ouml;","uuml;","Auml;","Ouml;","Uuml;"
  };

  private static final String chars = " <>\"&\337\344\366\374\304\326\334";

  public static String toHTML(String source) {
    StringBuffer dest = new StringBuffer();
    int c, p, i=0;

    while (i < source.length()) {
      c = source.charAt(i++);

      // p >= 1 leaves index 0, the space, unescaped.
      if ((p=chars.indexOf(c)) >= 1) {
        dest.append('&');
        dest.append(entities[p]);
        continue;
      }

      // Other characters above 127, and control characters except tab, LF and CR, become numeric
      // entities, e.g. char 233 gives "&#233;".
      if (c <= 127 && (c >= 32 || "\11\12\15".indexOf(c) >= 0))
	dest.append((char) c);
      else {
        dest.append("&#");
        dest.append(c);
        dest.append(';');
      }
    }

    return dest.toString();
  }

  public static String fromHTML(String source) {
    StringBuffer dest = new StringBuffer();
    int c, i=0;

    while (i < source.length()) {
      c = source.charAt(i++);
      if (c != '&') {
        dest.append((char) c);
        continue;
      }

      String substr = source.substring(i);

      // Reads decimal digits only, e.g. "&#65;" gives 'A' and "&#;" gives char 0.
      if (substr.startsWith("#")) {
        int r=0;
        while (true) {
	  ++i;
          if (i>=source.length()) break;
	  c = source.charAt(i);
	  if (c < '0' || c > '9') break;
	  r = r * 10 + c - '0';
        }
        // skip the terminating ';' of the numeric entity
        if (i < source.length() && source.charAt(i) == ';') i++;
        dest.append((char) r);
        continue;
      }

      // Matching is case-sensitive. With no match the '&' is dropped and the following text is
      // copied as is.
      for (int k=0;k<entities.length;k++)
	if (substr.startsWith(entities[k])) {
	  dest.append(chars.charAt(k));
	  i += entities[k].length();
	  break;
        }
    }

    return dest.toString();
  }
}
