/*
 * Adds a default value block and a minimum and a maximum value count to the base prompt; both
 * counts start at zero. It sets no type string of its own, so the base empty string remains unless
 * a subclass such as TextDefinition sets one.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class SimplePromptDefinition extends PromptDefinition {
    /**
     * Each instance starts with its own block rather than null, so the getter returns an object
     * unless the setter was given null.
     */
    DefaultValueBlock defaultValueBlock = new DefaultValueBlock();
    int minValueCount = 0;
    int maxValueCount = 0;

    public int getMinValueCount() {
        return minValueCount;
    }

    public void setMinValueCount(int minValueCount) {
        this.minValueCount = minValueCount;
    }

    public int getMaxValueCount() {
        return maxValueCount;
    }

    public void setMaxValueCount(int maxValueCount) {
        this.maxValueCount = maxValueCount;
    }

    public DefaultValueBlock getDefaultValueBlock() {
        return defaultValueBlock;
    }

    public void setDefaultValueBlock(DefaultValueBlock defaultValueBlock) {
        this.defaultValueBlock = defaultValueBlock;
    }

}
