/*
 * Supplies one fixed layout resource id through LayoutProvider; the id is set in the constructor
 * and never changes.
 */
package com.Dratenex.SaveTheDate;

public final class GridSquareScrimTitleLayout implements LayoutProvider {
	protected final int layoutId;

	public GridSquareScrimTitleLayout() {
		this.layoutId = R.layout.grid_square_scrim_title_01;
	}

	@Override
	public final int getLayoutId() {
		return layoutId;
	}
}
