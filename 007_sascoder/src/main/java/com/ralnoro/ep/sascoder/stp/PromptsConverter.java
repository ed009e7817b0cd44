/*
 * Converts a tree of prompt definitions and prompt groups into controls, groups, dependencies and
 * requirements on a CTM, and then renders matching inputparam statements as template text.
 * convertPrompts builds an options tab holding one top-level group and walks the prompt tree
 * recursively through processGroup. processGroup sends each visible prompt to a type-specific
 * process method and each modal group to processModalGroup. Every process method records an info
 * object in _promptsList, and generateInputParamStatements later turns that list, in order, into
 * one template block per prompt, so conversion must run first. Three counters shared by all
 * methods keep the generated group, control and option names unique within one converter.
 */
package com.ralnoro.ep.sascoder.stp;

import com.ralnoro.MissingValues;
import com.ralnoro.SpecialValues;
import com.ralnoro.datatypes.CollectionType;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.ep.sascoder.ctm.CTM;
import com.ralnoro.ep.sascoder.ctm.Dependency;
import com.ralnoro.ep.sascoder.ctm.Requirement;
import com.ralnoro.ep.sascoder.ctm.Target;
import com.ralnoro.ep.sascoder.ctm.meta.CTMOption;
import com.ralnoro.ep.sascoder.ctm.meta.ComboBox;
import com.ralnoro.ep.sascoder.ctm.meta.DatePicker;
import com.ralnoro.ep.sascoder.ctm.meta.MonthPicker;
import com.ralnoro.ep.sascoder.ctm.ui.CTMUIElement;
import com.ralnoro.ep.sascoder.ctm.ui.Container;
import com.ralnoro.ep.sascoder.ctm.ui.Group;
import com.ralnoro.ep.sascoder.ctm.ui.OptionChoice;
import com.ralnoro.ep.sascoder.ctm.ui.OptionItem;
import com.ralnoro.prompts.DynamicValueProviderInterface;
import com.ralnoro.prompts.definitions.BaseDefinitionRangeInterface;
import com.ralnoro.prompts.definitions.ColorDefinitionInterface;
import com.ralnoro.prompts.definitions.DataSourceColumnDefinitionInterface;
import com.ralnoro.prompts.definitions.DataSourceDefinitionInterface;
import com.ralnoro.prompts.definitions.DateDefinitionInterface;
import com.ralnoro.prompts.definitions.DateRangeDefinitionInterface;
import com.ralnoro.prompts.definitions.DoubleDefinitionInterface;
import com.ralnoro.prompts.definitions.DoubleRangeDefinitionInterface;
import com.ralnoro.prompts.definitions.InputFileDefinitionInterface;
import com.ralnoro.prompts.definitions.IntegerDefinitionInterface;
import com.ralnoro.prompts.definitions.IntegerRangeDefinitionInterface;
import com.ralnoro.prompts.definitions.ModalGroupDefinition;
import com.ralnoro.prompts.definitions.OLAPMemberNameDefinitionInterface;
import com.ralnoro.prompts.definitions.OutputFileDefinitionInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.prompts.definitions.SASLibraryDefinitionInterface;
import com.ralnoro.prompts.definitions.SelectableDefinitionInterface;
import com.ralnoro.prompts.definitions.StringRangeDefinitionInterface;
import com.ralnoro.prompts.definitions.TextDefinitionInterface;
import com.ralnoro.prompts.definitions.ValueProviderDefinitionInterface;
import com.ralnoro.prompts.groups.ModalChoiceGroup;
import com.ralnoro.prompts.groups.ModalGroupInterface;
import com.ralnoro.prompts.groups.PromptGroupInterface;
import com.ralnoro.prompts.groups.TransparentGroupInterface;
import com.ralnoro.storage.valueprovider.StaticValueProvider;
import com.ralnoro.storage.valueprovider.ValueProviderException;
import com.ralnoro.storage.valueprovider.ValueProviderInterface;
import com.ralnoro.storage.valueprovider.ValueType;
import com.ralnoro.text.Message;
import com.ralnoro.util.DateTypes;
import com.ralnoro.util.SupportedSpecialValues;
import com.ralnoro.util.SupportedSpecialValuesInterface;
import com.ralnoro.util.ValueItem;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Neither the name counters nor _promptsList are ever reset, so a second convertPrompts call on
 * the same instance adds a second set of info objects and continues the numbering.
 */
class PromptsConverter {

    /**
     * Receives every UI element, dependency and requirement produced here, and at the end the
     * unsupported-elements flag.
     */
    private CTM _ctm;
    private Locale _locale;
    /**
     * Root of the prompt tree; its label names the top-level group and its members are converted
     * into that group.
     */
    private PromptGroupInterface _promptGroupInterface;
    /**
     * Counters behind getNameForCTMGroup, getAppenderForPromptName and getNameForUI; they start at
     * zero and only grow, so a name such as "@!group0" or "@!ui0" is handed out at most once by
     * one converter.
     */
    private int _groupCount;
    private int _promptCount;
    private int _miscCount;

    /**
     * Info objects in the order prompts were converted; generateInputParamStatements picks a
     * template by each object's runtime type, so the subclass chosen for a prompt decides which
     * statement it gets.
     */
    private ArrayList<Object> _promptsList = new ArrayList<Object>();

    /**
     * Pairs a prompt's own name, used on the inputparam side, with the unique CTM option name
     * given to its control; non-static because the constructor draws from the outer prompt
     * counter.
     */
    private class PromptInfo {
        protected String _promptName;
        protected String _optionName;

        PromptInfo(PromptDefinitionInterface pdi) {
            _promptName = pdi.getPromptName();
            // Each construction consumes one counter value, so even two prompts with the same name
            // get distinct options; prompt "region" at counter 3 yields option "region-3".
            _optionName = _promptName + getAppenderForPromptName();
        }
    }
    /**
     * Holds the min and max option names, which processRange fills in after construction by
     * appending "-MIN" and "-MAX" to the base option name.
     */
    private class RangeInfo extends PromptInfo {
        private String _optionNameMin;
        private String _optionNameMax;

        /**
         * The cast requires every range definition passed in to also be a
         * PromptDefinitionInterface; otherwise a ClassCastException is thrown here.
         */
        RangeInfo(BaseDefinitionRangeInterface pdi) {
            super((PromptDefinitionInterface)pdi);
        }
    }
    /**
     * One instance is made per modal choice and handed down through processGroup, so every control
     * converted under that choice is wired to the choice's dependency.
     */
    private static class ModalGroupInfo {
        private Dependency _dependency;

        // Becomes true once a show/hide target has been added to the dependency.
        private boolean _addedTargets;
    }
    /**
     * Used both for static single-select lists and for the selector of a modal group.
     */
    private class SingleSelectInfo extends PromptInfo {
        /**
         * Set only when processStaticList or processModalGroup adds a None item; stays null
         * otherwise.
         */
        private String _generatedNoneValue;

        SingleSelectInfo(PromptDefinitionInterface pdi) {
            super(pdi);
        }
    }
    /**
     * Marks a multi-select list from a static value provider; rendered as a per-item inputparam
     * loop.
     */
    private class MultiSelectInfo extends PromptInfo {
        MultiSelectInfo(PromptDefinitionInterface pdi) {
            super(pdi);
        }
    }
    /**
     * Marks a prompt where the user types several values; its statement template is the same as
     * MultiSelectInfo's.
     */
    private class MultiValueInfo extends PromptInfo {
        MultiValueInfo(PromptDefinitionInterface pdi) {
            super(pdi);
        }
    }
    /**
     * Marks a multi-line text prompt; its values are rendered as one parenthesized list instead of
     * repeated assignments.
     */
    private class MultiLineTextInfo extends PromptInfo {
        MultiLineTextInfo(PromptDefinitionInterface pdi) {
            super(pdi);
        }
    }
    /**
     * Only for DATE and MONTH prompts; its statement passes the value unquoted and maps an empty
     * value to ''.
     */
    private class DateInfo extends PromptInfo {
        DateInfo(DateDefinitionInterface pdi) {
            super(pdi);
        }
    }
    /**
     * Subclass of RangeInfo used only for DATE and MONTH ranges.
     */
    private class DateRangeInfo extends RangeInfo {
        DateRangeInfo(BaseDefinitionRangeInterface bdri) {
            super(bdri);
        }
    }

