/*
 * Pairs a list label with a public selection flag that starts false and that QueryView reads and
 * toggles directly.
 */
package org.obvebex.android.cookingvideos.gui.query;

public class SelectableObject {
	public String text;
	public boolean selected = false;
	
	public SelectableObject(String text){
		this.text = text;
	}
	
	public void setSelected(boolean selected){
		this.selected = selected;
	}
}
