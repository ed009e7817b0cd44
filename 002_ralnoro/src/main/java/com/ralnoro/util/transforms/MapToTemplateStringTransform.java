/*
 * Fills a SimpleTemplate with values from an input Map and returns the formatted text. The
 * template text can be replaced between calls with setTemplateText.
 */
package com.ralnoro.util.transforms;

import com.ralnoro.util.SimpleTemplate;

import java.util.Map;

public class MapToTemplateStringTransform implements TransformInputOutputInterface {

private String templateText;
private SimpleTemplate template;

/**
 *
 * @param templateText the template text filled in from the input map.
 */
public MapToTemplateStringTransform(String templateText) {
super();

this.template = new SimpleTemplate();
this.templateText = templateText;
}

/**
 * One SimpleTemplate instance is reused for every call, so each call resets its dictionary and
 * template before formatting. Concurrent calls on the same transform share that state.
 */
public Object transform(Object input) {
this.template.setValueDictionary((Map)input);
this.template.setTemplate(this.templateText);
return this.template.format();
}

public Class getInputClass() {
return Map.class;
}

public Class getOutputClass() {
return String.class;
}

public void setTemplateText(String templateText) {
this.templateText = templateText;
}

public String getTemplateText() {
return this.templateText;
}
}