    /**
     * Mutable flag shared between processGroup and the process helpers: helpers set
     * needsAnontation, and processGroup then decorates the label and records that unsupported
     * prompts exist.
     */
    private static class UnsupportedPromptDetector {
        boolean needsAnontation;
    }
    /**
     * Supplies the localized tab and None labels, requirement message patterns and the
     * unsupported-label pattern; a missing key makes getString throw MissingResourceException.
     */
    private ResourceBundle _bundle;

    // Set to true when any prompt had to be annotated as unsupported.
    // Passed on to the CTM at the end of the conversion.
    private boolean _unsupportedPromptsPresent;

    /**
     * Only stores its arguments; nothing is converted until convertPrompts is called.
     */
    PromptsConverter(CTM ctm, Locale locale, PromptGroupInterface promptGroupInterface, ResourceBundle bundle) {
        _ctm = ctm;
        _locale = locale;
        _promptGroupInterface = promptGroupInterface;
        _bundle = bundle;
    }

    /**
     * Must run before generateInputParamStatements, since it fills _promptsList. The tab and group
     * names are drawn before any prompt is processed, so on a fresh converter they are "@!ui0" and
     * "@!group0".
     */
    void convertPrompts() throws ValueProviderException {
        // We need top-level Container for Options.
        String optionsTabName = getNameForUI();
        Container optionsTabUI = new Container(optionsTabName, _bundle.getString("OptionsTab.txt"));

        // We need a top-level group for Parameters and all its children.
        String parametersGroupName = getNameForCTMGroup();
        Group topLevelGroupUI = new Group(parametersGroupName, _promptGroupInterface.getPromptGroupLabel(_locale));
        topLevelGroupUI.setOpen(true);

        // Reset before the walk so that only prompts annotated during this call decide the flag
        // sent to the CTM.
        _unsupportedPromptsPresent = false;
        // A null modal group info means top-level prompts get no show/hide targets.
        processGroup(_promptGroupInterface, topLevelGroupUI, null);

        // The tab is added to the CTM only after the whole tree has been converted into it.
        optionsTabUI.addChild(topLevelGroupUI);
        _ctm.addUI(optionsTabUI);

        _ctm.setHasUnsupportedElements(_unsupportedPromptsPresent);
    }

    // Uses the information collected during conversion to create input param statements and return them as a string.
    String generateInputParamStatements() {
        // Each info object yields one block whose outer #if skips the statement when the option
        // has no value; blocks are concatenated in conversion order, so an empty list gives an
        // empty string.
        StringBuilder sb = new StringBuilder();

        int count = _promptsList.size();
        if (count > 0) {
            for (Object info: _promptsList) {
                // Order of the instanceof tests matters: DateRangeInfo before RangeInfo, and every
                // subclass before plain PromptInfo, since a subclass would otherwise take its
                // parent's template.
                if (info instanceof DateRangeInfo) {
                    RangeInfo range = (RangeInfo)info;
                    // Date ranges pass both values unquoted, and two '' values when both are
                    // empty. For min "d-2-MIN", max "d-2-MAX" and prompt "d" the else branch
                    // reads: inputparam d = $d-2-MIN   d = $d-2-MAX;
                    String rangeStr = String.format(
                        "#if ($%1$s && $%2$s)\n" +
                        "  #if ($%1$s == '' && $%2$s == '')\n" +
                        "    inputparam %3$s = ''   %3$s = '';\n" +
                        "  #else\n" +
                        "    inputparam %3$s = $%1$s   %3$s = $%2$s;\n" +
                        "  #end\n" +
                        "#end\n"
                        ,range._optionNameMin ,range._optionNameMax ,range._promptName);
                    sb.append(rangeStr);
                } else if (info instanceof RangeInfo) {
                    RangeInfo range = (RangeInfo)info;
                    // Non-date ranges quote both bounds through CTMUtil.quoteString and write the
                    // prompt name twice, once for the min and once for the max.
                    String rangeStr = String.format(
                        "#if ($%1$s && $%2$s)\n" +
                        "  inputparam %3$s = $CTMUtil.quoteString($%1$s)   %3$s = $CTMUtil.quoteString($%2$s);\n" +
                        "#end\n"
                        ,range._optionNameMin ,range._optionNameMax ,range._promptName);
                    sb.append(rangeStr);
                } else if (info instanceof SingleSelectInfo) {
                    SingleSelectInfo singleSelectInfo = (SingleSelectInfo)info;
                    String singleSelectInfoStr = null;
                    // Without a generated None value, any non-empty selection is passed on.
                    if (singleSelectInfo._generatedNoneValue == null) {
                        singleSelectInfoStr = String.format(
                            "#if ($%1$s)\n" +
                            "  inputparam %2$s  = $CTMUtil.quoteString($%1$s);\n" +
                            "#end\n", singleSelectInfo._optionName, singleSelectInfo._promptName);
                    } else {
                        // With None value "10" and option "s-1" the condition becomes $s-1 && $s-1
                        // != '10', so picking None emits nothing.
                        singleSelectInfoStr = String.format(
                            "#if ($%1$s && $%1$s != '%2$s')\n" +
                            "  inputparam %3$s  = $CTMUtil.quoteString($%1$s);\n" +
                            "#end\n", singleSelectInfo._optionName, singleSelectInfo._generatedNoneValue, singleSelectInfo._promptName);
                    }
                    sb.append(singleSelectInfoStr);
                } else if (info instanceof MultiSelectInfo) {
                    MultiSelectInfo multiSelectInfo = (MultiSelectInfo)info;
                    // A non-empty selection repeats the prompt name once per item, using the loop
                    // variable from getNameForForeachLoops; an empty selection passes a single ''.
                    String multiSelectInfoStr = String.format(
                        "#if ($%1$s)\n" +
                        "  #if ($%1$s.size() > 0)\n" +
                        "    inputparam #foreach($%2$s in $%1$s) %3$s = $CTMUtil.quoteString($%2$s) #end;\n" +
                        "  #elseif ($%1$s.size() == 0)\n" +
                        "    inputparam %3$s = '';\n" +
                        "  #end\n" +
                        "#end\n"
                        , multiSelectInfo._optionName ,getNameForForeachLoops(), multiSelectInfo._promptName);
                    sb.append(multiSelectInfoStr);
                } else if (info instanceof MultiValueInfo) {
                    MultiValueInfo multiValueInfo = (MultiValueInfo)info;
                    // Identical template to the multi-select branch above.
                    String multiValueInfoStr = String.format(
                        "#if ($%1$s)\n" +
                        "  #if ($%1$s.size() > 0)\n" +
                        "    inputparam #foreach($%2$s in $%1$s) %3$s = $CTMUtil.quoteString($%2$s) #end;\n" +
                        "  #elseif ($%1$s.size() == 0)\n" +
                        "    inputparam %3$s = '';\n" +
                        "  #end\n" +
                        "#end\n"
                        , multiValueInfo._optionName ,getNameForForeachLoops(), multiValueInfo._promptName);
                    sb.append(multiValueInfoStr);
                } else if (info instanceof MultiLineTextInfo) {
                    MultiLineTextInfo multiLineTextInfo = (MultiLineTextInfo)info;
                    // Unlike the list templates, all values go into one parenthesized assignment
                    // to the prompt name rather than one assignment per item.
                    String multiLineTextInfoStr = String.format(
                        "#if ($%1$s)\n" +
                        "  #if ($%1$s.size() > 0)\n" +
                        "    inputparam %3$s = ( #foreach($%2$s in $%1$s) $CTMUtil.quoteString($%2$s) #end);\n" +
                        "  #elseif ($%1$s.size() == 0)\n" +
                        "    inputparam %3$s = '';\n" +
                        "  #end\n" +
                        "#end\n"
                        , multiLineTextInfo._optionName ,getNameForForeachLoops(), multiLineTextInfo._promptName);
                    sb.append(multiLineTextInfoStr);
                } else if (info instanceof DateInfo) {
                    DateInfo dateInfo = (DateInfo)info;
                    // Date and month values are passed without quoting; an empty value becomes ''.
                    String promptStr = String.format(
                        "#if ($%1$s)\n" +
                        "  #if ($%1$s == '')\n" +
                        "    inputparam %2$s  = '';\n" +
                        "  #else\n" +
                        "    inputparam %2$s  = $%1$s;\n" +
                        "  #end\n" +
                        "#end\n"
                        ,dateInfo._optionName, dateInfo._promptName);
                    sb.append(promptStr);
                } else if (info instanceof PromptInfo) {
                    PromptInfo promptInfo = (PromptInfo)info;
                    String promptStr = String.format(
                        "#if ($%1$s)\n" +
                        "  inputparam %2$s  = $CTMUtil.quoteString($%1$s);\n" +
                        "#end\n" ,promptInfo._optionName, promptInfo._promptName);
                    sb.append(promptStr);
                }
            }
        }

        return sb.toString();
    }

