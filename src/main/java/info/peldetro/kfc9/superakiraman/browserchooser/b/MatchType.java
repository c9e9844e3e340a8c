/*
 * Two rule kinds whose ordinals (Domain 0, FullURL 1) are the codes that DefinitionDao stores.
 * fromCode maps a code back, and any other code gives Domain.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.b;

public enum MatchType {
  Domain,
  FullURL;

  public static MatchType fromCode(int code) {
    MatchType matchType = MatchType.Domain;
    switch (code) {
    case 0 :
      matchType = Domain;
      break;
    case 1 :
      matchType = FullURL;
      break;
    }
    return matchType;
  }

}
