/*
 * Paints the query screen's list rows from each entry's selected flag, and relies on ArrayAdapter
 * for inflating and recycling the rows.
 */
package org.obvebex.android.cookingvideos.gui.query;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows each entry's text; the selected entry stands out in white on orange.
 */
public class ValuesAdapter extends ArrayAdapter<SelectableObject> {

	public ValuesAdapter(Context context, int textViewResourceId, SelectableObject[] objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only while the row layout is a bare TextView. Because super may hand back
		// a recycled row, both branches set the background and text colour, so no stale highlight
		// is left behind.
		TextView row = (TextView) super.getView(position, convertView, parent);
		SelectableObject object = getItem(position);
		row.setText(object.text);
		if (object.selected) {
			row.setBackgroundColor(Color.parseColor("#E65100"));
			row.setTextColor(Color.WHITE);
		} else {
			row.setBackgroundColor(Color.TRANSPARENT);
			row.setTextColor(Color.parseColor("#bbbbbb"));
		}
		return row;
	}
}