    /**
     * Converts one prompt group into children of the given UI group, using two passes over its
     * members. The first pass converts prompts and inlines transparent groups into the same UI
     * group; the second turns every other subgroup into a nested open Group and recurses. So
     * prompts and transparent-group contents come before nested groups in the UI, whatever the
     * member order. modalGroupInfo, when not null, is passed to every recursion so each control
     * below a modal choice gets that choice's show/hide targets.
     */
    private void processGroup(PromptGroupInterface pgi, Group group, ModalGroupInfo modalGroupInfo) throws ValueProviderException {
        // One detector serves all prompts of this call and is cleared before each prompt.
        UnsupportedPromptDetector updForThisPrompt = new UnsupportedPromptDetector();

        // Get all prompts in this group. Do the first-level prompts before the children (groups) of this group.
        List<?> members = pgi.getPromptDefinitionsAndSubgroups();
        for (Object member: members) {
            if (member instanceof PromptGroupInterface) {
                // Non-transparent groups are processed below.
                if (member instanceof TransparentGroupInterface) {
                    // Modal groups are transparent groups handled specially: they add a selector
                    // control and convert each choice group into this same UI group.
                    if (member instanceof ModalGroupInterface) {
                        ModalGroupInterface modalGroup = (ModalGroupInterface)member;
                        processModalGroup(modalGroup, group, modalGroupInfo);
                    } else {
                        TransparentGroupInterface nestedGroup = (TransparentGroupInterface)member;
                        // Other transparent groups add no UI of their own; their members go
                        // straight into the current group and keep the current modal context.
                        processGroup(nestedGroup, group, modalGroupInfo);
                    }
                }
            } else {
                PromptDefinitionInterface pdi = (PromptDefinitionInterface)member;

                // Fixed and hidden prompts get no UI.
                if (pdi.isFixed() || pdi.isHidden()) {
                    // Skipped prompts also get no info object, so no inputparam statement is
                    // generated for them.
                    continue;
                }

                CTMUIElement uie;
                updForThisPrompt.needsAnontation = false;

                // Dispatch order: a static value list wins, then several values allowed, then
                // special-value support, then the concrete definition type. Each test may already
                // set the annotation flag; a dynamic value provider, for example, sets it but
                // falls through to the later branches.
                ValueProviderInterface vp = shouldItBeProcessedAsAStaticList(pdi, updForThisPrompt);
                if (vp != null) {
                    uie = processStaticList(pdi, group, vp);
                } else if (pdi instanceof SelectableDefinitionInterface && ((SelectableDefinitionInterface)pdi).getMaximumValueCount() > 1) {
                    uie = processUserEntersMultipleValues(pdi, group, updForThisPrompt);
                } else {
                    // Prompts that support special values (missing or all) are converted as unsupported prompts.
                    boolean processAsUnsupported = doesItSupportSpecialValues(pdi);
                    if (processAsUnsupported) {
                        uie = processUnsupportedPromptDefinition(pdi, group);
                        // Among special-value prompts only double, integer and date ones are
                        // annotated; the rest become unsupported controls with their label
                        // unchanged.
                        if (pdi instanceof DoubleDefinitionInterface || pdi instanceof IntegerDefinitionInterface || pdi instanceof DateDefinitionInterface)
                            updForThisPrompt.needsAnontation = true;
                    } else if (pdi instanceof TextDefinitionInterface) {
                        uie = processText((TextDefinitionInterface)pdi, group, updForThisPrompt);
                    } else if (pdi instanceof DoubleDefinitionInterface) {
                        uie = processDouble((DoubleDefinitionInterface)pdi, group);
                    } else if (pdi instanceof IntegerDefinitionInterface) {
                        uie = processInteger((IntegerDefinitionInterface)pdi, group);
                    } else if (pdi instanceof DateDefinitionInterface) {
                        uie = processDate((DateDefinitionInterface)pdi, group, updForThisPrompt);
                    } else if (pdi instanceof ColorDefinitionInterface) {
                        uie = processColor((ColorDefinitionInterface)pdi, group);
                    } else if (pdi instanceof BaseDefinitionRangeInterface) {
                        uie = processRange((BaseDefinitionRangeInterface)pdi, group, updForThisPrompt);
                    } else {
                        // Any definition type not matched above becomes an unsupported control;
                        // only the library, data source, column, file and OLAP member types listed
                        // here are annotated.
                        uie = processUnsupportedPromptDefinition(pdi, group);
                        if (pdi instanceof SASLibraryDefinitionInterface || pdi instanceof DataSourceDefinitionInterface ||
                                pdi instanceof DataSourceColumnDefinitionInterface || pdi instanceof InputFileDefinitionInterface ||
                                pdi instanceof OutputFileDefinitionInterface || pdi instanceof OLAPMemberNameDefinitionInterface)
                            updForThisPrompt.needsAnontation = true;
                    }
                }

                // The label is rewrapped after the element was built and added, so only the
                // returned element's label changes; for a range that is the range group's label,
                // not its min or max items.
                if (updForThisPrompt.needsAnontation) {
                    uie.setLabel(annotateLabel(uie.getLabel()));
                    _unsupportedPromptsPresent = true;
                }

                // The returned element is what gets the targets, so a range is shown and hidden as
                // one group.
                if (modalGroupInfo != null) {
                    addShowHideDependenciesForControl(modalGroupInfo, uie);
                }
            }
        }

        // prompts done above. Now do child groups.
        for (Object member: members) {
            // Second pass: only non-transparent groups, each of which gets its own nested UI
            // group; transparent ones were handled in the first pass.
            if (member instanceof PromptGroupInterface) {
                if (!(member instanceof TransparentGroupInterface)) {
                    PromptGroupInterface nestedGroup = (PromptGroupInterface)member;
                    // The nested group's name is drawn before recursing, so it is numbered ahead
                    // of any groups created inside it.
                    String nestedGroupName = getNameForCTMGroup();
                    Group nestedGroupUI = new Group(nestedGroupName, nestedGroup.getPromptGroupLabel(_locale));
                    nestedGroupUI.setOpen(true);
                    group.addChild(nestedGroupUI);

                    processGroup(nestedGroup, nestedGroupUI, modalGroupInfo);
                }
            }
        }
    }

