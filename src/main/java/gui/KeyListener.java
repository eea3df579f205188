/*
 * Declares the callback that a Menu's listener receives for each key press, together with the menu
 * the key came from.
 */
package gui;

public interface KeyListener {
    
    public void onKey(int keyCode, Menu menu);
}
