// one document entry of the word table ("file,caption")

class SearchEngineResult {
  String document;
  String caption;

  SearchEngineResult(String entry) {
    // The caption is stored HTML-encoded by SearchEngineGenerator.addDocument.
    int p = entry.indexOf(',');
    document = entry.substring(0,p);
    caption = HTMLcvt.fromHTML(entry.substring(p+1));
  }

  // row shown in the hit list: the title, or the file name when there is none

  String getString() {
    return caption.length() > 0 ? caption : document;
  }
}
