/*
 * Persists Definition records (domain, browser, rule type, last-used value) in the Definition
 * table of the DefinitionDatabaseHelper database. Each write runs in its own transaction and
 * reports the outcome as a boolean. SQLExceptions are swallowed, and reads return null or an empty
 * array when they fail. Saving inserts first, and when a domain already has a row it falls back to
 * updating only the browser column. importPreferences replaces the whole table with the entries of
 * a SharedPreferences file.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.a;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import info.peldetro.kfc9.superakiraman.browserchooser.b.Definition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefinitionDao {

  private final DefinitionDatabaseHelper helper;

  public DefinitionDao(Context context) {
    this.helper = DefinitionDatabaseHelper.getInstance(context);
    // Opening the writable database here makes onCreate or onUpgrade run when the DAO is built,
    // not on its first query.
    this.helper.getWritableDatabase();
  }

  public boolean deleteAll() {
    boolean result = false;
    SQLiteDatabase db = helper.getWritableDatabase();
    try {
      db.beginTransaction();

      // An empty where clause removes every row in the table.
      db.delete("Definition", "", null);

      db.setTransactionSuccessful();
      result = true;
    } catch (SQLException e) {
    } finally {
      db.endTransaction();
    }
    return result;
  }

  public boolean importPreferences(SharedPreferences preferences) {
    Map<String, ?> map = preferences.getAll();
    List<Definition> list = new ArrayList<Definition>();
    for (String key : map.keySet()) {
      // Every preference value must be a String, or the cast throws ClassCastException. The key
      // becomes the domain, and the two-argument constructor gives rule type Domain and last-used
      // 0.
      list.add(new Definition(key, (String) map.get(key)));
    }
    // The table is cleared and refilled in two separate transactions. If deleteAll fails, saveAll
    // never runs.
    return deleteAll()
        && saveAll(list.toArray(new Definition[list.size()]));
  }

  public boolean deleteByDomain(String domain) {
    boolean result = false;

    final SQLiteDatabase db = helper.getWritableDatabase();

    try {
      db.beginTransaction();

      long ret = db.delete("Definition", "Domain = ?",
          new String[] {
            domain
          });

      // Zero deleted rows, as for an unknown domain, counts as failure, and the transaction is
      // left unmarked.
      if (0 < ret)
      {
        db.setTransactionSuccessful();
        result = true;
      }
    } catch (SQLException e) {
    } finally {
      db.endTransaction();
    }

    return result;
  }

  public boolean saveDefinition(Definition d) {
    boolean result = false;

    final SQLiteDatabase db = helper.getWritableDatabase();

    try {
      db.beginTransaction();

      ContentValues contents = new ContentValues();
      contents.put("Domain", d.getDomain());
      contents.put("Browser", d.getBrowser());
      // The rule type is stored as its enum ordinal, which the int constructor of Definition maps
      // back through MatchType.fromCode.
      contents.put("Typerule", d.getRuleType().ordinal());
      contents.put("Lastused", d.getLastUsed());

      // When the unique Domain already exists, insert returns -1 instead of throwing, and only
      // Browser is rewritten. For example, saving (a.com, B, FullURL, 99) over (a.com, A, Domain,
      // 5) leaves (a.com, B, Domain, 5).
      long ret = db.insert("Definition", null, contents);
      if (ret == -1)
      {
        contents = new ContentValues();
        contents.put("Browser", d.getBrowser());

        ret = db.update("Definition", contents, "Domain = ?", new String[] {
          d.getDomain()
        });
      }

      if (0 < ret)
      {
        db.setTransactionSuccessful();
        result = true;
      }
    } catch (SQLException e) {
    } finally {
      db.endTransaction();
    }

    return result;
  }

  public boolean saveAll(Definition[] definitions) {
    boolean result = false;
    int successCount = 0;

    final SQLiteDatabase db = helper.getWritableDatabase();

    try {
      db.beginTransaction();

      for (Definition d : definitions) {
        ContentValues contents = new ContentValues();
        contents.put("Domain", d.getDomain());
        contents.put("Browser", d.getBrowser());
        contents.put("Typerule", d.getRuleType().ordinal());
        contents.put("Lastused", d.getLastUsed());
        long ret = db.insert("Definition", null, contents);
        if (ret == -1) {
          contents = new ContentValues();
          contents.put("Browser", d.getBrowser());

          ret = db.update("Definition", contents, "Domain = ?",
              new String[] { d.getDomain() });
        }
        if (0 < ret) {
          successCount++;
        }
      }

      // The transaction commits whenever no SQLException occurs, so rows that did save stay saved
      // even when the method returns false because some rows failed.
      db.setTransactionSuccessful();
      result = true;
    } catch (SQLException e) {
      result = false;
    } finally {
      db.endTransaction();
    }

    return result && successCount == definitions.length;
  }

  public Definition findByDomain(String domain) {
    Definition result = null;

    Cursor c = null;
    final SQLiteDatabase db = helper.getReadableDatabase();

    try {

      c = db.query("Definition", new String[] { "Domain", "Browser", "Typerule", "Lastused" },
          "Domain = ?", new String[] { domain }, null, null, null);

      // Domain is the primary key, so at most one row matches. No match leaves the result null.
      if (c.moveToFirst()) {
        result = new Definition(c.getString(0), c.getString(1), c.getInt(2), c.getLong(3));
      }

    } catch (SQLException e) {
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return result;
  }

  public boolean updateDefinition(Definition d) {
    boolean result = false;

    final SQLiteDatabase db = helper.getWritableDatabase();

    try {
      db.beginTransaction();

      ContentValues contents = new ContentValues();
      contents.put("Browser", d.getBrowser());
      contents.put("Typerule", d.getRuleType().ordinal());
      contents.put("Lastused", d.getLastUsed());

      // This method never inserts. A domain without a row gives an update count of 0 and a return
      // of false.
      long ret = db.update("Definition", contents, "Domain = ?", new String[]{
        d.getDomain()
      });

      if (0 < ret)
      {
        db.setTransactionSuccessful();
        result = true;
      }
    } catch (SQLException e) {
    } finally {
      db.endTransaction();
    }

    return result;
  }

  public Definition[] getAll() {
    List<Definition> result = new ArrayList<Definition>();

    Cursor c = null;
    final SQLiteDatabase db = helper.getReadableDatabase();

    try {

      c = db.query("Definition", new String[] { "Domain", "Browser", "Typerule", "Lastused" }, null,
          null, null, null, "Domain asc");

      // Rows come back sorted by Domain in ascending order. A failed query gives an empty array,
      // not null.
      while(c.moveToNext())
      {
        result.add(new Definition(c.getString(0), c.getString(1), c.getInt(2), c.getLong(3)));
      }
    } catch (SQLException e) {
    } finally {
      if (c != null) {
        c.close();
      }
    }

    return result.toArray(new Definition[result.size()]);
  }

}