    /**
     * Wires a control to the current modal choice with a show target flagged true and a hide
     * target flagged false on the same dependency; setting _addedTargets tells processModalGroup
     * to keep that dependency.
     */
    private void addShowHideDependenciesForControl(ModalGroupInfo modalGroupInfo, CTMUIElement uie) {
        Target t = new Target(uie, true, Target.Action.show);
        modalGroupInfo._dependency.addTarget(t);

        t = new Target(uie, false, Target.Action.hide);
        modalGroupInfo._dependency.addTarget(t);

        modalGroupInfo._addedTargets = true;
    }

    /**
     * Converts a modal group into an OptionChoice whose value selects which choice group's
     * controls are shown. The selector itself is wired to the enclosing modal dependency, if any;
     * then one OptionItem per choice group is added and each choice group's members are converted
     * into the same UI group under a new dependency. The default is the item whose value equals
     * the definition's default, or a generated None item when no default is set.
     */
    private void processModalGroup(ModalGroupInterface modalGroup, Group group, ModalGroupInfo modalGroupInfo) throws ValueProviderException {
        // The cast assumes every modal group's choice definition is a ModalGroupDefinition;
        // anything else throws ClassCastException.
        ModalGroupDefinition modalGroupDefinition = (ModalGroupDefinition)modalGroup.getChoiceDefinition();
        List<ModalChoiceGroup> choiceGroups = modalGroupDefinition.getModalChoiceGroups(modalGroup);

        // Modal groups are an option whose value determines dependencies for later options.
        SingleSelectInfo ssi = new SingleSelectInfo(modalGroupDefinition);
        String optionName = ssi._optionName;
        // Recorded before the choices are processed, so this selector's inputparam statement
        // precedes those of its choice groups' prompts.
        _promptsList.add(ssi);

        OptionChoice oc = new OptionChoice(optionName, modalGroupDefinition.getPromptLabel(_locale));
        if (modalGroupInfo != null) {
            addShowHideDependenciesForControl(modalGroupInfo, oc);
        }
        group.addChild(oc);
        String ctmDefaultValueOptionName = null;
        String defaultValue = null;

        if (modalGroupDefinition.isDefaultValueSet()) {
            // The default is compared to the choice values as a string via toString.
            defaultValue = modalGroupDefinition.getDefaultValue().toString();
        }

        // Without a default, add a "None" item whose binary-number value is not used by any choice.
        if (defaultValue == null && choiceGroups.size() > 0) {
            HashSet<String> values = new HashSet<String>();
            for (ModalChoiceGroup choiceGroup: choiceGroups) {
                values.add(choiceGroup.getValue());
            }
            String generatedNoneValue = null;
            // Tries binary strings of 0, 1, 2 and so on until one is not a choice value; for
            // choice values {"0","1","11"} the loop stops at l=2 with "10". It always ends because
            // the set of values is finite.
            for (long l = 0; true; l++) {
                generatedNoneValue = Long.toBinaryString(l);
                if (!values.contains(generatedNoneValue)) {
                    ssi._generatedNoneValue = generatedNoneValue;
                    // The None item's name becomes the default, so without a default the selector
                    // starts on a value that matches none of the choice conditions.
                    ctmDefaultValueOptionName = getNameForUI();
                    OptionItem oi = new OptionItem(ctmDefaultValueOptionName, _bundle.getString("None.txt"), generatedNoneValue);
                    oc.addChild(oi);
                    break;
                }
            }
        }

        for (ModalChoiceGroup choiceGroup: choiceGroups) {
            String name = getNameForUI();
            String value = choiceGroup.getValue();
            OptionItem choiceOI = new OptionItem(name, choiceGroup.getPromptGroupLabel(_locale), value);
            oc.addChild(choiceOI);

            // If several choices share the default value, the last match wins; if none matches, no
            // default is set on the selector.
            if (defaultValue != null && defaultValue.equals(value)) {
                ctmDefaultValueOptionName = name;
            }

            // Create a new dependency for each ModalChoiceGroup, and add it to the CTM.
            // Handle nested modal groups by concatenating dependency with parent dependency.
            ModalGroupInfo modalGroupInfoForChoiceGroup = new ModalGroupInfo();
            // For option "mode-4" and choice value "b" the condition is $mode-4 == 'b'; nested
            // under the parent condition $top-1 == 'a' it becomes $top-1 == 'a' && $mode-4 == 'b'.
            String dependencyStr = String.format("$%s == '%s'", optionName, choiceGroup.getValue());
            if (modalGroupInfo != null) {
                dependencyStr = String.format("%s && %s", modalGroupInfo._dependency.getCondition(), dependencyStr);
            }

            modalGroupInfoForChoiceGroup._dependency = new Dependency(dependencyStr);
            // Registered before the choice group is processed, because only afterwards does
            // _addedTargets tell whether any control used it; modal groups nested inside add their
            // own dependencies after this one.
            _ctm.addDependency(modalGroupInfoForChoiceGroup._dependency);
            // Choice group members go into the enclosing group, not into a group of their own, and
            // are wired to this choice's dependency.
            processGroup(choiceGroup, group, modalGroupInfoForChoiceGroup);

            // Drop the dependency if no control was attached to it.
            if (!modalGroupInfoForChoiceGroup._addedTargets) {
                _ctm.removeDependency(modalGroupInfoForChoiceGroup._dependency);
            }
        }

        if (ctmDefaultValueOptionName != null) {
            oc.setDefaultValue(ctmDefaultValueOptionName);
        }
    }

    /**
     * Fallback for prompts without a dedicated converter: an option item of input type 4 with the
     * prompt's default and required flag, plus a PromptInfo so its value is passed on quoted.
     */
    private OptionItem processUnsupportedPromptDefinition(PromptDefinitionInterface pdi, Group group) {
        PromptInfo promptInfo = new PromptInfo(pdi);
        OptionItem oi = new OptionItem(promptInfo._optionName, pdi.getPromptLabel(_locale), 4);
        setBasic(oi, pdi);
        group.addChild(oi);
        _promptsList.add(promptInfo);
        return oi;
    }

