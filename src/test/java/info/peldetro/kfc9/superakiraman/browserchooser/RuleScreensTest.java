/*
 * Exercises the screens around the rule store: shared text going from MainWnd to MainReceiver, the
 * rule list and its menu, RuleEditWnd, SearchResultWnd, the about and update dialogs, and the move
 * of preference-held rules into the store. Rules are seeded through the DAO and screens are built
 * with Robolectric. Results are read from started intents, the latest dialog or toast, and the
 * list adapters' Address and Browser maps. Dialog answers are followed by an idle so queued work
 * runs before the checks.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import info.peldetro.kfc9.superakiraman.browserchooser.b.Definition;
import info.peldetro.kfc9.superakiraman.browserchooser.b.MatchType;
import info.peldetro.kfc9.superakiraman.browserchooser.b.RuleIo;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 to 14: shared text, the rule list and its editor, search, about, the old rules. */
public class RuleScreensTest extends AppTestSupport {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks the latest alert's positive button, then idles so anything it queued on the main
	 * thread, such as a list refresh, has run.
	 */
	private static void yes() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void rules(String... keys) {
		// Keys are seeded in argument order with last-used times 1, 2, 3 and so on, so the first
		// key is the least recently used.
		long used = 1;
		for (String key : keys) {
			dao.saveDefinition(new Definition(key, FIREFOX, MatchType.Domain, used++));
		}
	}

	private static MainWnd launch() {
		return Robolectric.buildActivity(MainWnd.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	private static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			text.append(row.get("Address")).append(" | ").append(row.get("Browser")).append("\n");
		}
		return text.toString();
	}

	private static ListView list(MainWnd w) {
		return w.findViewById(R.id.classifyListView);
	}

