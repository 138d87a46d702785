/*
 * A single shared list of TemaButton views with bulk operations over them. It can mark one button
 * selected by its tag, show or hide the configurable buttons, attach a long-press toast showing
 * each button's name, and collect the names of buttons flagged as preference defaults. The
 * instance is created eagerly and reached through getInstance, and buttons are added with ordinary
 * ArrayList methods. selectedTag remembers the last selection so getSelectedButton can find that
 * button again later.
 */
package pt.gan.buttons;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import pt.gan.GANConstants;
import pt.gan.utils.ApplicationContext;

public class TemaButtonArray extends ArrayList<TemaButton>{

	private static final long serialVersionUID = -9045769681070071731L;
	private static TemaButtonArray singletonObject = new TemaButtonArray();
	/**
	 * Starts at the default constant so getSelectedButton can match a button before any
	 * setSelected call.
	 */
	private String selectedTag=GANConstants.DEFAULT_BUTTON_SELECTED;
	
	private TemaButtonArray() {
	}
	
    public static TemaButtonArray getInstance() {
        return singletonObject;
    }
    
	public void setSelected(String selectedTag){
		
		int iterations = size();
		for (int i=0; i < iterations; i++){
			// Every button's tag must be a non-null String, or the cast or the equals call throws.
			// Exactly the buttons whose tag equals selectedTag become selected, and all others are
			// cleared.
			if (((String) get(i).getTag()).equals(selectedTag)){
				get(i).setSelected(true);
			}
			else get(i).setSelected(false);
		}
		this.selectedTag = selectedTag;
	}
	
	public void setVisible(String[] selectedIds){
		
		int iterations = size();
		for (int i=0; i < iterations; i++){
			// Buttons that are not configurable keep whatever visibility they already have.
			if (get(i).isConfigurable()){
				if (isInArray(get(i).getId(), selectedIds)) get(i).setVisibility(View.VISIBLE);
				else get(i).setVisibility(View.GONE);
			}
		}	
	}
	
	private boolean isInArray(int findId, String[] selectedIds){
		
		for (int i=0; i < selectedIds.length; i++){
			// Each entry must be a decimal integer string, or parseInt throws
			// NumberFormatException. For example, {"12","40"} makes a configurable button with id
			// 40 visible.
			if (Integer.parseInt(selectedIds[i]) == findId) return true;
		}
		return false;
	}
	
	public String getSelectedTag(){
		return selectedTag;
		
	}
	public TemaButton getSelectedButton(){

		int iterations = size();
		for (int i=0; i < iterations; i++){
			if (((String) get(i).getTag()).equals(selectedTag)){
				return get(i);
			}
		}
		// Reached when no button's tag equals selectedTag, so callers must handle null.
		return null;
	}
	
	public void setOnLongClick(){
		
		int iterations = size();
		for (int i=0; i < iterations; i++){

			get(i).setLongClickable(true);
			get(i).setOnLongClickListener(new View.OnLongClickListener() {
		        public boolean onLongClick(View v) {

	                // The toast text is the pressed view's name. Returning true consumes the long
	                // press.
	                Toast toast = Toast.makeText(ApplicationContext.getInstance().getContext(), ((TemaButton) v).getName(), Toast.LENGTH_SHORT);
	         	    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
	         	    toast.show();    	
		            return true;
		        } 
			});
		} 
	}
	
	public void setPrefDefaultVisible(){
		
		int iterations = size();
		for (int i=0; i < iterations; i++){

			// Configurable buttons are shown only when they are also preference defaults.
			// Non-configurable buttons are always shown.
			if ((get(i).isConfigurable())){
				if ((get(i).isConfigurable()) && (get(i).isPreferenceDefault()))
					get(i).setVisibility(View.VISIBLE);
				else get(i).setVisibility(View.GONE);
			}
			else get(i).setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * Returns the names of all buttons flagged preferenceDefault, in list order, whether or not
	 * they are configurable. The list is empty when none are flagged.
	 */
	public ArrayList<String> getPreferencesDefault(){
		ArrayList<String> defaultPreferences = new ArrayList<String>(1);
		int iterations = size();
		for (int i=0; i < iterations; i++){
			if ((get(i).isPreferenceDefault()))
				defaultPreferences.add(get(i).getName());
		}	
		return defaultPreferences;
	}

}
