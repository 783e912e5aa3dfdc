// Stand-in for the host platform: the button the user answered a message box with.
package kd.bos.form;

public enum MessageBoxResult {
    Yes, No
}
