package engine;

/**
 * One wrapped line of text.
 */
public final class TextLine {
	private String text;

	public TextLine(String text) {
		// Held as given; wrapText builds one per wrapped line.
		this.text = text;
	}

	public final String getText() {
		return text;
	}
}
