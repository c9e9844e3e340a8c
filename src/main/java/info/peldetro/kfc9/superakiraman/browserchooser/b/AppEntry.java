package info.peldetro.kfc9.superakiraman.browserchooser.b;

/**
 * An installed app that can take a link: its label and the package and class of its activity.
 * Lists of them sort by label.
 */
public class AppEntry implements Comparable<AppEntry> {
  private final String label;
  private final String packageName;
  private final String className;

  public AppEntry(String label, String packageName, String className) {
    this.label = label;
    this.packageName = packageName;
    this.className = className;
  }

  public String getLabel() {
    return label;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getClassName() {
    return className;
  }

  @Override
  public int compareTo(AppEntry other) {
    return label.compareTo(other.label);
  }

}
