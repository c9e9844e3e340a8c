/*
 * The two list orders for MainWnd; each ordinal also indexes the menuItemSortList string array.
 */
package info.peldetro.kfc9.superakiraman.browserchooser;

/**
 * 表示順を指定する。
 */
enum SortOrder
{
	Name,
	LastUsedTime
}
