/*
 * Handles Yes in the export dialog by having MainWnd write its currently displayed rules to the
 * default file path.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

/**
 * エクスポート確認画面のイベントリスナー。
 */
class ExportConfirmListener implements DialogInterface.OnClickListener
{
	final MainWnd wnd;
	ExportConfirmListener( MainWnd wnd )
	{
		this.wnd = wnd;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		this.wnd.exportRules();
	}
}
