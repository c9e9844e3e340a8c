/*
 * Edits a single browser-routing rule. onCreate reads the eKey extra and loads the matching
 * Definition from DefinitionDao, or starts from a blank one if there is none. It then fills the
 * key field, the domain-only checkbox and the browser spinner. populateBrowsers must run before
 * the spinner listener is attached, because it creates the spinner's adapter and selection.
 * Package-private fields such as rule, keyEdit, onlyDomainBox and browsers are shared with the
 * listener classes that handle selection, typing, OK and Cancel.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import info.peldetro.kfc9.superakiraman.browserchooser.a.DefinitionDao;
import info.peldetro.kfc9.superakiraman.browserchooser.b.AppEntry;
import info.peldetro.kfc9.superakiraman.browserchooser.b.Definition;
import info.peldetro.kfc9.superakiraman.browserchooser.b.MatchType;

/**
 * ブラウザ振り分けルール登録画面のActivity。　
 */
public class RuleEditWnd extends Activity
{
	/**
	 * Key of the rule being edited; empty for a new rule.
	 */
	String					key;
	RuleEditWnd				self = null;
	Definition 				rule = null;
	DefinitionDao 			ruleStore = null;
	EditText				keyEdit = null;
	private Spinner			browserSpinner = null;
	CheckBox				onlyDomainBox = null;
	
	/**
	 * Browsers able to open the rule's URL, in spinner order; the spinner has one extra last item
	 * for the ignore choice.
	 */
	AppEntry[] 	browsers = null;
	private String[] 	browserLabels = null;

	/**
	 * ルールのURLを開けるブラウザの一覧をスピナーに設定し、現在の振り分け先を選択する。
	 */
	final void populateBrowsers()
	{
		String				url = "http://" + this.rule.getDomain() + (this.rule.getRuleType() == MatchType.Domain ? "/" : "");
		this.browsers = BrowserUtils.getBrowsersForUrl( this.getPackageManager(), url );
		this.browserLabels = new String[ this.browsers.length ];
		for( int i = 0; i < this.browsers.length; i++ )
		{
			this.browserLabels[ i ] = this.browsers[ i ].getLabel(); 
		}
		
		// ブラウザ一覧のスピナー部品設定
		ArrayAdapter<String>  
			adapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item );
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		
		int				indexDefault = 0;
		// indexDefault stays 0 when the rule's browser isn't listed, so the first browser is
		// preselected.
		for( int i = 0; i < this.browserLabels.length; i++ )
		{
			adapter.add( this.browserLabels[i] );
			if( this.rule.getBrowser().equals( this.browsers[ i ].getPackageName() ) )
			{   // スピナーの並びはブラウザ一覧の並びと同じ。
				indexDefault = i;
			}
		}
		adapter.add( this.getResources().getString( R.string.specificChoiceIgnoreURL ) );
		// The ignore entry sits at index browsers.length, one past the last browser; with 3
		// browsers it is position 3.
		if( this.rule.getBrowser().equals( "*IGNORE*" ) )
		{   // 無視指定は末尾の項目。
			indexDefault = this.browsers.length;   
		}

		this.browserSpinner = (Spinner)this.findViewById( R.id.ruleEditorBrowserSpinner );
		this.browserSpinner.setAdapter( adapter );
		this.browserSpinner.setSelection( indexDefault, true );
	}

	/**
	 * ウィンドウ外へのタッチを無視する。
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Touches outside the decor view's hit rectangle are marked consumed by returning true, so
		// they are never dispatched to any view.
		Rect		rc = new Rect();
		View		v = this.getWindow().getDecorView();
	
    	v.getHitRect( rc );
        if( rc.contains( (int)ev.getX(),  (int)ev.getY() ) )
        {
        	return( super.dispatchTouchEvent(ev) );
        }
        else
        {
        	return( true );   // 範囲外のタッチは消費する。
        }
    }

    /**
	 * Activityの生成
	 * @param savedInstanceState 生成/前回最終の状態
     */
	@Override
    public void onCreate( Bundle savedInstanceState )
    {
		super.onCreate( savedInstanceState );
		
		this.setContentView( R.layout.rule_editor );
		
		// Defaults to empty so a launch without extras edits a new rule.
		this.key = "";

		// パラメータ取得
		Bundle			extras;
		
		extras = this.getIntent().getExtras();
		if( extras != null )
		{
			this.key = extras.getString( "eKey" );
		}
		
		// タイトル設定
		this.setTitle( this.key );
		
		// 要素の初期化
		this.self = this;
		this.ruleStore = new DefinitionDao( this.getApplicationContext() );
		// An unknown key starts a blank rule with empty domain and browser.
		this.rule = this.ruleStore.findByDomain( this.key );
		if( this.rule == null )
		{
			// 未登録の場合は空のルールで編集を始める。
			this.rule = new Definition( "", "" );
		}

		// Must come before setOnItemSelectedListener, because browserSpinner is assigned inside
		// populateBrowsers.
		this.populateBrowsers();

		this.browserSpinner.setOnItemSelectedListener( new BrowserSelectListener( this ) );

		this.keyEdit = (EditText)this.findViewById( R.id.ruleEditorKeyTextEdit );
		this.keyEdit.setText( this.rule.getDomain() );

		this.onlyDomainBox = (CheckBox)this.findViewById( R.id.ruleEditorOnlyDomainCheckBox );
		this.onlyDomainBox.setChecked( this.rule.getRuleType() == MatchType.Domain );

		// The watcher is added after setText, so filling in the initial key doesn't trigger it.
		this.keyEdit.addTextChangedListener( new KeyTextWatcher( this ) );

		Button okButton;
		okButton = (Button)this.findViewById( R.id.ruleEditorOKButton );
		okButton.setOnClickListener( new SaveRuleClickListener( this ) );
		Button cancelButton;
		cancelButton = (Button)this.findViewById( R.id.ruleEditorCancelButton );
		cancelButton.setOnClickListener( new CancelClickListener( this ) );
    }
}
