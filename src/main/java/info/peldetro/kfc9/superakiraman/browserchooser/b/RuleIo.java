package info.peldetro.kfc9.superakiraman.browserchooser.b;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the rules to a text file and reads them back: one rule a line, its domain, browser, rule
 * type code and last-used time separated by tabs.
 */
public class RuleIo {

  public static String defaultFilePath() {
    return new File(Environment.getExternalStorageDirectory(), "browserchooser_rules.txt").getPath();
  }

  /**
   * @return true when every rule was written
   */
  public static boolean export(Definition[] rules, String path) {
    try (Writer w = new OutputStreamWriter(new FileOutputStream(path), "UTF-8")) {
      for (Definition d : rules) {
        w.write(d.getDomain() + "\t" + d.getBrowser() + "\t" + d.getRuleType().ordinal() + "\t"
            + d.getLastUsed() + "\n");
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * @return the rules of the file, or null when it can't be read
   */
  public static Definition[] importFrom(String path) {
    List<Definition> rules = new ArrayList<Definition>();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
      String line;
      while ((line = r.readLine()) != null) {
        String[] f = line.split("\t");
        rules.add(new Definition(f[0], f[1], Integer.parseInt(f[2]), Long.parseLong(f[3])));
      }
    } catch (IOException | RuntimeException e) {
      return null;
    }
    return rules.toArray(new Definition[rules.size()]);
  }

}
