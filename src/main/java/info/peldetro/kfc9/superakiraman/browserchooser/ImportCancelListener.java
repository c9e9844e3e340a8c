/*
 * Handles No in the import dialog by cancelling it, so no rule file is read.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class ImportCancelListener implements DialogInterface.OnClickListener
{
	final MainWnd wnd;
	ImportCancelListener( MainWnd wnd )
	{
		this.wnd = wnd;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		dialog.cancel();
	}
}