    /**
     * Converts a prompt that accepts several typed values into an OptionChoice of input type 15
     * when the selection type is 302, otherwise 13. Default values become pre-added items, and a
     * Requirement on the number of values is added when a minimum above zero or a finite maximum
     * is set.
     */
    private OptionChoice processUserEntersMultipleValues(PromptDefinitionInterface pdi, Group group, UnsupportedPromptDetector upd) {
        if (!(pdi instanceof SelectableDefinitionInterface)) {
            throw new PromptConversionRuntimeException(
                    "instanceof check should guarantee this is a SelectableDefinitionInterface.");
        }
        if (pdi instanceof DateDefinitionInterface) {
            upd.needsAnontation = true;
        }
        SelectableDefinitionInterface sdi = (SelectableDefinitionInterface)pdi;
        MultiValueInfo mvi = new MultiValueInfo(pdi);
        String optionName = mvi._optionName;

        String optionLabel = sdi.getPromptLabel(_locale);
        boolean reorderSupported = sdi.getSelectionType() == 302;
        OptionChoice oc = new OptionChoice(optionName, optionLabel,
            reorderSupported ? 15 : 13);
        CTMOption option = oc.getOption();
        boolean isRequired = pdi.isRequired();
        option.setRequired(isRequired);
        group.addChild(oc);

        if (pdi.isDefaultValueSet()) {
            // A multi-value default must be a List; each element becomes its own OptionItem, but
            // no default selection is set on the choice.
            List<?> defaultValues = (List<?>)pdi.getDefaultValue();
            for (Object defaultValue: defaultValues) {
                String value = getStringValueOfValue(pdi, defaultValue);
                String label;
                // Missing and special values show their localized display string, while their
                // value is the macro variable value from getStringValueOfValue.
                if (defaultValue instanceof MissingValues) {
                    label = MissingValues.toDisplayString((MissingValues)defaultValue, _locale);
                } else if (defaultValue instanceof SpecialValues) {
                    label = SpecialValues.toDisplayString((SpecialValues)defaultValue, _locale);
                } else {
                    label = value;
                }

                // We need a name for each OptionItem.
                String name = getNameForUI();
                OptionItem oi = new OptionItem(name, label, value);
                oc.addChild(oi);
            }
        }

        _promptsList.add(mvi);

        int minCount = sdi.getMinimumValueCount();
        int maxCount = sdi.getMaximumValueCount();
        // Integer.MAX_VALUE means no upper limit, so a minimum of 0 with an unbounded maximum adds
        // no requirement.
        if (minCount > 0 || maxCount != Integer.MAX_VALUE) {
            Requirement requirement = new Requirement();
            String requirementCondition;
            String message;
            // Four shapes: only a maximum, only a minimum, an exact count, or both bounds. For
            // option "v-6", min 0 and max 4 give $v-6.size() <= 4, and min 2 with max 2 gives
            // $v-6.size() == 2.
            if (minCount <= 0) {
                requirementCondition = String.format("$%s.size() <= %d", optionName, maxCount);
                String pattern = _bundle.getString("MultiSelectOnlyMax.fmt.txt");
                message = Message.format(pattern, maxCount, optionLabel);
            } else if(maxCount == Integer.MAX_VALUE) {
                requirementCondition = String.format("$%s.size() >= %d", optionName, minCount);
                String pattern = _bundle.getString("MultiSelectOnlyMin.fmt.txt");
                message = Message.format(pattern, new Integer(minCount), optionLabel);
            } else if(minCount == maxCount) {
                requirementCondition = String.format("$%s.size() == %d", optionName, minCount);
                String pattern = _bundle.getString("MultiSelectOnly.fmt.txt");
                message = Message.format(pattern, minCount, optionLabel);
            } else {
                // $N.size() >= 3 && $N.size() <= 5
                requirementCondition = String.format("$%1$s.size() >= %2$d && $%1$s.size() <= %3$d", optionName, minCount, maxCount);
                String pattern = _bundle.getString("MultiSelectMinMax.fmt.txt");
                message = Message.format(pattern, minCount, maxCount, optionLabel);
            }
            requirement.setCondition(requirementCondition);
            requirement.setMessage(message);
            _ctm.addRequirement(requirement);
        }
        return oc;
    }

    /**
     * Colors use input type 1; setBasic turns a Color default into the CX hex form through
     * getStringValueOfValue.
     */
    private OptionItem processColor(ColorDefinitionInterface cd, Group group) {
        PromptInfo promptInfo = new PromptInfo(cd);
        OptionItem oi = new OptionItem(promptInfo._optionName, cd.getPromptLabel(_locale), 1);
        setBasic(oi, cd);
        group.addChild(oi);
        _promptsList.add(promptInfo);
        return oi;
    }

    /**
     * Only DATE and MONTH prompts get picker controls, input types 11 and 18, with relative dates
     * enabled and a DateInfo; any other date type becomes input type 4 with a plain PromptInfo and
     * is flagged for annotation.
     */
    private OptionItem processDate(DateDefinitionInterface dd, Group group, UnsupportedPromptDetector upd) {
        int inputType;
        PromptInfo promptInfo;

        if (dd.getDateType() == DateTypes.DATE) {
            inputType = 11;
            promptInfo = new DateInfo(dd);
        } else if (dd.getDateType() == DateTypes.MONTH) {
            inputType = 18;
            promptInfo = new DateInfo(dd);
        } else {
            // Other date types are unsupported.
            inputType = 4;
            promptInfo = new PromptInfo(dd);
            upd.needsAnontation = true;
        }

        OptionItem oi = new OptionItem(promptInfo._optionName, dd.getPromptLabel(_locale), inputType);

        // The casts depend on the option created for input types 11 and 18 being a DatePicker and
        // a MonthPicker respectively.
        if (dd.getDateType() == DateTypes.DATE) {
            ((DatePicker)oi.getOption()).setRelative(true);
            // Picker defaults are passed as the raw default object, unlike setBasic, which
            // converts to a string first.
            setBasicForDateTypes(oi, dd);
        } else if (dd.getDateType() == DateTypes.MONTH) {
            ((MonthPicker)oi.getOption()).setRelative(true);
            setBasicForDateTypes(oi, dd);
        } else {
            setBasic(oi, dd);
        }

        group.addChild(oi);
        _promptsList.add(promptInfo);
        return oi;
    }

    /**
     * Numeric prompts use input type 10; the definition's min and max are written as
     * Double.toString text, so 0.5 becomes "0.5" and 1e10 becomes "1.0E10".
     */
    private OptionItem processDouble(DoubleDefinitionInterface dd, Group group) {
        PromptInfo promptInfo = new PromptInfo(dd);
        String optionName = promptInfo._optionName;
        OptionItem oi = new OptionItem(optionName, dd.getPromptLabel(_locale), 10);
        setBasic(oi, dd);

        double min = dd.getMinimum();
        double max = dd.getMaximum();
        setDoubleDecimalPlacesAndLimits(oi, dd.getMinimumDecimalPlaces(), dd.getMaximumDecimalPlaces(), min, max);

        group.addChild(oi);
        _promptsList.add(promptInfo);
        return oi;
    }

    /**
     * Shared by single double prompts and by both ends of double ranges, which all receive the
     * same limits.
     */
    private void setDoubleDecimalPlacesAndLimits(OptionItem oi, int minPlaces, int maxPlaces, double min, double max) {
        oi.setMinDecimalPlaces(minPlaces);
        oi.setMaxDecimalPlaces(maxPlaces);
        String minStr = Double.toString(min);
        String maxStr = Double.toString(max);
        oi.setMinValue(minStr);
        oi.setMaxValue(maxStr);
    }

    private OptionItem processInteger(IntegerDefinitionInterface id, Group group) {
        PromptInfo promptInfo = new PromptInfo(id);
        OptionItem oi = new OptionItem(promptInfo._optionName, id.getPromptLabel(_locale), 10);
        setBasic(oi, id);

        int min = id.getMinimum();
        int max = id.getMaximum();
        setIntDecimalPlacesAndLimits(oi, min, max);

        group.addChild(oi);
        _promptsList.add(promptInfo);
        return oi;
    }

    /**
     * Integers reuse input type 10 with decimal places set to "0"; limits become Integer.toString
     * text such as "-5".
     */
    private void setIntDecimalPlacesAndLimits(OptionItem oi, int min, int max) {
        String minStr = Integer.toString(min);
        String maxStr = Integer.toString(max);
        oi.setDecimalPlaces("0");
        oi.setMinValue(minStr);
        oi.setMaxValue(maxStr);
    }

