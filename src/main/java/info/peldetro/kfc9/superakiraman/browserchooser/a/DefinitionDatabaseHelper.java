/*
 * Opens the "DefinitionHolder" SQLite database, which holds a single Definition table keyed by a
 * unique Domain. It is shared as one lazily created instance, built the same way as
 * ConfigDatabaseHelper.
 */
package info.peldetro.kfc9.superakiraman.browserchooser.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DefinitionDatabaseHelper extends SQLiteOpenHelper {

  private static DefinitionDatabaseHelper instance = null;

  private DefinitionDatabaseHelper(Context context, String name,
      SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }

  public static DefinitionDatabaseHelper getInstance(Context context) {
    if (instance == null) {
      return createInstance(context);
    }
    return instance;
  }

  private static synchronized DefinitionDatabaseHelper createInstance(
      Context context) {
    if (instance == null) {
      // This version number must stay equal to the newVersion that onUpgrade checks for, or an
      // existing database keeps its old schema.
      instance = new DefinitionDatabaseHelper(context, "DefinitionHolder",
          null, 2011081201);
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    String sql = "CREATE TABLE IF NOT EXISTS Definition(Domain TEXT NOT NULL UNIQUE PRIMARY KEY, Browser TEXT NOT NULL, Typerule INTEGER, Lastused INTEGER)";
    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // the newer schema adds the rule type and last-used columns
    if (oldVersion == 2011050701 && newVersion == 2011081201) {
      // Only this one exact old/new pair is handled, and any other pair leaves the schema
      // unchanged. Existing rows get 0 in both new columns, and MatchType.fromCode reads 0 as
      // Domain.
      db.execSQL("ALTER TABLE Definition ADD COLUMN Typerule INTEGER DEFAULT 0");
      db.execSQL("ALTER TABLE Definition ADD COLUMN Lastused INTEGER DEFAULT 0");
    }
  }

}
