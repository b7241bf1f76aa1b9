/*
 * A text held for the game's scripts; getText returns the caller's default when the message has no
 * text.
 */
package galnofen.android.message;

public class TextMessage {
    private final String text;

    public TextMessage(String text) {
        this.text = text;
    }

    public String getText(String defaultText) {
        return text != null ? text : defaultText;
    }
}
