/*
 * Holds one chooser row: the icon and label to show, the AppEntry naming the package and class to
 * answer with, and whether it is a browser or a service target. All fields are set once by the
 * constructor and only read afterwards.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import android.graphics.drawable.Drawable;

import info.peldetro.kfc9.superakiraman.browserchooser.b.AppEntry;

class ChooserItem {
	private Drawable icon = null;
	private String label = "";
	private AppEntry info = null;
	private TargetKind kind = TargetKind.Browser;

	BrowserChooserWnd browserChooserWnd;
	
	public ChooserItem(BrowserChooserWnd wnd, Drawable icon, String label,
			AppEntry info, TargetKind kind) {
		this.browserChooserWnd = wnd;
		this.icon = icon;
		this.label = label;
		this.info = info;
		this.kind = kind;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

	public AppEntry getInfo() {
		return info;
	}

	public TargetKind getKind() {
		return kind;
	}
}
