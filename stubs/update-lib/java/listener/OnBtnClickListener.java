/*
 * Stand-in for the app-update library, which no registry here serves (see README): the click
 * listener of the update dialog's buttons.
 */
package listener;

public interface OnBtnClickListener {

    /** Returns true when the click is handled and the dialog is to do nothing more. */
    boolean onClick();
}
