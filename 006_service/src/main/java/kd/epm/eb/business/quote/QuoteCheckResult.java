package kd.epm.eb.business.quote;

/**
 * The answer of a quote check: whether a quote was found, and the message that tells of it.
 */
public class QuoteCheckResult {

    private final boolean hasQuote;
    private final String msg;

    /**
     * Package-private, so results are made only inside this package.
     */
    QuoteCheckResult(boolean hasQuote, String msg) {
        this.hasQuote = hasQuote;
        this.msg = msg;
    }

    public boolean isHasQuote() {
        return hasQuote;
    }

    public String getMsg() {
        return msg;
    }
}
