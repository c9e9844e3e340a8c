/*
 * Handles Yes in the delete-all dialog: it removes every rule from the main screen's store and
 * reloads the list, leaving only the add-new row.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.DialogInterface;

class DeleteAllConfirmListener implements DialogInterface.OnClickListener
{
	final MainWnd wnd;
	DeleteAllConfirmListener(MainWnd wnd)
	{
		this.wnd = wnd;
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		this.wnd.ruleStore.deleteAll();
		this.wnd.refreshList();
	}
}