    /**
     * Converts a range prompt into an open Group holding a min and a max OptionItem of the same
     * input type, sharing one required flag and one set of limits and taking their defaults from
     * one pair. Input type 4 is the base; it becomes 8 for string ranges with a length bound, 10
     * for integer and double ranges, and 11 or 18 for DATE or MONTH ranges. A requirement forces
     * both ends to be empty or both filled.
     */
    private Group processRange(BaseDefinitionRangeInterface bdri, Group group, UnsupportedPromptDetector upd) {
        boolean isRequired = bdri.isRequired();
        boolean isDefaultValueSet = bdri.isDefaultValueSet();
        Object defaultMinValue = null;
        Object defaultMaxValue = null;

        if (isDefaultValueSet) {
            // A range default must be an Object[] of exactly two elements, min then max; a null
            // array counts as no default and any other length throws.
            Object[] defaultValue = (Object[])bdri.getDefaultValue();
            if (defaultValue == null) {
                // A null default is treated as no default.
                isDefaultValueSet = false;
            } else {
                if (defaultValue.length != 2) {
                    throw new PromptConversionRuntimeException
                            (bdri.getPromptName() + " has " + defaultValue.length + " and not two default values.");
                }
                defaultMinValue = defaultValue[0];
                defaultMaxValue = defaultValue[1];
            }
        }

        // A range is implemented as a group of two options, a min and max.
        String rangeGroupName = getNameForCTMGroup();
        String rangeLabel = bdri.getPromptLabel(_locale);
        Group rangeGroupUI = new Group(rangeGroupName, rangeLabel);
        rangeGroupUI.setOpen(true);
        group.addChild(rangeGroupUI);
        int uiType = 4;

        // -1 means no length bound, as for text prompts; the numeric locals are only read in the
        // branch that assigns them.
        int stringMinLength = -1;
        int stringMaxLength = -1;
        int intMin = 0;
        int intMax = 0;
        double doubleMin = 0;
        double doubleMax = 0;
        boolean supportedDateType = false;

        if (bdri instanceof StringRangeDefinitionInterface) {
            stringMinLength = ((StringRangeDefinitionInterface)bdri).getMinimumLength();
            stringMaxLength = ((StringRangeDefinitionInterface)bdri).getMaximumLength();
            if (stringMinLength != -1 || stringMaxLength != -1) {
                uiType = 8;
            }
        } else if (bdri instanceof IntegerRangeDefinitionInterface) {
            uiType = 10;
            intMin = ((IntegerRangeDefinitionInterface)bdri).getMinimum();
            intMax = ((IntegerRangeDefinitionInterface)bdri).getMaximum();
        } else if (bdri instanceof DoubleRangeDefinitionInterface) {
            uiType = 10;
            doubleMin = ((DoubleRangeDefinitionInterface)bdri).getMinimum();
            doubleMax = ((DoubleRangeDefinitionInterface)bdri).getMaximum();
        } else if (bdri instanceof DateRangeDefinitionInterface) {
            DateRangeDefinitionInterface drdi = (DateRangeDefinitionInterface)bdri;
            DateTypes dateType = drdi.getDateType();
            if (dateType == DateTypes.DATE || dateType == DateTypes.MONTH) {
                supportedDateType = true;
                if (dateType == DateTypes.DATE) {
                    uiType = 11;
                } else if (dateType == DateTypes.MONTH) {
                    uiType = 18;
                }
            } else {
                // Date ranges of other types keep input type 4, get a plain RangeInfo and are
                // flagged.
                upd.needsAnontation = true;
            }
        }

        // The info subclass picks the statement template: DateRangeInfo passes dates unquoted,
        // RangeInfo quotes them. For base option "span-7" the controls are named "span-7-MIN" and
        // "span-7-MAX".
        RangeInfo range = supportedDateType ? new DateRangeInfo(bdri) : new RangeInfo(bdri);
        range._optionNameMin = range._optionName + "-MIN";
        range._optionNameMax = range._optionName + "-MAX";

        OptionItem minOi = new OptionItem(range._optionNameMin, bdri.getMinLabel(_locale), uiType);
        if (supportedDateType) {
            if (uiType == 11) {
                ((DatePicker)minOi.getOption()).setRelative(true);
            } else if (uiType == 18) {
                ((MonthPicker)minOi.getOption()).setRelative(true);
            }
        }
        setDefaultAndRequired(minOi, isDefaultValueSet, isRequired, defaultMinValue);
        rangeGroupUI.addChild(minOi);

        OptionItem maxOi = new OptionItem(range._optionNameMax, bdri.getMaxLabel(_locale), uiType);
        if (supportedDateType) {
            if (uiType == 11) {
                ((DatePicker)maxOi.getOption()).setRelative(true);
            } else if (uiType == 18) {
                ((MonthPicker)maxOi.getOption()).setRelative(true);
            }
        }
        setDefaultAndRequired(maxOi, isDefaultValueSet, isRequired, defaultMaxValue);
        rangeGroupUI.addChild(maxOi);

        // uiType 8 for strings is set only when a length bound exists, so limits are applied just
        // in that case, and both ends get identical limits.
        if (bdri instanceof StringRangeDefinitionInterface && uiType == 8) {
            if (stringMinLength != -1) {
                minOi.setMinLength(stringMinLength);
                maxOi.setMinLength(stringMinLength);
            }
            if (stringMaxLength != -1) {
                minOi.setMaxLength(stringMaxLength);
                maxOi.setMaxLength(stringMaxLength);
            }
        } else if (bdri instanceof IntegerRangeDefinitionInterface) {
            setIntDecimalPlacesAndLimits(minOi, intMin, intMax);
            setIntDecimalPlacesAndLimits(maxOi, intMin, intMax);
        } else if (bdri instanceof DoubleRangeDefinitionInterface) {
            int minPlaces = ((DoubleRangeDefinitionInterface)bdri).getMinimumDecimalPlaces();
            int maxPlaces = ((DoubleRangeDefinitionInterface)bdri).getMaximumDecimalPlaces();
            setDoubleDecimalPlacesAndLimits(minOi, minPlaces, maxPlaces, doubleMin, doubleMax);
            setDoubleDecimalPlacesAndLimits(maxOi, minPlaces, maxPlaces, doubleMin, doubleMax);
        }

        _promptsList.add(range);

        // The requirement is added for every range, required or not, and goes to the CTM rather
        // than to the range group.
        Requirement requirement = new Requirement();
        // $c89 == '' && $c90 == '' || $c89 != '' && $c90 != ''
        String requirementStr = String.format("$%1$s == '' && $%2$s == '' || $%1$s != '' && $%2$s != ''", range._optionNameMin, range._optionNameMax);
        requirement.setCondition(requirementStr);
        String pattern = _bundle.getString("RangeNeedsNoneOrBothValues.fmt.txt");
        requirement.setMessage(Message.format(pattern, rangeLabel));
        _ctm.addRequirement(requirement);

        return rangeGroupUI;
    }

    /**
     * Converts a text prompt: multi-line text uses input type 17 and a MultiLineTextInfo with no
     * length limits; single-line text uses input type 8 when a minimum or maximum length is given,
     * otherwise 4, with -1 meaning no bound. Masked text is flagged for annotation, and a non-null
     * hint becomes the option's prompt message.
     */
    private OptionItem processText(TextDefinitionInterface td, Group group, UnsupportedPromptDetector upd) {
        if (td.isMasked()) {
            upd.needsAnontation = true;
        }
        PromptInfo promptInfo;
        OptionItem oi;
        if (td.isAllowMultipleLines()) {
            promptInfo = new MultiLineTextInfo(td);
            oi = new OptionItem(promptInfo._optionName, td.getPromptLabel(_locale), 17);
            setBasic(oi, td);
        } else {
            promptInfo = new PromptInfo(td);
            int minLength = td.getMinimumLength();
            int maxLength = td.getMaximumLength();
            boolean needValidationText = minLength != -1 || maxLength != -1;

            oi = new OptionItem(promptInfo._optionName, td.getPromptLabel(_locale),
                needValidationText ? 8 : 4);
            setBasic(oi, td);
            if (minLength != -1) {
                oi.setMinLength(minLength);
            }
            if (maxLength != -1) {
                oi.setMaxLength(maxLength);
            }
        }
        group.addChild(oi);

        String hint = td.getHint(_locale);
        if (hint != null) {
            oi.setPromptMessage(hint);
        }

        _promptsList.add(promptInfo);
        return oi;
    }

