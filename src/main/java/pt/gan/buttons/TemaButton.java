/*
 * An ImageButton that carries extra per-button settings (url, name, sourceType, paginationType and
 * two boolean flags) read from the temaButton styleable attributes when it is inflated from layout
 * XML. Only the two constructors that receive an AttributeSet call initStyleButton. A button built
 * with the context-only constructor keeps null strings and false flags until its setters are
 * called. Other code reads these settings through the getters.
 */
package pt.gan.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import pt.gan.R;

public class TemaButton extends ImageButton{

	private boolean isConfigurable;
	private String sourceType=null, url=null, name=null, paginationType=null;
	private boolean isPreferenceDefault;
	
	
	public TemaButton(Context context) {
		super(context);
	}
	
    public TemaButton(Context context, AttributeSet attrs) {
       super(context, attrs);
	   initStyleButton(attrs);
	}
    
	public TemaButton(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	initStyleButton(attrs);
    }
    
	public String getSourceType() {
           return sourceType;
	}
	
	public void setSourceType(String sourceType) {
	    	this.sourceType = sourceType;
	}
    
	public boolean isConfigurable() {
			return isConfigurable;
	}
	
	public void setConfigurable(boolean isConfigurable) {
			this.isConfigurable = isConfigurable;
	}
	
    /**
     * Reads the url, name, configurable, sourceType, paginationType and preferenceDefault
     * attributes of the temaButton styleable.
     */
    private void initStyleButton(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.temaButton);
        setUrl(a.getString(R.styleable.temaButton_url));
        setSourceType(a.getString(R.styleable.temaButton_sourceType));
        setName(a.getString(R.styleable.temaButton_name));       
        // The attribute is read as text and then parsed. Only "true" in any letter case gives
        // true, and a missing attribute yields null, which parseBoolean turns into false.
        setConfigurable(Boolean.parseBoolean(a.getString(R.styleable.temaButton_configurable)));
        setPaginationType(a.getString(R.styleable.temaButton_paginationType));
        setPreferenceDefault(Boolean.parseBoolean(a.getString(R.styleable.temaButton_preferenceDefault)));
        // Hands the TypedArray back to the framework, so it must not be read after this line.
        a.recycle();
    }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getPaginationType() {
		return paginationType;
	}

	public void setPaginationType(String paginationType) {
		this.paginationType = paginationType;
	}
	
	public boolean isPreferenceDefault() {
		return isPreferenceDefault;
	}

	public void setPreferenceDefault(boolean isPreferenceDefault) {
		this.isPreferenceDefault = isPreferenceDefault;
	}
}
