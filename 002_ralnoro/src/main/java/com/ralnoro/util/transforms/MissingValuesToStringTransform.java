/*
 * Turns a MissingValues constant into its dot notation. Dot becomes ".", __ becomes "._" and
 * _BLANK_ becomes "_BLANK_". Each letter A to Z becomes a dot followed by that letter, so
 * MissingValues.Q gives ".Q". The checks run as one chain of equals tests, and the first match
 * returns. An input that matches none of them falls through to toString.
 */
package com.ralnoro.util.transforms;

import com.ralnoro.MissingValues;

public class MissingValuesToStringTransform implements TransformInputOutputInterface {
    static final long serialVersionUID = -4873329888576249830L;
    public static final MissingValuesToStringTransform defaultInstance = new MissingValuesToStringTransform();

    public MissingValuesToStringTransform() { super(); }

    public Object transform(Object input) {
        // A null input is passed through as null rather than turned into a string.
        if ( input == null )
            return input;

        // Each test calls equals on the input, so the input's own equals method decides every
        // match.
        if ( input.equals(MissingValues.Dot) )
            return ".";

        if ( input.equals(MissingValues.__) )
            return "._";

        if ( input.equals(MissingValues._BLANK_) )
            return "_BLANK_";

        if ( input.equals(MissingValues.A) )
            return ".A";

        if ( input.equals(MissingValues.B) )
            return ".B";

        if ( input.equals(MissingValues.C) )
            return ".C";

        if ( input.equals(MissingValues.D) )
            return ".D";

        if ( input.equals(MissingValues.E) )
            return ".E";

        if ( input.equals(MissingValues.F) )
            return ".F";

        if ( input.equals(MissingValues.G) )
            return ".G";

        if ( input.equals(MissingValues.H) )
            return ".H";

        if ( input.equals(MissingValues.I) )
            return ".I";

        if ( input.equals(MissingValues.J) )
            return ".J";

        if ( input.equals(MissingValues.K) )
            return ".K";

        if ( input.equals(MissingValues.L) )
            return ".L";

        if ( input.equals(MissingValues.M) )
            return ".M";

        if ( input.equals(MissingValues.N) )
            return ".N";

        if ( input.equals(MissingValues.O) )
            return ".O";

        if ( input.equals(MissingValues.P) )
            return ".P";

        if ( input.equals(MissingValues.Q) )
            return ".Q";

        if ( input.equals(MissingValues.R) )
            return ".R";

        if ( input.equals(MissingValues.S) )
            return ".S";

        if ( input.equals(MissingValues.T) )
            return ".T";

        if ( input.equals(MissingValues.U) )
            return ".U";

        if ( input.equals(MissingValues.V) )
            return ".V";

        if ( input.equals(MissingValues.W) )
            return ".W";

        if ( input.equals(MissingValues.X) )
            return ".X";

        if ( input.equals(MissingValues.Y) )
            return ".Y";

        if ( input.equals(MissingValues.Z) )
            return ".Z";

        // Reached by any input that equals no listed constant. This includes objects that are not
        // MissingValues at all, because the input is never cast.
        return input.toString();
    }

    /**
     * This is only the declared input class; transform itself accepts any object.
     */
    public Class getInputClass() {
        return MissingValues.class;
    }

    public Class getOutputClass() {
        return String.class;
    }
}