    /**
     * Converts a selectable prompt with a static value provider into a list: selection type 300
     * gives a single select of input type 3, 301 gives 12, any other value gives 16. Items come
     * from the provider values, then a missing-value item and an ALL item if supported. Defaults
     * are matched to items by string value and stored as a comma-separated list of item names.
     * Optional single selects without a default get a None item first, and multi-selects get a
     * value-count requirement.
     */
    @SuppressWarnings("unchecked")
    private OptionChoice processStaticList(PromptDefinitionInterface pdi, Group group, ValueProviderInterface vp)
        throws ValueProviderException {

        if (!(pdi instanceof SelectableDefinitionInterface)) {
            throw new PromptConversionRuntimeException(
                "shouldItBeProcessedAsAStaticList() should guarantee this is a SelectableDefinitionInterface.");
        }

        SelectableDefinitionInterface sdi = (SelectableDefinitionInterface)pdi;
        SingleSelectInfo ssi = null;
        MultiSelectInfo msi = null;

        int selectionType = sdi.getSelectionType();
        boolean singleSelect = selectionType == 300;

        String optionName;
        int inputType;

        // A value provider can provide a list of values and labels.
        // Single select is combo box; multi-select is multi list box.
        if (singleSelect) {
            ssi = new SingleSelectInfo(pdi);
            optionName = ssi._optionName;
            inputType = 3;
        } else {
            msi = new MultiSelectInfo(pdi);
            optionName = msi._optionName;
            inputType = (selectionType == 301) ? 12 : 16;
        }

        String optionLabel = sdi.getPromptLabel(_locale);
        OptionChoice oc = new OptionChoice(optionName, optionLabel, inputType);
        CTMOption option = oc.getOption();
        boolean isRequired = pdi.isRequired();
        option.setRequired(isRequired);

        if (singleSelect) {
            if (!(pdi instanceof ValueProviderDefinitionInterface)) {
                throw new PromptConversionRuntimeException(
                    "shouldItBeProcessedAsAStaticList() should guarantee this is a ValueProviderDefinitionInterface.");
            }
            ((ComboBox)option).setEditable(((ValueProviderDefinitionInterface)pdi).isAllowUserValues());
        }
        group.addChild(oc);

        // String forms of the default values, compared with each item's string value below;
        // duplicates collapse.
        HashSet<String> set = new HashSet<String>();
        if (pdi.isDefaultValueSet()) {
            if (singleSelect) {
                set.add(getStringValueOfValue(pdi, pdi.getDefaultValue()));
            } else {
                List<?> defaultValues = (List<?>)pdi.getDefaultValue();
                for (Object defaultValue: defaultValues) {
                    set.add(getStringValueOfValue(pdi, defaultValue));
                }
            }
        }
        boolean hasDefaultValue = set.size() > 0;

        StringBuilder ctmDefaultValuesOptionNameList = new StringBuilder();

        // The unchecked cast assumes the provider returns ValueItem elements for ValueType.LIST.
        List<ValueItem> values = (List<ValueItem>)vp.getValues(_locale, ValueType.LIST);
        class ValueLabel {
            String _value;
            String _label;
        }
        // Values and labels are gathered first so the None value can be chosen against every item
        // value, including the special ones added below.
        List<ValueLabel> valueLabels = new ArrayList<ValueLabel>(values.size());
        for (ValueItem vi: values) {
            ValueLabel valueLabel = new ValueLabel();
            valueLabel._value = getStringValueOfValue(pdi, vi.getValue());
            valueLabel._label = vi.getLabel(_locale);
            valueLabels.add(valueLabel);
        }
        if (pdi instanceof SupportedSpecialValuesInterface) {
            // Add the supported special values as extra list entries.
            SupportedSpecialValues supportedSpecialValues = ((SupportedSpecialValuesInterface)pdi).getSupportedSpecialValues();
            if (supportedSpecialValues != null) {
                if (supportedSpecialValues.isMissingValuesSupported()) {
                    ValueLabel valueLabel = new ValueLabel();

                    DataTypeInterface dti = pdi.getPromptDataType();
                    // Picks blank for a StringType prompt and dot otherwise; getStringValueOfValue
                    // then maps that against the element type.
                    if (dti instanceof StringType) {
                        valueLabel._label = MissingValues.toDisplayString(MissingValues._BLANK_, _locale);
                        valueLabel._value = getStringValueOfValue(pdi, MissingValues._BLANK_);
                    } else {
                        valueLabel._label = MissingValues.toDisplayString(MissingValues.Dot, _locale);
                        valueLabel._value = getStringValueOfValue(pdi, MissingValues.Dot);
                    }
                    valueLabels.add(valueLabel);
                }
                if (supportedSpecialValues.isAllSupported()) {
                    ValueLabel valueLabel = new ValueLabel();
                    valueLabel._label = SpecialValues.toDisplayString(SpecialValues.ALL, _locale);
                    valueLabel._value = getStringValueOfValue(pdi, SpecialValues.ALL);
                    valueLabels.add(valueLabel);
                }
            }
        }

        String singleSelectWithGeneratedNoneValue = null;
        // Only an optional single select with no default and at least one item gets a None entry;
        // it is added before the real items, and its name becomes the default selection.
        if (singleSelect && !isRequired && !hasDefaultValue && valueLabels.size() > 0) {
            HashSet<String> valueSet = new HashSet<String>();
            for (ValueLabel vl: valueLabels) {
                valueSet.add(vl._value);
            }
            // Same search as for modal groups: with item values {"0","1"} the first free binary
            // string is "10".
            for (long l = 0; true; l++) {
                singleSelectWithGeneratedNoneValue = Long.toBinaryString(l);
                if (!valueSet.contains(singleSelectWithGeneratedNoneValue)) {
                    String name = getNameForUI();
                    OptionItem oi = new OptionItem(name, _bundle.getString("None.txt"), singleSelectWithGeneratedNoneValue);
                    oc.addChild(oi);
                    ctmDefaultValuesOptionNameList.append(name);
                    break;
                }
            }
        }

        for (ValueLabel vl: valueLabels) {
            // We need a name for each OptionItem.
            String name = getNameForUI();
            String value = vl._value;
            // Defaults {"A","C"} and items A, B, C named @!ui7, @!ui8, @!ui9 give the default
            // "@!ui7,@!ui9".
            if (set.contains(value)) {
                if (ctmDefaultValuesOptionNameList.length() > 0) {
                    ctmDefaultValuesOptionNameList.append(',');
                }
                ctmDefaultValuesOptionNameList.append(name);
            }
            OptionItem oi = new OptionItem(name, vl._label, value);
            oc.addChild(oi);
        }

        if (ctmDefaultValuesOptionNameList.length() > 0) {
            oc.setDefaultValue(ctmDefaultValuesOptionNameList.toString());
        }

        if (singleSelect) {
            // A null here keeps the plain single-select template.
            ssi._generatedNoneValue = singleSelectWithGeneratedNoneValue;
            _promptsList.add(ssi);
        } else {
            _promptsList.add(msi);

            int minCount = sdi.getMinimumValueCount();
            int maxCount = sdi.getMaximumValueCount();
            // Same count rules as in processUserEntersMultipleValues; single selects never get a
            // count requirement.
            if (minCount > 0 || maxCount != Integer.MAX_VALUE) {
                Requirement requirement = new Requirement();
                String requirementCondition;
                String message;
                if (minCount <= 0) {
                    requirementCondition = String.format("$%s.size() <= %d", optionName, maxCount);
                    String pattern = _bundle.getString("MultiSelectOnlyMax.fmt.txt");
                    message = Message.format(pattern, maxCount, optionLabel);
                } else if(maxCount == Integer.MAX_VALUE) {
                    requirementCondition = String.format("$%s.size() >= %d", optionName, minCount);
                    String pattern = _bundle.getString("MultiSelectOnlyMin.fmt.txt");
                    message = Message.format(pattern, new Integer(minCount), optionLabel);
                } else if(minCount == maxCount) {
                    requirementCondition = String.format("$%s.size() == %d", optionName, minCount);
                    String pattern = _bundle.getString("MultiSelectOnly.fmt.txt");
                    message = Message.format(pattern, minCount, optionLabel);
                } else {
                    // $N.size() >= 3 && $N.size() <= 5
                    requirementCondition = String.format("$%1$s.size() >= %2$d && $%1$s.size() <= %3$d", optionName, minCount, maxCount);
                    String pattern = _bundle.getString("MultiSelectMinMax.fmt.txt");
                    message = Message.format(pattern, minCount, maxCount, optionLabel);
                }
                requirement.setCondition(requirementCondition);
                requirement.setMessage(message);
                _ctm.addRequirement(requirement);
            }
        }
        return oc;
    }

