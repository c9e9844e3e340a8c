/*
 * Checks the lower layers that the app's screens rest on: rule-type codes, the rule store's save
 * and delete, encrypted string storage, short-link expansion, page-title fetching, rule-file
 * import and export, and the two rule orderings. Each test uses the inherited app context, dao and
 * browser constants. The expansion and title tests first start the HTTP stub, which answers short
 * links in its table with 301 and serves a temporary folder of pages.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import app.page.title.PageTitleFetcher;
import app.url.expand.ShortUrlExpander;
import info.peldetro.kfc9.superakiraman.browserchooser.a.ConfigDatabaseHelper;
import info.peldetro.kfc9.superakiraman.browserchooser.b.Definition;
import info.peldetro.kfc9.superakiraman.browserchooser.b.MatchType;
import info.peldetro.kfc9.superakiraman.browserchooser.b.RuleIo;
import info.peldetro.kfc9.superakiraman.browserchooser.b.SecureStorage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/** The rules under the jobs: codes, the store, encryption, expansion, titles, files, order. */
public class RulesTest extends AppTestSupport {

	@Test
	public void anUnknownRuleTypeCodeReadsAsDomain() {
		assertEquals(MatchType.FullURL, MatchType.fromCode(1));
		// Code 1 maps to FullURL; 7 has no rule type of its own, so fromCode falls back to Domain
		// instead of failing.
		assertEquals(MatchType.Domain, MatchType.fromCode(7));
	}

	@Test
	public void savingAnExistingDomainChangesOnlyItsBrowser() {
		assertTrue(dao.saveDefinition(new Definition("example.com", FIREFOX, MatchType.FullURL, 99)));
		// A second save for the same domain updates the existing rule and changes only its
		// browser, so the rule type stays FullURL and last-used stays 99 even though this
		// Definition carries Domain and 1.
		assertTrue(dao.saveDefinition(new Definition("example.com", CHROME, MatchType.Domain, 1)));
		Definition d = dao.findByDomain("example.com");
		assertEquals(CHROME, d.getBrowser());
		assertEquals(MatchType.FullURL, d.getRuleType());
		assertEquals(99, d.getLastUsed());
		// Deleting a domain that has no row reports false; deleting the stored one reports true.
		assertFalse(dao.deleteByDomain("unknown.example.com"));
		assertTrue(dao.deleteByDomain("example.com"));
	}

	@Test
	public void secureStorageReadsBackWhatItEncryptedAndForgetsRemovedKeys() {
		SecureStorage.putString2(app, "K", "päss word");
		// Writing the same key again replaces the first value rather than keeping both.
		SecureStorage.putString2(app, "K", "second");
		assertEquals("second", SecureStorage.getString2(app, "K"));
		ContentValues cut = new ContentValues();
		cut.put("DATA", new byte[] { 1, 2, 3 });
		ConfigDatabaseHelper.getInstance(app).getWritableDatabase().update("I", cut, "KEY = ?", new String[] { "K" });
		assertNull(SecureStorage.getString2(app, "K"));
		// After remove, a read of the key also gives null.
		SecureStorage.remove(app, "K");
		assertNull(SecureStorage.getString2(app, "K"));
	}

	@Test
	public void shortLinksFollowEveryRedirectAndOtherHostsAreLeftAlone() throws Exception {
		// The stub's short-link table chains t.co/1 to bit.ly/2 to example.com/end, so expand must
		// follow both 301 answers to reach the end.
		startStub(Map.of(), Map.of("http://t.co/1", "http://bit.ly/2", "http://bit.ly/2", "http://example.com/end"), null);
		assertEquals("http://example.com/end", ShortUrlExpander.expand(Uri.parse("http://t.co/1")));
		// j.mp/none has no entry in the stub, which answers it with a 200 page, so the link comes
		// back unchanged; a long URL also comes back as given.
		assertEquals("http://j.mp/none", ShortUrlExpander.expand("http://j.mp/none"));
		assertEquals("http://example.com/long", ShortUrlExpander.expand("http://example.com/long"));
		assertFalse(ShortUrlExpander.isShortUrl("about:blank"));
	}

	@Test
	public void pageTitlesFollowTheMetaCharsetAndMissingTitlesGiveNothing() throws Exception {
		Path pages = Files.createTempDirectory("pages");
		// The page is stored as Shift_JIS bytes, names that charset only in its meta tag, and has
		// a title split by a line break; the expected title shows the charset is honoured and the
		// newline dropped.
		Files.write(pages.resolve("sjis.html"), ("<html><head><meta http-equiv=\"Content-Type\" "
				+ "content=\"text/html; charset=Shift_JIS\">\n<title>日本語の\nページ</title></head></html>").getBytes("Shift_JIS"));
		Files.write(pages.resolve("plain.html"), "<html><body>no title</body></html>".getBytes("UTF-8"));
		startStub(Map.of(), Map.of(), pages);
		String base = "http://127.0.0.1:" + stub.port() + "/";
		assertEquals("日本語のページ", PageTitleFetcher.fetchTitle(Uri.parse(base + "sjis.html")));
		// A page with no title element, and a file the stub answers with 404, both give the empty
		// string rather than null.
		assertEquals("", PageTitleFetcher.fetchTitle(Uri.parse(base + "plain.html")));
		assertEquals("", PageTitleFetcher.fetchTitle(Uri.parse(base + "missing.html")));
	}

	@Test
	public void ruleFilesRoundTripAndAnUnreadableFileGivesNull() throws Exception {
		Definition[] rules = {
			new Definition("a.example.com", FIREFOX, MatchType.Domain, 3),
			new Definition("b.example.com/*", "*IGNORE*", MatchType.FullURL, 0),
		};
		File file = File.createTempFile("rules", ".txt");
		// The file reads back in written order, keeping the *IGNORE* browser, the FullURL type and
		// a last-used of 3.
		assertTrue(RuleIo.export(rules, file.getPath()));
		Definition[] back = RuleIo.importFrom(file.getPath());
		assertEquals(2, back.length);
		assertEquals("b.example.com/*", back[1].getDomain());
		assertEquals("*IGNORE*", back[1].getBrowser());
		assertEquals(MatchType.FullURL, back[1].getRuleType());
		assertEquals(3, back[0].getLastUsed());
		// A missing file gives null; a target path below a regular file cannot be created, so
		// export gives false.
		assertNull(RuleIo.importFrom(file.getPath() + ".missing"));
		assertFalse(RuleIo.export(rules, file.getPath() + "/not/a/folder"));
	}

	@Test
	public void rulesSortByNameCaseFirstOrByMostRecentUse() {
		Definition a = new Definition("a.com", FIREFOX, MatchType.Domain, 5);
		Definition b = new Definition("B.com", FIREFOX, MatchType.Domain, 9);
		Definition c = new Definition("c.com", FIREFOX, MatchType.Domain, 5);
		Definition[] rules = { c, a, b };
		// By name, capitals sort before lowercase, giving B.com, then a.com, then c.com.
		Arrays.sort(rules, new NameComparator(null));
		assertArrayEquals(new Definition[] { b, a, c }, rules);
		// By recency, b (9) comes first; a and c both have 5, compare as 0, and keep their name
		// order because Arrays.sort on objects is stable.
		Arrays.sort(rules, new RecencyComparator(null));
		assertArrayEquals(new Definition[] { b, a, c }, rules);
		assertEquals(-1, new RecencyComparator(null).compare(b, a));
		assertEquals(0, new RecencyComparator(null).compare(a, c));
	}
}
