package push;

/**
 * Stand-in for the push SDK's pass-through (data) message: a title and the app's own content.
 */
public class PushMessage {
    private final String title;
    private final String content;

    public PushMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