    /**
     * Returns the string stored for one value of a prompt. Special and missing values are resolved
     * through the data type's macro variable values, using the element type when the prompt type
     * is a collection; colors become CX plus six lowercase hex digits; everything else uses
     * toString, so a null ordinary value throws NullPointerException.
     */
    private String getStringValueOfValue(PromptDefinitionInterface pdi, Object defaultValue) {
        String value;
        if (defaultValue instanceof SpecialValues || defaultValue instanceof MissingValues) {
            // Special and missing values are converted to their SAS macro variable value.
            // Blank and dot missing values are mapped to the one that fits the data type.
            DataTypeInterface type = pdi.getPromptDataType();
            DataTypeInterface typeToUse;
            if (type instanceof CollectionType) {
                CollectionType ct = (CollectionType)type;
                typeToUse = ct.getTypeOfData();
            } else {
                typeToUse = type;
            }

            if (defaultValue instanceof MissingValues) {
                // Blank and dot are interchangeable here: a StringType gets _BLANK_ and any other
                // type gets Dot, so either stored form yields the one that fits the type.
                if (defaultValue.equals(MissingValues._BLANK_) || defaultValue.equals(MissingValues.Dot)) {
                    defaultValue = (typeToUse instanceof StringType) ? MissingValues._BLANK_ : MissingValues.Dot;
                }
            }

            Map<?,?> macroVariableValues = typeToUse.getMacroVariableValues(pdi, defaultValue, _locale);
            // Exactly one entry is expected; its value is used whatever its key.
            if (macroVariableValues.size() != 1) {
                throw new PromptConversionRuntimeException("getMacroVariableValues() returned not 1 but " + macroVariableValues.size() + " values");
            }
            value = (String)macroVariableValues.values().iterator().next();
        } else if (pdi instanceof ColorDefinitionInterface) {
            // Colors are written as e.g. "CX243662".
            Color color = (Color)defaultValue;
            // Masking keeps the red, green and blue bytes and drops alpha; Color(0, 0, 255) gives
            // 0x0000ff and "CX0000ff", since %06x pads with zeros and uses lowercase.
            int rgb = color.getRGB() & 0xFFFFFF;
            value = String.format("CX%06x", rgb);
        } else {
            value = defaultValue.toString();
        }
        return value;
    }

    /**
     * Used only for DATE and MONTH pickers: the default object is handed over unconverted.
     */
    private void setBasicForDateTypes(CTMUIElement uiElement, DateDefinitionInterface ddi) {
        CTMOption option = uiElement.getOption();
        if (ddi.isDefaultValueSet()) {
            option.setDefaultValue(ddi.getDefaultValue());
        }
        option.setRequired(ddi.isRequired());
    }
    /**
     * Common default-and-required setup for single-value controls; the default goes through
     * getStringValueOfValue, so special, missing and color defaults are written in their converted
     * form.
     */
    private void setBasic(CTMUIElement uiElement, PromptDefinitionInterface pdi) {
        CTMOption option = uiElement.getOption();
        if (pdi.isDefaultValueSet()) {
            option.setDefaultValue(getStringValueOfValue(pdi, pdi.getDefaultValue()));
        }
        option.setRequired(pdi.isRequired());
    }

    /**
     * Used by ranges, whose min and max defaults arrive already split; the value is passed on as
     * is.
     */
    private void setDefaultAndRequired(CTMUIElement uiElement, boolean isDefaultValueSet, boolean isRequired, Object defaultValue) {
        CTMOption option = uiElement.getOption();
        if (isDefaultValueSet) {
            option.setDefaultValue(defaultValue);
        }
        option.setRequired(isRequired);
    }

    /**
     * Returns the provider only when it is a StaticValueProvider and the prompt is selectable,
     * which sends the prompt to processStaticList. A dynamic provider returns null but flags the
     * prompt, so a later branch converts it with an annotated label; a null or any other provider
     * returns null without flagging.
     */
    private ValueProviderInterface shouldItBeProcessedAsAStaticList(PromptDefinitionInterface pdi, UnsupportedPromptDetector upd) {
        if (pdi instanceof ValueProviderDefinitionInterface) {
            ValueProviderDefinitionInterface vpdi = (ValueProviderDefinitionInterface)pdi;
            ValueProviderInterface vp = vpdi.getValueProvider();
            if (vp == null) {
                return null;
            } else if (vp instanceof StaticValueProvider && pdi instanceof SelectableDefinitionInterface) {
                // Static value providers become a static list; dynamic ones are handled as unsupported prompts.
                if (pdi instanceof DateDefinitionInterface) {
                    upd.needsAnontation = true;
                }
                return vp;
            } else if (vp instanceof DynamicValueProviderInterface) {
                upd.needsAnontation = true;
            }
        }
        return null;
    }

    /**
     * True when the prompt declares support for missing values or for ALL; processGroup converts
     * such single-value prompts as unsupported.
     */
    private boolean doesItSupportSpecialValues(PromptDefinitionInterface pdi) {
        if (pdi instanceof SupportedSpecialValuesInterface) {
            SupportedSpecialValues supportedSpecialValues = ((SupportedSpecialValuesInterface)pdi).getSupportedSpecialValues();
            if (supportedSpecialValues != null) {
                if (supportedSpecialValues.isMissingValuesSupported()) {
                    return true;
                }
                if (supportedSpecialValues.isAllSupported()) {
                    return true;
                }
            }
        }
        return false;
    }

    private String getNameForCTMGroup() {
        return "@!group" + _groupCount++;
    }

    private String getNameForUI() {
        return "@!ui" + _miscCount++;
    }

    /**
     * Called only from PromptInfo's constructor, so each info object, range and select infos
     * included, consumes one number.
     */
    private String getAppenderForPromptName() {
        return "-" + _promptCount++;
    }

    /**
     * Constant loop variable name, used by all three loop templates.
     */
    private String getNameForForeachLoops() {
        return "I-T-E-M";
    }

    /**
     * Wraps the label in the localized unsupported-label pattern; processGroup calls it only after
     * the element's label is final.
     */
    private String annotateLabel(String label) {
        String pattern = _bundle.getString("UnsupportedLabel.fmt.txt");
        label = Message.format(pattern, label);
        return label;
    }
}
