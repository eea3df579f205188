/*
 * Maps raw MIDP key codes to the six abstract actions that the screens test for.
 */
package gui;

public class KeyMapper {
    
    // actions: 0 up, 1 down, 2 left, 3 right, 4 select / left soft key, 5 right soft key
    public static final int mapKey(int keyCode) {
        
        // Digit keys arrive as character codes; for example, 50 is '2' and acts as up. Codes with
        // no case return -1, which matches none of the actions 0..5.
        switch (keyCode) {
            case -7:
                return 5;
            case -6:
                return 4;
            case -5:
                return 4;
            case -4:
                return 3;
            case -3:
                return 2;
            case -2:
                return 1;
            case -1:
                return 0;
            case 49:
                return 4;
            case 50:
                return 0;
            case 51:
                return 5;
            case 52:
                return 2;
            case 53:
                return 4;
            case 54:
                return 3;
            case 56:
                return 1;
        }
        
        return -1;
    }
}
