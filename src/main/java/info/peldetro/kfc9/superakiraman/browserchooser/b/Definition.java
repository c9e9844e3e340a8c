/*
 * Mutable value object for one rule: a domain string, a browser string, a MatchType saying how the
 * rule matches, and a last-used long.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.b;

public class Definition {
  private String domain = null;
  private String browser = null;
  /**
   * These defaults stay in place after the two-argument constructor: rule type Domain and
   * last-used 0.
   */
  private MatchType ruleType = MatchType.Domain;
  private long lastUsed = 0;

  public Definition(String domain, String browser) {
    this.domain = domain;
    this.browser = browser;
  }

  /**
   * @param ruleType 0: by domain, 1: by full url
   */
  public Definition(String domain, String browser, int ruleType, long lastUsed) {
    this.domain = domain;
    this.browser = browser;
    // Codes other than 0 and 1 fall back to Domain; for example, 7 gives Domain.
    this.ruleType = MatchType.fromCode(ruleType);
    this.lastUsed = lastUsed;
  }

  /**
   * Unlike the int overload, this constructor stores the rule type unchanged, so a null argument
   * stays null.
   */
  public Definition(String domain, String browser, MatchType ruleType, long lastUsed) {
    this.domain = domain;
    this.browser = browser;
    this.ruleType = ruleType;
    this.lastUsed = lastUsed;
  }

  /**
   * @return domain
   */
  public String getDomain() {
    return domain;
  }

  public void setLastUsed(long lastUsed) {
    this.lastUsed = lastUsed;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  /**
   * @return browser
   */
  public String getBrowser() {
    return browser;
  }

  public void setBrowser(String browser) {
    this.browser = browser;
  }

  public MatchType getRuleType()
  {
    return ruleType;
  }

  public long getLastUsed()
  {
    return lastUsed;
  }

}
