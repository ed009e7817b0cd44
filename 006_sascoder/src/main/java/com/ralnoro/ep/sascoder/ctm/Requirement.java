package com.ralnoro.ep.sascoder.ctm;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A condition that must hold for the task to run, and the message shown when it does not;
 * rendered as one Requirement XML element.
 */
public class Requirement {
    String condition;
    String message;

    public void setCondition (String condition) {
        this.condition = condition;
    }

    public void setMessage (String message) {
        this.message = message;
    }

    /**
     * Appends to the caller's buffer and returns that same buffer, so renders can be chained.
     * Condition and message are XML-escaped because one sits in an attribute and the other in
     * element text.
     */
    public StringBuffer renderRequirement (StringBuffer ctmText) {
        ctmText.append("<Requirement condition=\""+StringEscapeUtils.escapeXml(condition)+"\">\n");
        ctmText.append("<Message>"+StringEscapeUtils.escapeXml(message)+"</Message>\n");
        ctmText.append("</Requirement>\n");
        return ctmText;
    }
}
