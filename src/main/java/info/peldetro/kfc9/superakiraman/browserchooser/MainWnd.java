/*
 * Shows the saved browser-routing rules as a two-line list and drives adding, editing, deleting,
 * importing, exporting and reordering them. onCreate does one of two things: it forwards shared
 * text to MainReceiver and finishes, or it builds the rule store, migrates old preference files,
 * caches installed browser labels and binds listItems to a SimpleAdapter. onResume then loads the
 * rules through loadRules. loadRules and sortRules rewrite the rules array, and rebuildListItems
 * regenerates listItems from it and notifies the adapter. Dialog and menu listeners call back into
 * the package-private methods such as refreshList, openRuleEditor, importRules and exportRules.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import info.peldetro.kfc9.superakiraman.browserchooser.a.DefinitionDao;
import info.peldetro.kfc9.superakiraman.browserchooser.b.AppEntry;
import info.peldetro.kfc9.superakiraman.browserchooser.b.Definition;
import info.peldetro.kfc9.superakiraman.browserchooser.b.MatchType;
import info.peldetro.kfc9.superakiraman.browserchooser.b.RawResourceReader;
import info.peldetro.kfc9.superakiraman.browserchooser.b.RuleIo;
import info.peldetro.kfc9.superakiraman.browserchooser.preference.PreferenceMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ブラウザ指定ルール一覧画面
 */
public class MainWnd extends Activity
{
	private MainWnd				self = null;
	/**
	 * Rule persistence, created in onCreate; package-private so listener classes such as
	 * DeleteAllConfirmListener can reach it directly.
	 */
	DefinitionDao				ruleStore = null;
	/**
	 * Maps an installed browser's package name to its display label, filled once in onCreate;
	 * rebuildListItems checks this map before any other label source.
	 */
	private Map					browserNames = null;
	private SimpleAdapter		listAdapter = null;
	/**
	 * Rules in display order; starts as an empty array rather than null so sortRules and
	 * exportRules always have an array to work on.
	 */
	private Definition[]		rules = new Definition[0];
	/**
	 * Backing rows for listAdapter: one map per rule with keys Address and Browser, plus a final
	 * add-new row; the adapter holds this very list object, so it is refilled in place, never
	 * replaced.
	 */
	List						listItems = new ArrayList();
	/**
	 * Current list order, toggled by the sort menu item and starting at Name.
	 */
	private SortOrder			sortOrder = SortOrder.Name;

	/**
	 * Shown in the about dialog title; stays null if the package lookup in onCreate fails.
	 */
	private String				versionName = null;
	/**
	 * versionCode as text, used as the key in the UPDATE_LOG preferences; stays null if the
	 * package lookup fails.
	 */
	private String				versionCode = null;

	/**
	 * 保存済みのルールを読み込み、必要に応じてソートしてリスト表示更新する。
	 */
	private void loadRules( SortOrder sortOrder )
	{
		// In Name order the array keeps the order the store returns; only LastUsedTime triggers an
		// explicit sort here.
		rules = this.ruleStore.getAll();
		if( sortOrder == SortOrder.LastUsedTime )
		{
			this.sortRules( sortOrder );
		}
		// Rebuilds the rows for either order so the list always reflects the freshly loaded array.
		this.rebuildListItems();
	}

	/**
	 * 指定されたルールに対する操作を行う。
	 * @param domain 指定されたホスト名/URL
	 */
	final void showActionMenu( String domain )
	{
		// Action labels come from a string array resource; because setItems is used,
		// MainDialogListener receives the tapped index together with the domain.
		final String[]				actions = this.getResources().getStringArray( R.array.definitionActionStrings );

		new AlertDialog.Builder( this )
				.setTitle( domain )
				.setItems( actions, new MainDialogListener( this, domain ) )
				.setOnCancelListener( new MainCancelListener( this ) )
				.show();
	}

