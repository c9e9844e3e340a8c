/*
 * Handles No in the delete-all dialog by cancelling it, leaving the stored rules untouched.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class DeleteAllCancelListener implements DialogInterface.OnClickListener
{
	final MainWnd wnd;
	DeleteAllCancelListener(MainWnd wnd)
	{
		this.wnd = wnd;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which )		
	{
		dialog.cancel();
	}
}
