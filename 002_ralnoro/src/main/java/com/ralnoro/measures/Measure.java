package com.ralnoro.measures;

import com.ralnoro.PublicClonable;
import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.NumberUtil;
import com.ralnoro.util.Util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * An abstract base class that represents a measure with two components:
 * <p> a magnitude and a unit.
 * <p> 
 * Measure supports Serializable and has a default serialVersionUID
 *      <b> static final long serialVersionUID = -6504648673403471770L; </b>
 */
@SASScope("ALL")
public abstract class Measure implements MeasureInterface, PublicClonable, Serializable
{
    /**
     * @sas.passive
     */
    static final long   serialVersionUID                      = -6504648673403471770L;
    public static final String RB_KEY      = "Measure.";

    /**
       @sas.passive
    */
    public static final int    DISPLAY_FORMAT_SPACE_BETWEEN_MAGNITUDE_AND_UNIT      = 0;

    /**
       @sas.passive
    */
    public static final int    DISPLAY_FORMAT_NOSPACE_BETWEEN_MAGNITUDE_AND_UNIT      = 1;

    //
    // Instance Members
    //
    
    protected double           magnitude;
    protected Locale           locale;
    protected int              displayFormat;

    
    /**
     * Create a measure with the given magnitude. <br>
     * This has no locale associated with it.
     */
    protected Measure(double magnitude, Object unit)
    {
        this(magnitude, unit, null);
    }

    /**
     * Create a measure with the given magnitude and the locale
     */
    protected Measure(double magnitude, Object unit, Locale locale)
    {
        // _init runs first so the display format is set before subclasses see any state; setLocale
        // precedes setText because parsing depends on the locale.
        _init();
        setLocale(locale);
        // initializeUnit is a subclass hook called from the constructor, so subclass fields
        // initialized in their own declarations are not yet set when it runs.
        initializeUnit(unit);
        this.magnitude = magnitude;
    }

    /**
     * Deserialize a string to construct an instance of Measure. This has no
     * locale associated with it.
     * 
     * @param string
     *            the <em>externalized</em> form of the string, as in,
     *            <em>created by</em> {@link #toString()}
     * 
     * @throws IllegalArgumentException
     *             if the argument is invalid.
     */
    protected Measure(String string)
    {
        this(string, null);
    }

    /**
     * @see #Measure(String)
     * @param locale
     *            locale that should be used to parse the magnitude numeric
     */
    protected Measure(String string, Locale locale)
    {
        // Same order as the numeric constructor: the locale must be in place before setText parses
        // the magnitude with it.
        _init();
        setLocale(locale);
        setText(string);
    }

    protected void _init()
    {
        this.displayFormat = DISPLAY_FORMAT_SPACE_BETWEEN_MAGNITUDE_AND_UNIT;        
    }

    /**
     * Set the locale.
     * @param locale     locale to use
     * @sas.active
     */
    @SASScope
    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    /**
     * Get the locale
     * @return      locale
     * @sas.active
     */
    @SASScope
    public Locale getLocale()
    {
        return locale;
    }
    
    /**
     * Get the magnitude of this measure.
     */
    public double getMagnitude()
    {
        return magnitude;
    }

    /**
     * Get the magnitude in terms of the provided unit. If other units are used
     * where it doesn't make sense to use conversions between units, this method
     * will return the same value of the magnitude regardless of the unit
     * specified.
     */
    public abstract double getMagnitude(Object unit);
    
    /*
     * Get the unit of this measure.
     */
    public abstract Object getUnit();

    /**
     * Get the name of the unit used by this measure. Note that this name can be
     * a local-based language.
     */
    public abstract String getUnitName();

    protected abstract void initializeUnit(Object unit);

    /**
     * Set the display format. This determines how magnitude and unit will be
     * displayed by the {@link #toString()} method.
     * 
     * @param displayFormat display format
     * @sas.active
     */
    @SASScope
    public void setDisplayFormat(int displayFormat)
    {
        this.displayFormat = displayFormat;
    }
    
    /**
     * Get the display format. This determines how magnitude and unit will be
     * displayed by the {@link #toString()} method.
     * 
     * @return      display format
     * @sas.active
     */
    @SASScope
    public int getDisplayFormat()
    {
        return this.displayFormat;
    }

    /**
     * Output is magnitude, an optional single space, then getUnit(); for example 12.5 with unit
     * "cm" prints "12.5 cm", or "12.5cm" with the no-space format. Parsing with setText accepts
     * both, since the unit text is trimmed.
     */
    public String toString()
    {
        String betweenSpace = "";
        if (this.displayFormat == DISPLAY_FORMAT_SPACE_BETWEEN_MAGNITUDE_AND_UNIT)
        {
            betweenSpace = " ";
        }
        if (locale == null)
        {
            return NumberUtil.toString(getMagnitude()) + betweenSpace + getUnit();
        }
        else
        {
            return NumberUtil.toString(getMagnitude(), locale) + betweenSpace + getUnit();
        }
    }

    /**
     * Shallow copy: the unit object and locale are shared with the clone. Null is returned only if
     * the superclass clone rejects the copy.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException cnse)
        {
            return null;
        }
    }
            
    /**
     * Magnitudes are compared with ==, so NaN never equals itself, and 0.0 equals -0.0.
     */
    public boolean equals(MeasureInterface m)
    {
        return m.getMagnitude() == getMagnitude() && Util.equal(m.getUnit(), getUnit());
    }
    
    /**
     * Final so every subclass routes Object equality through the MeasureInterface comparison; any
     * MeasureInterface, not only a Measure, can compare equal.
     */
    public final boolean equals(Object m)
    {
        if (m instanceof MeasureInterface)
        {
            return equals((MeasureInterface)m);
        }
        else
        {
            return false;
        }
    }
    
    public int hashCode()
    {
        int code = 0;
        // The magnitude is truncated toward zero, so 2.9 and 2.1 add the same 2 to the hash.
        code = (int)(code + getMagnitude());
        if (getUnit() != null)
            code = code + getUnit().hashCode();
        return code;
    }

	/**
	 * Parses a leading number with the locale's NumberFormat and treats the rest of the string as
	 * the unit text; for example "3.5 in" gives 3.5 and "in". A null string fails on trim and is
	 * reported as IllegalArgumentException like any other failure.
	 */
	private void setText(String string)
    {
	            try
	            {
	                string = string.trim();
	                NumberFormat formatter;
	                if (locale == null)
	                    formatter = NumberFormat.getInstance();
	                else
	                    formatter = NumberFormat.getInstance(locale);
	                ParsePosition pos = new ParsePosition(0);
	                Number magnitude = formatter.parse(string, pos);
	                // A parse that consumed nothing leaves the index at 0; that case is rejected
	                // so that input with no leading number is not taken as all unit.
	                if (magnitude == null || pos.getIndex() == 0)
	                    throw new Exception();
	                double v = magnitude.doubleValue();
	                initializeUnit(string.substring(pos.getIndex()).trim());
	
	                // The magnitude is assigned only after initializeUnit succeeds, so a rejected
	                // unit leaves the magnitude unchanged.
	                this.magnitude = v;
	            }
	            catch (Exception e)
	            {
	                RuntimeException rte = new IllegalArgumentException(MessageFormat.format(RB.getStringResource(RB_KEY, "invalidArgument.ex.txt"), string));
	                rte.initCause(e);
	                throw rte;
	            }
	        }

}