	/**
	 * 以前の設定ファイルが残っていれば取り込み、削除する。
	 */
	private void migrateSettings()
	{
		String						dbName;
		SharedPreferences			s;

		// The older rules live in a preference file whose name comes from a string resource.
		dbName = this.getString( R.string.classify_setting_key );
		s = this.getSharedPreferences( dbName, Context.MODE_PRIVATE );
		if( s.getAll().size() < 1 )
		{   //→何も取り込むものがなければ読み飛ばす。
		}
		else
		{
			// The source is cleared only after a successful import, so a failed import keeps the
			// old data for the next launch and shows a toast instead.
			if( ruleStore.importPreferences( s ) )
			{   //→取り込まれた場合、元のデータは削除する。
				s.edit().clear().commit();
			}
			else
			{
				Toast.makeText( this, getString(R.string.failedConvert ), Toast.LENGTH_LONG ).show();
			}
		}

		// 不要になった設定ファイル
		dbName = "39EECE4D-5AC0-4133-8053-FD21E6E77AEF"; 
		// This file and the next fixed-name file are never imported; any content they still hold
		// is simply wiped.
		s = this.getSharedPreferences( dbName, Context.MODE_PRIVATE );
		if( s.getAll().size() < 1 )
		{   //→何も取り込むものがなければ読み飛ばす。
		}
		else
		{   //→空ではない時は削除だけしておく。
			s.edit().clear().commit();
		}

		// 不要になった設定ファイル
		dbName = "6A5D16D5-A77E-462E-86DF-4C6D16BDC212"; 
		s = this.getSharedPreferences( dbName, Context.MODE_PRIVATE );
		if( s.getAll().size() < 1 )
		{   //→何も取り込むものがなければ読み飛ばす。
		}
		else
		{   //→空ではない時は削除だけしておく。
			s.edit().clear().commit();
		}
	}

	/**
	 * 保存済みのルールのListItemを使用頻度順等の指定られた順序で並び替える。
	 * @param sortOrder 並べ替え定義
	 */
	private void sortRules( SortOrder sortOrder )
	{
		// Sorting by name first gives a defined base order. Arrays.sort on objects is stable, so
		// in LastUsedTime order, rules that RecencyComparator treats as equal stay alphabetical.
		Arrays.sort( this.rules, new NameComparator( this ) );
		if( sortOrder == SortOrder.LastUsedTime )
		{
			Arrays.sort( this.rules, new RecencyComparator( this ) );   
		}
		// Sorting only reorders the array, so the rows must be rebuilt for the change to show.
		this.rebuildListItems();
	}

	/**
	 * 指定されたルールの削除を確認する。
	 * @param domain 指定されたドメイン
	 */
	final void confirmDelete( String domain )
	{
		// Yes hands the domain to DeleteEntryListener; No goes to MainNegativeListener.
		new AlertDialog.Builder( this )
				.setMessage( this.getString( R.string.confirmDeleteDefinition ) )
				.setPositiveButton( this.getString( R.string.Yes ), new DeleteEntryListener( this, domain ) )
				.setNegativeButton( this.getString( R.string.No ), new MainNegativeListener( this ) )
				.show();
	}

	/**
	 * 保存済みのルールをListViewの表示に反映させる。
	 */
	final void refreshList()
	{
		// Called by listeners after they change the store; reloads from the store while keeping
		// the current sort order.
		this.loadRules( this.sortOrder );
	}
	
	/**
	 * ルール編集画面を開く。
	 * @param domain 定義済みの時のみ、そのドメイン名 
	 */
	final void openRuleEditor( String domain )
	{
		// The domain travels as extra eKey. RuleEditWnd starts from a blank rule when no stored
		// rule has that key, so the empty string passed from the menu means a new rule.
		Intent		i = new Intent( getApplicationContext(), RuleEditWnd.class );
		
		i.putExtra( "eKey", domain );
		this.startActivity( i );
	}

