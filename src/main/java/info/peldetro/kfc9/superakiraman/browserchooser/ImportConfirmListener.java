/*
 * Handles Yes in the import dialog by running MainWnd.importRules, which replaces all stored rules
 * with the file's contents.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

/**
 * ルールのインポートの確認
 */
class ImportConfirmListener implements DialogInterface.OnClickListener
{
	final MainWnd wnd;
	ImportConfirmListener( MainWnd wnd )
	{
		this.wnd = wnd;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		this.wnd.importRules();
	}
}
