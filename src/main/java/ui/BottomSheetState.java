package ui;

/**
 * Whether the device detail bottom sheet is expanded.
 */
public class BottomSheetState {
    public static boolean isShowing = false;
}
