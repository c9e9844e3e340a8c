/*
 * Handles No in the export dialog by cancelling it, so nothing is written.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

/**
 * エクスポート中断のイベントリスナー。
 */
class ExportCancelListener implements DialogInterface.OnClickListener
{
	final MainWnd wnd;
	ExportCancelListener( MainWnd wnd )
	{
		this.wnd = wnd;
	}

	@Override
	public void onClick(DialogInterface dialog, int which )		
	{
		dialog.cancel();
	}
}
