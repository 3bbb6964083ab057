/*
 * Loads a localized HTML resource as text and replaces each ${key} placeholder with that key's
 * value from the argument map.
 */
package com.ixvito.base.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLTemplateHelper {
  public static String getHTML(String baseName, Locale locale,
      LinkedHashMap<String, String> args) throws IOException {
    URL url = ResourceUtils.getResource(baseName, "html", locale);
    InputStreamReader reader = new InputStreamReader(url.openStream());
    String template;
    try {
      template = IOUtils.toString(reader);
    } finally {
      reader.close();
    }
    if (args != null) {
      for (String key : args.keySet()) {
        if (key == null) {
          continue;
        }
        String value = args.get(key);
        if (value == null) {
          value = "";
        }
        // The key is quoted so regex characters in it match literally, and the value is quoted so
        // "$" or "\" in it stay literal. Keys apply in map order, so a value that contains another
        // ${key} is replaced by a later key.
        template = template.replaceAll("\\$\\{"
            + Pattern.quote(key) + "\\}",
            Matcher.quoteReplacement(value));
      }
      return template;
    }
    return template;
  }
}