	/**
	 * ListViewの内容を更新する。
	 */
	private void rebuildListItems()
	{
		String		addrPrefix = "";
		
		// Cleared in place because listAdapter keeps a reference to this same list.
		this.listItems.clear();
		for( Definition e : this.rules )
		{
			Map item = new HashMap();
			item.put( "Address", e.getDomain() );
			
			// The second line reads "(type) label", for example "(" + typeTextDomain + ") "
			// followed by the browser's label for a domain rule.
			addrPrefix = "(";
			if( e.getRuleType() == MatchType.Domain )
			{
				addrPrefix += this.getString( R.string.typeTextDomain );
			}
			else
			{
				addrPrefix += this.getString( R.string.typeTextFullURL );
			}
			addrPrefix += ") ";
			
			if( this.browserNames.containsKey( e.getBrowser() ) )
			{
				addrPrefix += this.browserNames.get( e.getBrowser() );
			}
			else if( e.getBrowser().equals( "*IGNORE*" ) )
			{   //→ターゲットを無視する旨のリテラル。
				addrPrefix += this.getResources().getString( R.string.specificChoiceIgnoreURL );
			}
			else
			{   // 未登録のブラウザーが振り分け先として指定されている。
				AppEntry[]	urlBrowsers;
				
				// A package missing from browserNames may still handle this particular URL, so the
				// URL-specific list is searched. If nothing matches, the line ends right after the
				// type prefix.
				urlBrowsers = BrowserUtils.getBrowsersForUrl( this.getPackageManager(), "http://" + e.getDomain() + "/" );
				for( AppEntry browser : urlBrowsers )
				{
					if( browser.getPackageName().equals( e.getBrowser() ) )
					{
						addrPrefix += browser.getLabel();
					}
				}
				
			}
			
			item.put( "Browser", addrPrefix );
			
			this.listItems.add( item );
		}

		// リストの最後に定義追加用のリスト追加。
		Map item = new HashMap();
		item.put( "Address", this.getString( R.string.definitionListViewAddedItem ) );
		item.put( "Browser", this.getString( R.string.definitionListViewAddedItemDetail ) );
		this.listItems.add( item );
		
		// Without this the ListView keeps drawing the old rows even though the list has changed.
		this.listAdapter.notifyDataSetChanged();
	}

	/**
	 * アプリについての情報を表示するダイアログ
	 */
	private void showAboutDialog()
	{
		LayoutInflater	li = LayoutInflater.from( this );
		View			aboutView = li.inflate( 
												R.layout.about_view, 
												(ViewGroup)findViewById( R.id.aboutWindowRoot ) 
											);
		String			message;
		
		// The about text is read from a raw resource and placed into the inflated view's message
		// TextView.
		message = RawResourceReader.readRawResource( R.raw.about, this.getApplicationContext() );
		( (TextView)aboutView.findViewById( R.id.aboutMessageTextView ) ).setText( message );
		
    	new AlertDialog.Builder( this )
						.setTitle( this.getString( R.string.app_name ) + " " + this.versionName )
						.setIcon( R.drawable.ic_launcher )
						.setView( aboutView )
						.setPositiveButton( this.getString( R.string.OK ), new MainDismissListener( this ) )
						.setOnCancelListener( new MainNoOpCancelListener( this ) )
						.show();
	}

	/**
	 * 保存済みのルールをファイルに出力する。
	 */
	final void exportRules()
	{
		// Writes the displayed rules array, so the file follows the current sort order.
		final String			szFilePath
			= RuleIo.defaultFilePath();

		// On success the toast also shows the file path, so the user can find the export.
		if( RuleIo.export( this.rules, szFilePath ) )
		{
			Toast.makeText(
				this, 
				this.getString( R.string.succeedExport ) + "\n" + 
					RuleIo.defaultFilePath(),
				Toast.LENGTH_LONG
			).show();
		}
		else
		{
			Toast.makeText( 
				this, 
				this.getString( R.string.failedExport ), 
				Toast.LENGTH_LONG
			).show();
		}
	}

	/**
	 * ファイルに保存されているルールを取り込む。<br>
	 * いったんすべてのルールをDBから削除し、ファイルから読み出したルールで置き換える。
	 */
	final void importRules()
	{
		String szFilePath = RuleIo.defaultFilePath();

		boolean bSucceeded = false;
		// A null result means the file could not be read, and the store is then left untouched.
		Definition[] aryRules = RuleIo.importFrom( szFilePath );

		if( aryRules != null )
		{
			// With &&, saveAll runs only if deleteAll succeeded, and the old rules are already
			// gone when it runs; a false from either step shows the failure toast.
			bSucceeded = ruleStore.deleteAll() && ruleStore.saveAll( aryRules );
		}
		if( bSucceeded )
		{
			Toast.makeText( 
				this, 
				this.getString( R.string.succeedImport ), 
				Toast.LENGTH_LONG
			).show();
		}
		else
		{
			Toast.makeText( 
				this, 
				this.getString( R.string.failedImport ), 
				Toast.LENGTH_LONG
			).show();
		}
		
		// Reloads whatever the outcome, so the list matches what the store now holds.
		this.refreshList();
	}

