package com.ralnoro.workspace.imsmc.visuals;

/**
 * <p>Defines space values for panels and dialogs</p>
 * 
 */
public interface SpacingValues {
        // outer margin around the controls in many dialogs
        public static final int DIALOG_BOX_MARGIN = 11;

        // distance between label and control (text box) on left
        public static final int HORIZ_TEXT_AND_CONTROL = 3;
        // distance between label and control (text box) on top
        public static final int VERT_TEXT_AND_CONTROL = 2;

        // default distance between controls in a group
        public static final int RELATED_CONTROLS = 6;
        // default distance between unrelated controls within tab pane
        public static final int UNRELATED_CONTROLS = DIALOG_BOX_MARGIN;

        // distance from group box caption to its controls at top
        public static final int FIRST_IN_GROUP_BOX = 17;
        // distance between controls in a group box
        public static final int BETWEEN_IN_GROUP_BOX = RELATED_CONTROLS;
        // distance between buttons at bottom of dialog box
        public static final int BETWEEN_BUTTONS = 6;

        // distance from group box caption to its controls at left
        public static final int LEFT_EDGE_OF_GROUP_BOX = 14;

        // distance from last control in a group to the bottom edge of the group
        public static final int LAST_IN_GROUP_BOX = 11;
        // distance between button and select window on left and right
        public static final int HORIZ_TEXT_AND_BUTTON = 3;
        // distance between button and select window on top and bottom
        public static final int VERT_TEXT_AND_BUTTON = 2;
        // distance between control and button on left
        public static final int CONTROL_AND_BUTTON = 3;
    }
