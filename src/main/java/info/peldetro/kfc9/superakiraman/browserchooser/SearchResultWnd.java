/*
 * Lists the rules whose key contains every word of a search query and offers the same edit and
 * delete actions as the main list. onCreate takes the query from an ACTION_SEARCH intent and
 * splits it into keywords. It also caches installed browser labels and binds results to a
 * SimpleAdapter. updateResults then filters the store into matches and rebuilds results; it runs
 * again on every resume. matches keeps the Definition behind each row, in the same order as
 * results.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import info.peldetro.kfc9.superakiraman.browserchooser.a.DefinitionDao;
import info.peldetro.kfc9.superakiraman.browserchooser.b.AppEntry;
import info.peldetro.kfc9.superakiraman.browserchooser.b.Definition;
import info.peldetro.kfc9.superakiraman.browserchooser.b.MatchType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ブラウザ指定ルール検索結果一覧画面
 */

public class SearchResultWnd extends Activity
{
	private SearchResultWnd		self = null;
	private SimpleAdapter		listAdapter = null;
	/**
	 * Adapter rows with keys Address and Browser, refilled in place because the adapter holds this
	 * list.
	 */
	private List<Map<String, Object>>	results = new ArrayList<Map<String,Object>>();
	private Map					browserNames = null;
	DefinitionDao				ruleStore = null;
	/**
	 * Parallel to results: index i in both refers to the same rule.
	 */
	private ArrayList<Definition> matches = null;
	private String[]			keywords = null;

	/**
	 * マッチする候補を見つける。<br>
	 * すべて内部のmatchesリストに保存。
	 */
	final void updateResults()
	{
		String		domain;
		boolean		allmatched;
		
		this.results.clear();
		// Both lists are cleared before refilling so they stay index-aligned.
		this.matches.clear();	
		for( Definition d : this.ruleStore.getAll() )
		{
			domain = d.getDomain();
			allmatched = true;
			// AND search, case-sensitive: keywords foo and bar match foo.bar.com but not foo.com.
			// An empty keyword, which split yields for leading or doubled spaces, matches every
			// domain.
			for( String keyword : this.keywords )
			{
				allmatched &= domain.contains( keyword );
			}
			if( allmatched )
			{
				this.matches.add( d );
			}
		}
		
		for( Definition e : this.matches )
		{
			Map item = new HashMap();
			item.put( "Address", e.getDomain() );
			
			String	addrPrefix = "(";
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
			else
			{   // 未登録のブラウザーが振り分け先として指定されている。
				AppEntry[]	urlBrowsers;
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
			this.results.add( item );
		}

		// Without this the list keeps drawing the old rows.
		this.listAdapter.notifyDataSetChanged();
	}

	/**
	 * 指定されたルールに対する操作を行う。
	 * @param keyword 指定されたキーワード
	 */
	final void showActionMenu( final String keyword )
	{
		final String[] 				actions 
			= this.getResources().getStringArray( R.array.definitionActionStrings );
		
		// Title shows the keyword; SearchResultActionListener receives the tapped action index
		// with it.
		new AlertDialog.Builder( this )
			.setTitle( keyword )
			.setItems( actions, new SearchResultActionListener( this, keyword ) )
			.setOnCancelListener( new SearchResultCancelListener( this ) )
			.show();
	}

	/**
     * 指定されたルールの削除を確認する。
     * @param domain 指定されたドメイン
	 */
	final void confirmDelete( String domain )
	{
		// Yes hands the domain to RemoveRuleConfirmListener; No goes to CancelDialogListener.
		new AlertDialog.Builder( this )
		.setMessage( this.getString( R.string.confirmDeleteDefinition ) )
		.setPositiveButton( this.getString( R.string.Yes ), new RemoveRuleConfirmListener( this, domain ) )
		.setNegativeButton( this.getString( R.string.No ), new CancelDialogListener( this ) )
		.show();
	}

	/**
	 * ルール編集画面を開く。
	 * @param domain 指定されたドメイン
	 */
	final void openRuleEditor( String domain )
	{
		// Same contract as the main list: an unknown eKey opens the editor on a blank rule.
		Intent		i = new Intent( getApplicationContext(), RuleEditWnd.class );
		
		i.putExtra( "eKey", domain );
		startActivity( i );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		Intent		i;
		String		query = null; 
	
		i = this.getIntent();
		// The query is read only from an ACTION_SEARCH intent; any other launch leaves query
		// null, skips all setup below and closes the screen before onResume.
		if( Intent.ACTION_SEARCH.equals( i.getAction() ) )
		{
			query = i.getStringExtra( SearchManager.QUERY );
		}
		if( query == null )
		{
			this.finish();
		}
		else
		{
			this.self = this;
			this.setContentView( R.layout.search_result );
			
			// 半角・全角スペースで区切ってキーワードにする。
			this.keywords = query.split( "( |　)" );
			
			this.ruleStore = new DefinitionDao( this.getApplicationContext() );
	
			this.browserNames = new HashMap();
			for( AppEntry w : BrowserUtils.getBrowsers( this.getPackageManager() ) )
			{
				this.browserNames.put( w.getPackageName(), w.getLabel() );
			}
			
			this.matches = new ArrayList();
			// Binds the results list to the two-line row layout, mapping Address and Browser to
			// text1 and text2.
			this.listAdapter = new SimpleAdapter(
					SearchResultWnd.this, 
					this.results, 
					android.R.layout.simple_list_item_2, 
					new String[] {"Address", "Browser"},
					new int[] {android.R.id.text1, android.R.id.text2} 
				);
			ListView lv = (ListView)findViewById( R.id.searchResultListview );
			lv.setAdapter( this.listAdapter );
			lv.setOnItemClickListener( new SearchResultClickListener( this ) );
	
			// 結果表示
			this.updateResults();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem p_objItem )
	{
		boolean			fResult = true;
		
		switch( p_objItem.getItemId() )
		{
			// The home icon closes the results screen.
			case android.R.id.home:   // ActionBarのアイコンクリック
				this.finish();
				break;

			default:
				fResult = super.onOptionsItemSelected( p_objItem );
				break;
		}
		
		return( fResult );
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// Re-filters on every resume so edits and deletions made from this screen show on return.
		this.updateResults();
	}
}
