/*
 * Orders rules alphabetically by their key string for MainWnd.sortRules; the untyped compare casts
 * both arguments to Definition and delegates to compareNames.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

import info.peldetro.kfc9.superakiraman.browserchooser.b.Definition;

import java.util.Comparator;

/**
 * ルール並べ替えコンポーネント（表示用）<br>
 */
class NameComparator implements Comparator<Object>
{
	final MainWnd wnd;
	NameComparator( MainWnd wnd )
	{
		this.wnd = wnd;
	}

	public int compareNames( Definition r1, Definition r2 )
	{
		// String.compareTo compares UTF-16 code units and is case-sensitive, so B.com sorts before
		// a.com.
		return r1.getDomain().compareTo( r2.getDomain() );
	}

	@Override
	public int compare( Object o1, Object o2 )
	{
		return this.compareNames((Definition)o1, (Definition)o2);
	}
}
