/*
 * List adapter for the chooser that builds one row view per item in its constructor and fills each
 * with the item's icon and label. After that it only hands those views back. Items and views stay
 * index-aligned, so getItem and getView for the same position refer to the same entry.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

class ChooserAdapter extends BaseAdapter {
	ArrayList items = null;
	ArrayList views = null;
	LayoutInflater inflater = null;
	BrowserChooserWnd browserChooserWnd;


	public ChooserAdapter(BrowserChooserWnd wnd, Context context,
			ArrayList items, int viewId) {
		super();
		this.items = items;
		this.browserChooserWnd = wnd;
		this.views = new ArrayList();
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Iterator it = items.iterator();
		while (it.hasNext()) {
			// Each element of items must be a ChooserItem, or this cast fails.
			ChooserItem item = (ChooserItem) it.next();
			View view = inflater.inflate(viewId, null);
			ImageView iv = (ImageView) view
					.findViewById(R.id.browserChooserViewIcon);
			iv.setImageDrawable(item.getIcon());
			final TextView text = (TextView) view
					.findViewById(R.id.browserChooserViewText);
			text.setText(item.getLabel());
			views.add(view);
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View target, ViewGroup parent) {
		// A recycled view passed in as target is ignored; the prebuilt view for the row is always
		// returned.
		return (View) views.get(position);
	}
}