    /**
     * 生成時に呼ばれる
     */
	@Override
    public void onCreate( Bundle savedInstanceState )
    {
	    String sMessage;
		
		PackageInfo			packageInfo;
		
		super.onCreate( savedInstanceState );
		
		if( !Intent.ACTION_MAIN.equals( this.getIntent().getAction() ) )
		{   //→メイン以外のアクションで開かれた場合
			if( this.getIntent().getExtras() != null )
			{
				// Text shared into this activity is forwarded as ACTION_SEND to MainReceiver. The
				// activity then finishes before any layout or store is set up. Without text, it
				// falls through and shows the list.
				CharSequence text = this.getIntent().getExtras().getCharSequence( Intent.EXTRA_TEXT );
				if( text != null )
				{   //→URLらしきものが渡された場合は振り分け側に渡して終了する。
					Intent		i = new Intent( this, MainReceiver.class );
					
					i.setAction( Intent.ACTION_SEND );
					i.addCategory( Intent.CATEGORY_DEFAULT );
					i.putExtra( Intent.EXTRA_TEXT, text.toString() );
					
					this.startActivity( i );
					this.finish();
					return;
				}
			}
		}

        this.setContentView( R.layout.main );
		this.self = this;
		
		// The store must exist before migrateSettings, which imports into it.
		this.ruleStore = new DefinitionDao( this.getApplicationContext() );

		this.migrateSettings();

		this.browserNames = new HashMap();
		// Labels are cached once per creation; browsers outside this map are labelled by
		// rebuildListItems' per-URL query.
		for( AppEntry w : BrowserUtils.getBrowsers( this.getPackageManager() ) )
		{
			this.browserNames.put( w.getPackageName(), w.getLabel() );
		}

		// Maps the Address and Browser keys to text1 and text2 of the two-line row layout; rows
		// appear only once onResume loads the rules.
		this.listAdapter = new SimpleAdapter(
				this, 
				this.listItems, 
				android.R.layout.simple_list_item_2, 
				new String[] {"Address", "Browser"},
				new int[] {android.R.id.text1, android.R.id.text2} 
			);
		ListView lv = (ListView)findViewById( R.id.classifyListView );
		lv.setAdapter( this.listAdapter );
		lv.setOnItemClickListener( new MainItemClickListener( this ) );
		
		// バージョン情報の取得
		try
		{
			// On NameNotFoundException both version fields stay null, which skips the update
			// notice below.
			packageInfo 
				= this.getPackageManager().getPackageInfo( this.getPackageName(), PackageManager.GET_ACTIVITIES );
			this.versionName = packageInfo.versionName;
			this.versionCode = String.valueOf( 
				this.getPackageManager().getPackageInfo( 
					this.getPackageName(), PackageManager.GET_ACTIVITIES ).versionCode );
			
		}
		catch( PackageManager.NameNotFoundException e )
		{
		}
		
		// 更新後の初回起動時のみ更新履歴を表示する。
		final SharedPreferences updateRecord = this.getSharedPreferences("UPDATE_LOG", Context.MODE_PRIVATE);
		// A missing key defaults to true, so the history dialog appears once for each new
		// versionCode.
		if( this.versionCode != null && updateRecord.getBoolean( this.versionCode, true ) )
		{
			sMessage = RawResourceReader.readRawResource( R.raw.history, this.getApplicationContext() );
		
			new AlertDialog.Builder( this )
				.setTitle( "Update" ).setMessage( sMessage )
				.setPositiveButton( "OK", new MainCancelButtonListener( this ) )
				.show();
			// clear() drops the flags of earlier versions before storing false for this one, so
			// the file holds a single key.
			updateRecord.edit().clear().putBoolean( this.versionCode, false ).commit();
		}
    }

