package com.ralnoro.sasstudio.tools.egp.utilities;

/**
 * EGP Conversion Result contains all the information from the EGP file conversion process.
 *
 */
public class EGPConversionResult {

    private boolean converted = true;
    private String cpfContents = "";
    private EGPConversionInformation conversionInfo = null;

    /**
     * @return the contents of the converted CPF file
     */
    public String getCpfContents() {
        return cpfContents;
    }

    /**
     * @param cpfContents
     *            the contents of the converted CPF file
     */
    public void setCpfContents( String cpfContents ) {
        this.cpfContents = cpfContents;
    }

    /**
     * @return true if the EGP process was converted
     */
    public boolean isConverted() {
        return converted;
    }

    /**
     * Set the converted boolean
     * @param converted
     *            true if the EGP process was converted
     */
    public void setConverted( boolean converted ) {
        this.converted = converted;
    }

    public EGPConversionInformation getConversionInfo() {
        return conversionInfo;
    }

    public void setConversionInfo( EGPConversionInformation conversionInfo ) {
        this.conversionInfo = conversionInfo;
    }
}
