/*
 * Creates CTM objects, roles, option controls and UI elements from integer type codes. Option
 * codes go to createCTMOption and UI codes go to createCTMUIElement. The two code sets overlap
 * numerically, so the same integer builds a different kind of object depending on which method
 * receives it. Neither method rejects an unknown code: each falls back to a default object instead
 * of throwing.
 */
package com.ralnoro.ep.sascoder.ctm;

import com.ralnoro.ep.sascoder.ctm.meta.CTMOption;
import com.ralnoro.ep.sascoder.ctm.meta.CTMRole;
import com.ralnoro.ep.sascoder.ctm.meta.Checkbox;
import com.ralnoro.ep.sascoder.ctm.meta.ColorPicker;
import com.ralnoro.ep.sascoder.ctm.meta.ComboBox;
import com.ralnoro.ep.sascoder.ctm.meta.DatePicker;
import com.ralnoro.ep.sascoder.ctm.meta.DualSelector;
import com.ralnoro.ep.sascoder.ctm.meta.InputText;
import com.ralnoro.ep.sascoder.ctm.meta.ModelBuilder;
import com.ralnoro.ep.sascoder.ctm.meta.MonthPicker;
import com.ralnoro.ep.sascoder.ctm.meta.MultiEntry;
import com.ralnoro.ep.sascoder.ctm.meta.NumStepper;
import com.ralnoro.ep.sascoder.ctm.meta.NumberText;
import com.ralnoro.ep.sascoder.ctm.meta.Radio;
import com.ralnoro.ep.sascoder.ctm.meta.ReorderSelect;
import com.ralnoro.ep.sascoder.ctm.meta.Select;
import com.ralnoro.ep.sascoder.ctm.meta.Slider;
import com.ralnoro.ep.sascoder.ctm.meta.TextBox;
import com.ralnoro.ep.sascoder.ctm.meta.ValidationText;
import com.ralnoro.ep.sascoder.ctm.ui.CTMUIElement;
import com.ralnoro.ep.sascoder.ctm.ui.Container;
import com.ralnoro.ep.sascoder.ctm.ui.DataItem;
import com.ralnoro.ep.sascoder.ctm.ui.Group;
import com.ralnoro.ep.sascoder.ctm.ui.OptionChoice;
import com.ralnoro.ep.sascoder.ctm.ui.OptionItem;
import com.ralnoro.ep.sascoder.ctm.ui.RoleItem;

/**
 * factory for CTM options and UI elements
 * 
 * 
 */
public class CTMFactory {
    /**
     * Option type codes for createCTMOption, numbered 0 to 18 with no gaps. REORDERMULTIENTRY has
     * no class of its own and reuses MultiEntry, as the switch shows.
     */
    public static final int CHECKBOX = 0;
    public static final int COLOR = 1;
    public static final int STRING = 2;
    public static final int COMBOBOX = 3;
    public static final int INPUTTEXT = 4;
    public static final int NUMSTEPPER = 5;
    public static final int RADIO = 6;
    public static final int SLIDER = 7;
    public static final int VALIDATIONTEXT = 8;
    public static final int MODELBUILDER = 9;
    public static final int NUMBERTEXT = 10;
    public static final int DATEPICKER = 11;
    public static final int SELECT = 12;
    public static final int MULTIENTRY = 13;
    public static final int REORDERSELECT = 14;
    public static final int REORDERMULTIENTRY = 15;
    public static final int DUAL_SELECTOR = 16;
    public static final int TEXTBOX = 17;
    public static final int MONTHPICKER = 18;
    
    /**
     * UI element codes for createCTMUIElement. They restart at 0, so CONTAINER equals CHECKBOX and
     * GROUP equals COLOR, and passing a code to the wrong factory method silently builds the wrong
     * kind of object.
     */
    public static final int CONTAINER = 0;
    public static final int GROUP = 1;
    public static final int DATAITEM = 2;
    public static final int ROLEITEM = 3;
    public static final int OPTIONITEM = 4;
    public static final int OPTIONCHOICE = 5;
    /**
     * Passing 6 to createCTMUIElement reaches the default branch and yields a Container.
     */
    public static final int OPTIONVALUE = 6; // not created by the factory
    
    public enum ValidTextInput {
        TEXT,
        NUMERIC;
    }
    
    /**
     * Returns a fresh CTM on each call; the factory keeps no state or cache.
     */
    public static CTM createCTM () {
        return new CTM();
    }
    
    public static CTMRole createRole () {
        return new CTMRole();
    }
    
    /**
     * Maps an option code to a concrete CTMOption subclass. STRING and any unknown code, such as
     * 19 or -1, both produce a plain CTMOption, so a plain CTMOption does not show whether the
     * code was valid.
     */
    public static CTMOption createCTMOption (int optionType) {
        CTMOption control;
        
        switch ( optionType ) {
            case CHECKBOX:
                control = new Checkbox();
                break;
                
            case COLOR:
                control = new ColorPicker();
                break;
                
            case STRING:
                control = new CTMOption();
                break;
                
            case COMBOBOX:
                control = new ComboBox();
                break;
                
            case INPUTTEXT:
                control = new InputText();
                break;
                
            case NUMSTEPPER:
                control = new NumStepper();
                break;
                
            case RADIO:
                control = new Radio();
                break;
                
            case SLIDER:
                control = new Slider();
                break;
                
            case VALIDATIONTEXT:
                control = new ValidationText();
                break;
                
            case MODELBUILDER:
                control = new ModelBuilder();
                break;
                
            case NUMBERTEXT:
                control = new NumberText();
                break;
                
            case DATEPICKER:
                control = new DatePicker();
                break;
                
            case SELECT:
                control = new Select();
                break;
                
            case MULTIENTRY:
                control = new MultiEntry();
                break;
                
            case REORDERSELECT:
                control = new ReorderSelect();
                break;
                
            // Reuses the MultiEntry class with its constructor flag set to true, which is all that
            // separates code 15 from MULTIENTRY (13).
            case REORDERMULTIENTRY:
                control = new MultiEntry(true);
                break;
                
            case DUAL_SELECTOR:
                control = new DualSelector();
                break;
                
            case TEXTBOX:
                control = new TextBox();
                break;
                
            case MONTHPICKER:
                control = new MonthPicker();
                break;
      
            default:
                control = new CTMOption();
        }
        
        return control;
    }
    
    /**
     * 
     * Returns a UI element based on the supplied parameters
     * @param uiType type of UI enumerated above
     * @param optionName name of option to which this UI belongs
     * @param label label associated with the UI
     * @param optionType CTM option type associated with this UI
     * @return new UI element
     */
    public static CTMUIElement createCTMUIElement (int uiType, String optionName, String label, int optionType) {
        // Only OPTIONITEM receives label and optionType; every other branch builds its element
        // from optionName alone and ignores both.
        CTMUIElement elem;
        
        switch ( uiType ) {
            case CONTAINER:
                elem = new Container(optionName);
                break;
                
            case GROUP:
                elem = new Group(optionName);
                break;
                
            case DATAITEM:
                elem = new DataItem(optionName);
                break;
                
            case ROLEITEM:
                elem = new RoleItem(optionName);
                break;
                
            case OPTIONITEM:
                elem = new OptionItem(optionName, label, optionType);
                break;
                
            case OPTIONCHOICE:
                elem = new OptionChoice(optionName);
                break;
                
            // Unknown codes, including OPTIONVALUE, fall back to a Container named optionName
            // rather than failing.
            default:
                elem = new Container(optionName);
        }
        
        return elem;
    }
}