	/** Shares text to the launcher screen; an onCreate that finishes goes no further, as on a device. */
	private static Intent shared(String text) {
		MainWnd w = Robolectric.buildActivity(MainWnd.class,
				new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)).create().get();
		assertTrue(w.isFinishing());
		return shadowOf(w).getNextStartedActivity();
	}

	@Test
	public void sharedTextWithOneUrlIsRoutedThroughTheReceiver() {
		// The URL keeps its query string and ends at the following space.
		Intent forward = shared("look: http://example.com/a?b=1 now");
		assertEquals(MainReceiver.class.getName(), forward.getComponent().getClassName());
		MainReceiver r = Robolectric.buildActivity(MainReceiver.class, forward).setup().get();
		Intent view = shadowOf(r).getNextStartedActivity();
		assertEquals(BrowserClassifier.class.getName(), view.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/a?b=1", view.getDataString());
		assertTrue(r.isFinishing());
	}

	@Test
	public void severalUrlsArePickedFromAListAndNoneOrCancelEnds() {
		Intent forward = shared("http://a.example.com/ and https://b.example.com/x");
		MainReceiver r = Robolectric.buildActivity(MainReceiver.class, forward).setup().get();
		// Two URLs give a two-item list, and clicking item 1 opens the https one.
		assertEquals(2, shadowOf(dialog()).getItems().length);
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("https://b.example.com/x", shadowOf(r).getNextStartedActivity().getDataString());

		// A second receiver built from the same forward intent has its list cancelled; it finishes
		// with nothing started.
		MainReceiver cancelled = Robolectric.buildActivity(MainReceiver.class, forward).setup().get();
		dialog().cancel();
		idle();
		assertTrue(cancelled.isFinishing());
		assertNull(shadowOf(cancelled).getNextStartedActivity());

		// Text with no URL is still forwarded by MainWnd, and the receiver then finishes at once.
		MainReceiver none = Robolectric.buildActivity(MainReceiver.class, shared("no link here")).setup().get();
		assertTrue(none.isFinishing());
		assertNull(shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void theListShowsEachRuleWithItsTypeAndBrowserAndSortsByUse() {
		rules("b.example.com", "a.example.com");
		dao.saveDefinition(new Definition("c.example.com/x", "*IGNORE*", MatchType.FullURL, 0));
		MainWnd w = launch();
		// The list runs newest use first, a (2), b (1), c (0), and ends with the add row. The type
		// shows as (Host) or (URL), and the ignore marker shows as text. Sorting by key keeps a
		// first and c third here.
		assertEquals("a.example.com | (Host) Firefox\nb.example.com | (Host) Firefox\n"
				+ "c.example.com/x | (URL) Ignore the link\nAdd a rule | Choose the browser for a host or URL\n",
				rows(list(w)));
		assertTrue(shadowOf(w).clickMenuItem(R.id.menu_SortListItems));
		assertEquals("a.example.com", ((Map<?, ?>) list(w).getAdapter().getItem(0)).get("Address"));
		assertEquals("c.example.com/x", ((Map<?, ?>) list(w).getAdapter().getItem(2)).get("Address"));
	}

	private static RuleEditWnd editor(String key) {
		return Robolectric.buildActivity(RuleEditWnd.class, new Intent().putExtra("eKey", key)).setup().get();
	}

	@Test
	public void theAddRowTheMenuAndEditOpenTheEditor() {
		rules("a.example.com");
		MainWnd w = launch();
		// Row 1 is the add row after the single rule. It opens the editor with an empty eKey, the
		// new-rule case.
		clickRow(list(w), 1);
		assertEquals("", shadowOf(w).getNextStartedActivity().getStringExtra("eKey"));
		shadowOf(w).clickMenuItem(R.id.menu_AddDefinition);
		assertEquals(RuleEditWnd.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		clickRow(list(w), 0);
		// A rule row offers Edit and Delete, and Edit passes the rule's key as eKey.
		assertEquals("[Edit, Delete]", java.util.Arrays.toString(shadowOf(dialog()).getItems()));
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("a.example.com", shadowOf(w).getNextStartedActivity().getStringExtra("eKey"));
	}

	@Test
	public void aNewRuleIsSavedWithTheChosenBrowserAndTypingRefreshesTheBrowsers() {
		// a reader that opens only its own host
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// The reader's filter names one authority, so it resolves only once the key is
		// news.example.com.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataAuthority("news.example.com", null);
		AppStart.installActivity(app, "com.example.reader", "com.example.reader.Reader", "Reader", filter);

		RuleEditWnd e = editor("");
		Spinner spinner = e.findViewById(R.id.ruleEditorBrowserSpinner);
		// Before any typing, the list holds the two browsers plus the ignore entry, which comes
		// third.
		assertEquals(3, spinner.getAdapter().getCount());
		assertEquals("Ignore the link", spinner.getAdapter().getItem(2));
		((EditText) e.findViewById(R.id.ruleEditorKeyTextEdit)).setText("news.example.com");
		spinner = e.findViewById(R.id.ruleEditorBrowserSpinner);
		// Typing the key re-queries through the key watcher. The reader then joins at index 2,
		// ahead of the ignore entry, making four.
		assertEquals(4, spinner.getAdapter().getCount());
		assertEquals("Reader", spinner.getAdapter().getItem(2));
		spinner.setSelection(2);
		// The idle lets the spinner's selection callback run before saving, so the rule takes the
		// chosen browser.
		idle();
		((CheckBox) e.findViewById(R.id.ruleEditorOnlyDomainCheckBox)).setChecked(false);
		((Button) e.findViewById(R.id.ruleEditorOKButton)).performClick();
		assertTrue(e.isFinishing());
		// With the domain-only box unchecked, the rule is saved as FullURL.
		Definition saved = dao.findByDomain("news.example.com");
		assertEquals("com.example.reader", saved.getBrowser());
		assertEquals(MatchType.FullURL, saved.getRuleType());
	}

	@Test
	public void savingUnderANewKeyReplacesTheRuleAndAnEmptyKeyIsRefused() {
		// A last-used time of 42 shows that an edit carries the rule's use time across a key
		// change.
		dao.saveDefinition(new Definition("old.example.com", CHROME, MatchType.Domain, 42));
		RuleEditWnd e = editor("old.example.com");
		assertEquals("old.example.com", ((EditText) e.findViewById(R.id.ruleEditorKeyTextEdit)).getText().toString());
		((EditText) e.findViewById(R.id.ruleEditorKeyTextEdit)).setText("");
		((Button) e.findViewById(R.id.ruleEditorOKButton)).performClick();
		// An empty key leaves the editor open and shows the missing-key toast.
		assertFalse(e.isFinishing());
		assertEquals(app.getString(R.string.definitionEditorErrorKeyMissing), ShadowToast.getTextOfLatestToast());

		((EditText) e.findViewById(R.id.ruleEditorKeyTextEdit)).setText("new.example.com");
		((Button) e.findViewById(R.id.ruleEditorOKButton)).performClick();
		// Saving under a new key removes the old row instead of adding a second one.
		assertNull(dao.findByDomain("old.example.com"));
		Definition moved = dao.findByDomain("new.example.com");
		assertEquals(CHROME, moved.getBrowser());
		assertEquals(42, moved.getLastUsed());
	}

	@Test
	public void aRuleAndAllRulesAreDeletedOnlyAfterYes() {
		rules("a.example.com", "b.example.com", "c.example.com");
		MainWnd w = launch();
		clickRow(list(w), 0);
		// Item 1 of the row menu is Delete, which asks before removing.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals(app.getString(R.string.confirmDeleteDefinition), shadowOf(dialog()).getMessage());
		yes();
		assertNull(dao.findByDomain("a.example.com"));
		// Three rows remain: the two other rules and the add row.
		assertEquals(3, list(w).getAdapter().getCount());

		shadowOf(w).clickMenuItem(R.id.menu_DeleteAllRules);
		// No on delete-all keeps both remaining rules. The later Yes leaves only the add row.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, dao.getAll().length);
		shadowOf(w).clickMenuItem(R.id.menu_DeleteAllRules);
		yes();
		assertEquals(0, dao.getAll().length);
		assertEquals(1, list(w).getAdapter().getCount());
	}

	@Test
	public void exportedRulesComeBackOnImportAndAMissingFileFails() {
		dao.saveDefinition(new Definition("a.example.com", CHROME, MatchType.Domain, 5));
		// A wildcard FullURL rule with the ignore marker checks that the browser, type code and
		// last-used time survive the tab-separated file.
		dao.saveDefinition(new Definition("b.example.com/x/*", "*IGNORE*", MatchType.FullURL, 7));
		MainWnd w = launch();
		shadowOf(w).clickMenuItem(R.id.menu_ExportRules);
		yes();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.succeedExport)));
		String before = rows(list(w));

		shadowOf(w).clickMenuItem(R.id.menu_DeleteAllRules);
		yes();
		shadowOf(w).clickMenuItem(R.id.menu_ImportRules);
		yes();
		assertEquals(app.getString(R.string.succeedImport), ShadowToast.getTextOfLatestToast());
		assertEquals(before, rows(list(w)));
		Definition back = dao.findByDomain("b.example.com/x/*");
		assertEquals(MatchType.FullURL, back.getRuleType());
		assertEquals(7, back.getLastUsed());

		// Deleting the default file makes the next import fail and leaves the two imported rules
		// in place.
		assertTrue(new File(RuleIo.defaultFilePath()).delete());
		shadowOf(w).clickMenuItem(R.id.menu_ImportRules);
		yes();
		assertEquals(app.getString(R.string.failedImport), ShadowToast.getTextOfLatestToast());
		assertEquals(2, dao.getAll().length);
	}

	private static SearchResultWnd search(String query) {
		return Robolectric.buildActivity(SearchResultWnd.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)).setup().get();
	}

	@Test
	public void searchKeepsRulesWithEveryWordAndOffersEditAndDelete() {
		rules("news.example.com", "news.example.org", "mail.example.com");
		// A rule is kept only when it contains every space-separated word: news.example.org lacks
		// com, and mail.example.com lacks news.
		SearchResultWnd s = search("news com");
		ListView list = s.findViewById(R.id.searchResultListview);
		assertEquals(1, list.getAdapter().getCount());
		clickRow(list, 0);
		// The row's dialog is titled with the rule key, with edit at item 0 and delete at item 1.
		assertEquals("news.example.com", shadowOf(dialog()).getTitle());
		shadowOf(dialog()).clickOnItem(0);
		Intent edit = shadowOf(s).getNextStartedActivity();
		assertEquals(RuleEditWnd.class.getName(), edit.getComponent().getClassName());
		assertEquals("news.example.com", edit.getStringExtra("eKey"));

		clickRow(list, 0);
		shadowOf(dialog()).clickOnItem(1);
		yes();
		assertNull(dao.findByDomain("news.example.com"));
		// After the confirmed delete, the result list is refreshed to empty.
		assertEquals(0, list.getAdapter().getCount());

		// opened without a query, the screen closes in onCreate, which Android ends before onResume
		assertTrue(Robolectric.buildActivity(SearchResultWnd.class, new Intent()).create().get().isFinishing());
	}

	@Test
	public void theAboutDialogShowsTheAboutTextAndTheHistoryShowsOncePerVersion() {
		// Clearing UPDATE_LOG undoes the base set-up, so the first launch shows the update dialog
		// and the second shows none.
		app.getSharedPreferences("UPDATE_LOG", Context.MODE_PRIVATE).edit().clear().commit();
		launch();
		assertEquals("Update", shadowOf(dialog()).getTitle());
		// reset() forgets the first dialog, so a null latest dialog proves the second launch
		// showed nothing.
		ShadowAlertDialog.reset();
		MainWnd w = launch();
		assertNull(dialog());

		shadowOf(w).clickMenuItem(R.id.menu_OpenAboutDialog);
		TextView about = shadowOf(dialog()).getView().findViewById(R.id.aboutMessageTextView);
		assertTrue(about.getText().toString().startsWith("Browser Chooser sends each link"));
	}

	@Test
	public void oldPreferenceRulesMoveIntoTheStoreOnStart() {
		// A rule held in the old preference file, with the host as key and the browser package as
		// value, is moved into the store on launch and the file is emptied. The list then shows it
		// and the add row.
		app.getSharedPreferences(app.getString(R.string.classify_setting_key), Context.MODE_PRIVATE).edit()
				.putString("old.example.com", CHROME).commit();
		MainWnd w = launch();
		assertEquals(CHROME, dao.findByDomain("old.example.com").getBrowser());
		assertTrue(app.getSharedPreferences(app.getString(R.string.classify_setting_key), Context.MODE_PRIVATE)
				.getAll().isEmpty());
		assertEquals(2, list(w).getAdapter().getCount());
	}
}