	/**
	 * ActionBarやメニューボタンの構築
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu p_objMenu )
	{
		this.getMenuInflater().inflate( R.menu.main_activity_menu, p_objMenu );
		return( super.onCreateOptionsMenu( p_objMenu ) );
	}

	/**
	 * ActionBar(メニュー)の選択処理
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem p_objItem )
	{
		// true marks the item as handled; only unknown ids fall through to the base class.
		boolean			fResult = true;
		boolean			fHoneycombTabletUI = false;
		
		switch( p_objItem.getItemId() )
		{
			case R.id.menu_AddDefinition:
				// An empty key opens the editor on a new rule.
				this.openRuleEditor( "" );
				break;

			case R.id.menu_ImportRules:
				// Import replaces every rule, so it runs only after Yes through
				// ImportConfirmListener.
				new AlertDialog.Builder( this )
					.setMessage( this.getString( R.string.confirmImport ) )
					.setPositiveButton( this.getString( R.string.Yes ), new ImportConfirmListener( this ) )
					.setNegativeButton( this.getString( R.string.No ), new ImportCancelListener( this ) )
					.show();
				break;

			case R.id.menu_ExportRules:
				new AlertDialog.Builder( this )
					.setMessage( this.getString( R.string.confirmExport ) )
					.setPositiveButton( this.getString( R.string.Yes ), new ExportConfirmListener( this ) )
					.setNegativeButton( this.getString( R.string.No ), new ExportCancelListener( this ) )
					.show();
				break;

			case R.id.menu_SortListItems:
				// From API 11 the item may sit on the action bar, so its icon and title are
				// switched immediately; older menus are updated in onPrepareOptionsMenu.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
				{
					fHoneycombTabletUI = true;
				}
				String[]	sortIds = this.getResources().getStringArray( R.array.menuItemSortList );
				
				// Honeycomb以降はアクションバー上の項目の表示も切り替える。
				switch( this.sortOrder )
				{
					// The item always offers the order it would switch to. After moving to
					// LastUsedTime it shows the Name entry of menuItemSortList, looked up by
					// ordinal, so that array must follow SortOrder's order.
					case Name:
						this.sortOrder = SortOrder.LastUsedTime;
						if( fHoneycombTabletUI )
						{
							p_objItem.setIcon( android.R.drawable.ic_menu_sort_alphabetically );
							p_objItem.setTitle( sortIds[ SortOrder.Name.ordinal() ] );
						}
						break;

					case LastUsedTime:
						this.sortOrder = SortOrder.Name;
						if( fHoneycombTabletUI )
						{
							p_objItem.setIcon( android.R.drawable.ic_menu_recent_history );
							p_objItem.setTitle( sortIds[ SortOrder.LastUsedTime.ordinal() ] );
						}
						break;
				}
				// Re-sorts the in-memory rules without reloading them from the store.
				this.sortRules( this.sortOrder );
				break;

			case R.id.menu_SearchRule:
				// Opens the platform search UI for a query.
				super.onSearchRequested();
				break;
				
			case R.id.menu_DeleteAllRules:
				// Deleting every rule cannot be undone, so it runs only after Yes through
				// DeleteAllConfirmListener.
				new AlertDialog.Builder( this )
					.setMessage( this.getString( R.string.confirmDeleteAllDefinition ) )
					.setPositiveButton( this.getString( R.string.Yes ), new DeleteAllConfirmListener( this ) )
					.setNegativeButton( this.getString( R.string.No ), new DeleteAllCancelListener( this ) )
					.show();
				break;

			case R.id.menu_OpenPreferenceScreen:
				this.startActivity( new Intent( this, PreferenceMain.class ) );
				break;
				
			case R.id.menu_OpenAboutDialog:
				this.showAboutDialog();
				break;
				
			default:
				fResult = super.onOptionsItemSelected( p_objItem );
				break;
		}
		
		return( fResult );
	}

	/**
	 * Before the menu shows, sets the sort item to offer the opposite order, matching the labels
	 * set in onOptionsItemSelected.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
	    MenuItem						item;
	    
		item = menu.findItem( R.id.menu_SortListItems );
		switch( this.sortOrder )
		{
			case Name:
				item.setIcon( android.R.drawable.ic_menu_recent_history );
				item.setTitle( this.getResources().getStringArray( R.array.menuItemSortList )[ SortOrder.LastUsedTime.ordinal() ] );
				break;

			case LastUsedTime:
				item.setIcon( android.R.drawable.ic_menu_sort_alphabetically );
				item.setTitle( this.getResources().getStringArray( R.array.menuItemSortList )[ SortOrder.Name.ordinal() ] );
				break;
		}
		return( super.onPrepareOptionsMenu( menu ) );
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
  	{
		super.onResume();
		// Reloads on every resume so changes made in RuleEditWnd appear on return.
		this.loadRules( this.sortOrder );
	}
}
