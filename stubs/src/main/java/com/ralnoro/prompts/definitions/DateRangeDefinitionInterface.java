// Stand-in for com.ralnoro.prompts.definitions.DateRangeDefinitionInterface of the maker's library: a range of dates.
package com.ralnoro.prompts.definitions;

import com.ralnoro.util.DateTypes;

public interface DateRangeDefinitionInterface extends BaseDefinitionRangeInterface {
    DateTypes getDateType();
}
